/*
 * Declares the growth endpoints as Retrofit GET calls, each returning an RxJava Observable of
 * GrowthResultEntity wrapping a response type. One call fetches the task list by token, one
 * reports a completed task by alias, and two report an action or a medal event. These last two
 * also carry the nonce, seconds timestamp and signature that GrowthTaskCompletedManager computes.
 * Every call sends the token as a query parameter, and the do= value in each path selects the
 * server operation.
 */
package com.jalmelio.growth.model;

import com.jalmelio.growth.model.entity.GrowthResultEntity;
import com.jalmelio.growth.model.pojo.CreditsActionCompletedInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskCompletedInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskListPOJO;
import com.jalmelio.growth.model.pojo.MedalTaskCompletedInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Implemented at runtime by Retrofit.create in GrowthRetrofitManager. Query values are appended
 * after the fixed do= parameter, so the medal call sends type, actName, nonce, timestamp, sign and
 * token, with the Java parameter act mapped to the actName key.
 */
public interface GrowthTaskInterface {
    /**
     * 获取任务列表api
     *
     * @param token 用户唯一标识
     * @return 任务列表Retrofit实例
     */
    @GET("growth.php?do=Tasks")
    Observable<GrowthResultEntity<CreditsTaskListPOJO>> getUserTaskListConfigs(@Query("token") CharSequence token);

    /**
     * 上传已完成的任务
     *
     * @param alias         完成的任务标识
     * @param token         用户唯一标识
     * @return 状态码和任务内容相关的entity
     */

    @GET("growth.php?do=Task.Complete")
    Observable<GrowthResultEntity<CreditsTaskCompletedInfo>> pushUserTaskCompleted (
                                                                        @Query("alias") String alias ,
                                                                        @Query("token") CharSequence token);
    /**
     * 上传指定的任务行为
     *
     * @param type          完成的任务特殊标识
     * @param nonce         签名随机数
     * @param timestamp     系统时间
     * @param sign          签名
     * @param token         用户唯一标识
     * @return 状态码和任务内容相关的entity
     */
    @GET("growth.php?do=Incentive.Task.Complete")
    Observable<GrowthResultEntity<CreditsActionCompletedInfo>> pushUserActionTaskCompleted(
                                                                        @Query("type") String type,
                                                                        @Query("nonce") String nonce,
                                                                        @Query("timestamp") String timestamp,
                                                                        @Query("sign") String sign,
                                                                        @Query("token") CharSequence token);

    /**
     * @param type 勋章规则内容
     * @param act  勋章规则标识
     */
    @GET("growth.php?do=Incentive.Medal.Callback")
    Observable<GrowthResultEntity<MedalTaskCompletedInfo>> pushUserActionMedalCompleted(
                                                                        @Query("type") String type,
                                                                        @Query("actName") String act,
                                                                        @Query("nonce") String nonce,
                                                                        @Query("timestamp") String timestamp,
                                                                        @Query("sign") String sign,
                                                                        @Query("token") CharSequence token);
}
