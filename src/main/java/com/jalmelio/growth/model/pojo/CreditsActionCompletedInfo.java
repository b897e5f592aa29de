/*
 * Result returned after reporting a task action to the credits server.
 */
package com.jalmelio.growth.model.pojo;

/**
 * 上传任务行为后的结果：行为标识、提示文字、是否升级、今天是否已达上限
 */
public class CreditsActionCompletedInfo {
    public String action;
    public String toast;
    public boolean isUpgrade;
    public boolean isLimited;
}
