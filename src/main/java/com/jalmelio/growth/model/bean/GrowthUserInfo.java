/*
 * The current user's login state, id and token handed to the credits module.
 */
package com.jalmelio.growth.model.bean;

/**
 * 调用积分模块时传入的当前用户信息
 */
public class GrowthUserInfo {
    public boolean isLogin;
    public String uidStr;
    public String token;
}
