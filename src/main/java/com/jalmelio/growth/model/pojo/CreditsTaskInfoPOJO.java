/*
 * One credits task with its completion and visibility flags.
 */
package com.jalmelio.growth.model.pojo;

/**
 * 单个任务：标识、今天是否已完成、是否在任务列表中显示
 */
public class CreditsTaskInfoPOJO {
    public String alias;
    public boolean completed;
    public boolean show;
}
