/*
 * Sets up one process's environment once per process, keeping the Application in a static field
 * that other code reads through getApplication. The constructor stores the Application, then init
 * looks up the current process name by pid and picks what to start. The main process configures
 * the URLs in C first, then starts the download, account, bound-service, push and update SDKs in a
 * fixed order. The download-service process starts only the download SDK. setApiBaseUrl can later
 * replace the API base in both C and the growth SDK.
 */
package com.jalmelio.theme.diy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.growth.config.GrowthStaticUrl;
import com.jalmelio.mxauth.IUmcPre;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.sdk.push.PushAgent;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.theme.diy.utils.MXLog;

public class AppEnvConfig {

    /**
     * Set once by the constructor and never cleared, so it stays null until the first AppEnvConfig
     * is built.
     */
    private static Application application;
    private static final String TAG = "devtag";
    private static final String DOWNLOAD_PROCESS_NAME = ":JalmelioDownloadService";

    public static Application getApplication() {
        return application;
    }

    private boolean isDebug;

    AppEnvConfig(Application context, boolean isDebug) {
        MXLog.i(TAG, "AppEnvConfig=isDebug=" + isDebug);
        // The check and the assignment share one class lock, so if two constructors race only one
        // of them sets the field. Any later call throws before isDebug is stored or init runs.
        synchronized (AppEnvConfig.class) {
            if (application != null) {
                throw new RuntimeException("can invoke only once");
            }
            application = context;
        }
        this.isDebug = isDebug;
        this.init();
    }

    private void init() {
        String proName = getCurrentProcessName(application);
        MXLog.e(TAG, "Application created ************ proName = " + proName);
        // The main process is named after the package, and the download service runs in a process
        // whose name contains ":JalmelioDownloadService". An empty name matches neither branch, so
        // nothing is initialised.
        if (proName.equals(application.getPackageName())) {
            configUrl(isDebug);
            initDownloadSDK();
            initAuthSdk();
            startUmcService();
            initPush(application);
            initUpdateSdk(application);
        } else if (proName.contains(DOWNLOAD_PROCESS_NAME)) {
            initDownloadSDK();
        }
    }

    @NonNull
    private String getCurrentProcessName(Context context) {
        String processName;
        // Matches this process's pid against the running app processes. If no entry matches, the
        // empty string is returned, which init treats as neither main nor download process.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                return processName;
            }
        }
        processName = "";
        return processName;
    }

    /**
     * mx update sdk
     */
    private void initUpdateSdk(Application application) {
        MXUpdateClient.init(application, BuildConfig.CHANNEL, isDebug);
    }

    private void initDownloadSDK() {
        MXDownloadClient.init(application, isDebug);
    }

    private void initAuthSdk() {
        MxAccountApplication.init(application, isDebug);
    }

    private void initPush(Context context) {

        // Reads the id from whatever user info the account API holds at startup. In init this runs
        // after initAuthSdk has been called.
        int uid = MxUserAPI.getUserInfo(context).getUser().id;
        PushAgent.setMXUserId(context, uid);
        PushAgent.setImei(context, DeviceInfo.getInstance(context).getImei());
        PushAgent.registerPush(context);

    }

    private void startUmcService() {

        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Each successful connection makes one umcLoginPre call on the bound service. A
                // RemoteException is printed and the call is not retried.
                IUmcPre umcPre = IUmcPre.Stub.asInterface(service);

                try {
                    umcPre.umcLoginPre();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        Intent intent = new Intent(application, IUmcPreService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. The ServiceConnection
        // is only held locally and by the bind call.
        application.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 配置URL
     */
    private void configUrl(boolean isDebug) {
        // Debug swaps the whole JALMELIO_FOLDER_URL array for the test list. Release always takes
        // entry 0, whatever mBaseUrlPosition holds. The growth SDK base then follows C.
        if (isDebug) {
            C.JALMELIO_FOLDER_URL = C.JALMELIO_TEST_FOLDER_URL;
            C.setApiBase("http://contents.test.gamma.example/");
            C.setSoftUrl("http://dev.gamma.example/~devuser/util/soft/src/www/json.php");
        } else {
            C.setApiBase(C.JALMELIO_FOLDER_URL[0]);
            C.setSoftUrl("http://soft.beta.example/json.php");
        }
        // Copying C's base here keeps the growth SDK on the same host that C uses for its own
        // URLs.
        GrowthStaticUrl.setBaseUrl(C.getApiBase());
    }

    public static void setApiBaseUrl(String baseUrl) {
        // Null, empty or whitespace-only input leaves both bases unchanged.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(baseUrl.trim())) {
            return;
        }

        baseUrl = baseUrl.trim();
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        C.setApiBase(baseUrl);
        GrowthStaticUrl.setBaseUrl(C.getApiBase());
    }

}
