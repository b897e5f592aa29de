/*
 * Result returned by the medal callback of the credits server.
 */
package com.jalmelio.growth.model.pojo;

/**
 * 勋章回调的结果：勋章规则内容、是否获得勋章、勋章界面的跳转地址、是否已达上限
 */
public class MedalTaskCompletedInfo {
    public String type;
    public boolean isGet;
    public String targetUri;
    public boolean isLimited;
}
