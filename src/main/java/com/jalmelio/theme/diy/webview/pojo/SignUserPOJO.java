/*
 * Plain data holder for sign-in fields: device ids, app key, signature, time, phone.
 */
package com.jalmelio.theme.diy.webview.pojo;

public class SignUserPOJO {

    public String idfa;
    public String appKey;
    public String sign;
    public String time;
    public String imei;
    public String phone;

}
