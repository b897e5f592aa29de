/*
 * Credits task list holding server time, all tasks and the user's credits.
 */
package com.jalmelio.growth.model.pojo;

import java.util.List;

/**
 * 任务列表：服务器时间（秒）、全部任务、用户积分
 */
public class CreditsTaskListPOJO {
    public long timestamp;
    public List<CreditsTaskInfoPOJO> taskList;
    public CreditsUserProfileInfo userProfile;
}
