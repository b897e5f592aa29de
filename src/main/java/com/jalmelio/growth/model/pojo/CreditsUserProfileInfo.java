/*
 * The user's credit total as returned by the credits server.
 */
package com.jalmelio.growth.model.pojo;

/**
 * 用户积分信息
 */
public class CreditsUserProfileInfo {
    public int credits;
}
