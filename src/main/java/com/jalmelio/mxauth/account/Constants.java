package com.jalmelio.mxauth.account;

/**
 * 账号模块常量
 */
public class Constants {

    // 用户协议
    public static final String URL_AGREEMENT = "https://contents.alpha.example/h5/agreement.html";
    // 隐私政策
    public static final String URL_POLICY = "https://contents.alpha.example/h5/policy.html";
}
