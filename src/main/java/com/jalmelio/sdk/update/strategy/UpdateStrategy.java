/*
 * Runs one version check against the update server and reports the result to a
 * VersionFetchListener. checkVersion asks the subclass whether a request is due. It then builds
 * the request from the MobileInfo parameters and the configured channel and sends it
 * asynchronously. Both the success and failure paths first pass the outcome to the subclass's save
 * hook, then notify the listener, so subclasses can gate later checks on it.
 */
package com.jalmelio.sdk.update.strategy;

import com.jalmelio.sdk.update.R;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdateLog;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.http.ApiService;
import com.jalmelio.sdk.update.http.HttpRequest;
import com.jalmelio.sdk.update.info.MobileInfo;
import com.jalmelio.sdk.update.info.UpdateInfo;
import com.jalmelio.sdk.update.pojo.DataPoJo;
import com.jalmelio.sdk.update.pojo.UpdatePoJo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class UpdateStrategy {

    /**
     * When isTimeToRequest returns false, the listener is never called.
     */
    public void checkVersion( VersionFetchListener mVersionFetchListener) {
        if (isTimeToRequest()) {
            request(mVersionFetchListener);
        }
    }

    private void request(final VersionFetchListener mVersionFetchListener) {
        UpdateLog.e("request");

        Call<UpdatePoJo> mCall = HttpRequest.getInstanse().getRetrofit().create(ApiService.class)
                .getUpdateData(
                        new MobileInfo(UpdateConfig.sContext).getParamsMap(),
                        UpdateConfig.sChannel, false);
        mCall.enqueue(new Callback<UpdatePoJo>() {
            @Override
            public void onResponse(Call<UpdatePoJo> call, Response<UpdatePoJo> responseUpdatePoJo) {
                // A missing body counts as a failed fetch; Retrofit gives a null body for non-2xx
                // responses.
                boolean retVal = responseUpdatePoJo != null && responseUpdatePoJo.body() != null;
                if (!retVal) {
                    UpdateLog.e("onFetchVersionFailed");
                    onFetchVersionFailed(mVersionFetchListener);
                    return;
                }
                UpdateLog.e("onFetchVersionSuccess");
                onFetchVersionSuccess(responseUpdatePoJo, mVersionFetchListener);
            }

            @Override
            public void onFailure(Call<UpdatePoJo> call, Throwable t) {
                UpdateLog.e("onFetchVersionFailed");
                onFetchVersionFailed(mVersionFetchListener);
            }
        });
    }

    /**
     * Decides whether checkVersion sends a request at all.
     */
    protected abstract boolean isTimeToRequest();

    /**
     * Called with true after any response with a body, even one whose code is not 200. Called with
     * false after a network failure or an empty body.
     */
    protected abstract void save(boolean isFetchVersionSuccess);

    private void onFetchVersionSuccess(final Response<UpdatePoJo> responseUpdatePoJo,
                                       final VersionFetchListener mVersionFetchListener) {
        save(true);
        UpdatePoJo updatePoJo = responseUpdatePoJo.body();
        DataPoJo mDataPoJo = updatePoJo.data;
        // Only code 200 means a new version. Any other code reports already-latest with the
        // server's message, or with a string resource when that message is null.
        switch (updatePoJo.code) {
            case 200:
                // The version code is stored before the listener is told about it.
                mDataPoJo.saveVersion();
                mVersionFetchListener.onNewVersion(new UpdateInfo(mDataPoJo));
                break;
            default:
                mVersionFetchListener.onAlreadyLatest(updatePoJo.message == null
                        ? UpdateConfig.sContext.getString(R.string.error_server_access) : updatePoJo.message);
                break;
        }
    }

    private void onFetchVersionFailed(VersionFetchListener mVersionFetchListener) {
        save(false);
        mVersionFetchListener.onFailed();
    }

}
