/*
 * Result returned after reporting a completed credits task.
 */
package com.jalmelio.growth.model.pojo;

/**
 * 上传任务完成后的结果：任务标识、提示文字、用户总积分、任务是否已完成
 */
public class CreditsTaskCompletedInfo {
    public String alias;
    public String toast;
    public int credits;
    public boolean completed;
}
