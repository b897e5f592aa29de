/*
 * Wraps the growth server calls as RxJava Observables that do their work on the IO scheduler and
 * deliver on the Android main thread. Each public method takes the service interface from
 * GrowthRetrofitManager and passes its enveloped result through observableHandle. There,
 * GrowthDefaultMapFunc unwraps the data field or throws on a non-200 code, so subscribers receive
 * the server message through onError. The four private handlers then add a map that returns its
 * input unchanged, so each call emits exactly what the envelope carried. One lazily created
 * instance is shared.
 */
package com.jalmelio.growth.model;

import android.content.Context;

import com.jalmelio.growth.model.entity.GrowthResultEntity;
import com.jalmelio.growth.model.pojo.CreditsActionCompletedInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskCompletedInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskListPOJO;
import com.jalmelio.growth.model.pojo.MedalTaskCompletedInfo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 向服务器请求获取任务
 */
public class GrowthTaskRequest {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static GrowthTaskRequest instance;

    public static GrowthTaskRequest getInstance() {
        if (instance == null) {
            instance = new GrowthTaskRequest();
        }
        return instance;
    }

    /**
     * The token is forwarded unchanged; the returned Observable emits one task list or an error.
     */
    public Observable<CreditsTaskListPOJO> getGrowthTaskList(Context mContext, CharSequence token) {
        Observable<GrowthResultEntity<CreditsTaskListPOJO>> observable = GrowthRetrofitManager.getGrowthTaskListInterface(mContext).getUserTaskListConfigs(token);
        return growthTaskListResultHandle(observable);
    }

    public Observable<CreditsTaskCompletedInfo> pushUserTaskCompleted(Context mContext, String taskAlias, CharSequence token) {
        Observable<GrowthResultEntity<CreditsTaskCompletedInfo>> observable = GrowthRetrofitManager.getGrowthTaskListInterface(mContext).pushUserTaskCompleted(taskAlias, token);
        return growthTaskCompletedResultHandle(observable);
    }

    /**
     * Nonce, timestamp and sign are passed through as given; this class computes none of them.
     */
    public Observable<CreditsActionCompletedInfo> pushUserActionTaskCompleted(Context mContext, String action, String nonce, String timestamp, String sign, CharSequence token) {
        Observable<GrowthResultEntity<CreditsActionCompletedInfo>> observable = GrowthRetrofitManager.getGrowthTaskListInterface(mContext).pushUserActionTaskCompleted(action, nonce, timestamp, sign, token);
        return growthTaskNewCompletedResultHandle(observable);
    }

    /**
     * Same as the action call plus an activity name, emitting medal completion info.
     */
    public Observable<MedalTaskCompletedInfo> pushUserActionMedalCompleted(Context mContext, String action, String actName, String nonce, String timestamp, String sign, CharSequence token) {
        Observable<GrowthResultEntity<MedalTaskCompletedInfo>> observable = GrowthRetrofitManager.getGrowthTaskListInterface(mContext).pushUserActionMedalCompleted(action, actName, nonce, timestamp, sign, token);
        return growthTaskMedalCompletedResultHandle(observable);
    }

    /**
     * subscribeOn moves the request and the unwrapping map onto the IO scheduler, and observeOn
     * moves onNext, onError and onCompleted to the main thread. Example: a response with code 500
     * and message m reaches the subscriber as onError carrying a RuntimeException with message m.
     */
    public <T> Observable<T> observableHandle(Observable<GrowthResultEntity<T>> observable) {
        return observable
                .map(new GrowthDefaultMapFunc<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<CreditsTaskListPOJO> growthTaskListResultHandle(Observable<GrowthResultEntity<CreditsTaskListPOJO>> observable) {
        // Identity map; the emitted object and its type are unchanged.
        return observableHandle(observable).map(new Func1<CreditsTaskListPOJO, CreditsTaskListPOJO>() {
            @Override
            public CreditsTaskListPOJO call(CreditsTaskListPOJO creditsTaskListPOJO) {
                return creditsTaskListPOJO;
            }
        });
    }

    private Observable<CreditsTaskCompletedInfo> growthTaskCompletedResultHandle(Observable<GrowthResultEntity<CreditsTaskCompletedInfo>> observable) {
        return observableHandle(observable).map(new Func1<CreditsTaskCompletedInfo, CreditsTaskCompletedInfo>() {
            @Override
            public CreditsTaskCompletedInfo call(CreditsTaskCompletedInfo creditsTaskListPOJO) {
                return creditsTaskListPOJO;
            }
        });
    }

    private Observable<CreditsActionCompletedInfo> growthTaskNewCompletedResultHandle(Observable<GrowthResultEntity<CreditsActionCompletedInfo>> observable) {
        return observableHandle(observable).map(new Func1<CreditsActionCompletedInfo, CreditsActionCompletedInfo>() {
            @Override
            public CreditsActionCompletedInfo call(CreditsActionCompletedInfo creditsTaskListPOJO) {
                return creditsTaskListPOJO;
            }
        });
    }

    private Observable<MedalTaskCompletedInfo> growthTaskMedalCompletedResultHandle(Observable<GrowthResultEntity<MedalTaskCompletedInfo>> observable) {
        return observableHandle(observable).map(new Func1<MedalTaskCompletedInfo, MedalTaskCompletedInfo>() {
            @Override
            public MedalTaskCompletedInfo call(MedalTaskCompletedInfo creditsTaskListPOJO) {
                return creditsTaskListPOJO;
            }
        });
    }

    /**
     * Inner class, so each instance is bound to an enclosing GrowthTaskRequest.
     */
    public class GrowthDefaultMapFunc<T> implements Func1<GrowthResultEntity<T>, T> {
        @Override
        public T call(GrowthResultEntity<T> tGrowthResultEntity) {
            // Any code other than exactly 200 becomes an error. With 200, data is emitted as is
            // even when null, which is why the list manager's onNext checks for null.
            if (tGrowthResultEntity.code != 200) { //服务器异常
                throw new RuntimeException(tGrowthResultEntity.message);
            }
            return tGrowthResultEntity.data;
        }
    }

}
