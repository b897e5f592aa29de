/*
 * Uploads a ModelData entity's stored JSON through ApiService in one blocking call. It then passes
 * the outcome to subclass hooks. A missing JSON returns false without calling either hook. Any
 * exception during the call counts as a failure.
 */
package com.jalmelio.sdk.statistics.model.strategy;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.http.ApiRequest;
import com.jalmelio.sdk.statistics.model.http.ApiService;

import retrofit2.Response;

public abstract class ModelReportStrategy {

    private static final String TAG = ModelReportStrategy.class.getName();

    /**
     * The call runs synchronously through execute(), so on Android it must run off the main
     * thread; a main-thread call throws, which here becomes a failure.
     */
    public boolean report (ModelData data) {
        String json = data.getModelEntity().getJson();
        if (json == null) return false;

        boolean success = false;
        final AppInfo appInfo = new AppInfo();

        try {
            // synchronous
        	Response<String> response = ApiRequest.getInstance().create(ApiService.class)
                .report(StatisticsConfig.getAlcUrl(),AppInfo.getModelAppid(), AppInfo.getModelUrlKey(), "0",data.getModelEntity().getAct(),
                    data.getModelEntity().getType(), appInfo.getVersionName(), appInfo.getChild(), json)
                    .execute();
            // Only a 2xx status counts as success; the body's content is logged but not checked.
            success = response.isSuccessful();
            if (success)
                Logger.d(TAG, "report() response: " + new String(response.body()));
        }catch (Exception e){
        }


        // Exactly one hook runs for each call that gets past the JSON check.
        if (success)
            onReportSuccess(data);
        else
            onReportFailure(data);
        Logger.d(TAG, "report() success: " + success);
        return success;
    }

    protected abstract void onReportSuccess(ModelData data);
    protected abstract void onReportFailure(ModelData data);

}
