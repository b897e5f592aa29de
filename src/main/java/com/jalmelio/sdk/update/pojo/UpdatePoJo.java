/*
 * Gson shape of the update response.
 */
package com.jalmelio.sdk.update.pojo;

/**
 * 更新接口返回: code为200时有新版本
 */
public class UpdatePoJo {
    public int code;
    public String message;
    public DataPoJo data;
}
