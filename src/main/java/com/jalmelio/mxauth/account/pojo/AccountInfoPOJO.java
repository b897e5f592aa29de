/*
 * Holds account details the server returns for a phone token: password and account flags, phone
 * number, email and linked logins. The token bind screen reads has_account to pick its path and
 * phonenum to store the bound number.
 */
package com.jalmelio.mxauth.account.pojo;

public class AccountInfoPOJO {

    public boolean has_password;
    public boolean has_account;
    public String phonenum;
    public String email;
    public String qq;
    public String wechat;
    public String weibo;
    public String xiaomi;

    @Override
    public String toString() {
        return "AccountInfoPOJO{" +
                "has_password=" + has_password +
                "has_account=" + has_account +
                ", phonenum='" + phonenum + '\'' +
                ", email='" + email + '\'' +
                ", qq='" + qq + '\'' +
                ", wechat='" + wechat + '\'' +
                ", weibo='" + weibo + '\'' +
                ", xiaomi='" + xiaomi + '\'' +
                '}';
    }
}
