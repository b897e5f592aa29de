package com.library.auth.pojo;

/**
 * Description  分享到微信、朋友圈后的回调结果
 */
public class WechatInfo {

    // 分享类型
    public String type;

    // 错误信息
    public String errorMsg;

    //true：分享成功 false：分享失败
    public boolean isSuccess;

    //错误的响应码
    public String code;
}
