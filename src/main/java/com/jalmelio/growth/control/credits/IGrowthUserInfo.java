/*
 * Declares one method, getUserToken, taking no arguments and returning nothing.
 */
package com.jalmelio.growth.control.credits;

/**
 * 登录账号信息的接口
 */


public interface IGrowthUserInfo {
    void getUserToken();
}
