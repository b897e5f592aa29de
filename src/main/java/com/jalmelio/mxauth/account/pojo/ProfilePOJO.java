/*
 * Holds a user profile's avatar, nickname and gender as an int code, with a toString that lists
 * all three fields.
 */
package com.jalmelio.mxauth.account.pojo;

public class ProfilePOJO {
    /**
     * 头像
     */
    public String avatar;
    /**
     * 昵称
     */
    public String nickname;

    /**
     * 性别
     */
    public int gender;

    @Override
    public String toString() {
        return "ProfilePOJO{" +
                "avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender=" + gender +
                '}';
    }
}
