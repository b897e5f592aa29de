/*
 * Receives the end or the error of a task-completion upload.
 */
package com.jalmelio.growth.control.credits;

/**
 * 积分任务完成的接口设置
 */

public interface IGrowthTaskCompletedStatus {
    void loadCompleted();
    void loadError(Throwable e);
}
