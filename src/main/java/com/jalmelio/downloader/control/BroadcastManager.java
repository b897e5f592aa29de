/*
 * Listens for network changes and for app install or update broadcasts. When connectivity changes
 * it pauses every download task if no network is reachable, and resumes them all otherwise. When a
 * package is added or replaced it looks up the stored download record for that package name. If
 * one is found, it sends an app-scoped "installed" broadcast carrying the record, runs the install
 * reporting described in the record's JSON, then deletes the record and the downloaded file. The
 * DAO is static, so it is shared by every receiver instance, and it is built from
 * MXDownloadClient.mContext, which must already be set when the first receiver is constructed.
 */
package com.jalmelio.downloader.control;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.NetUtils;
import com.jalmelio.downloader.util.OkhttpUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监听网络变化和应用安装广播
 */
public class BroadcastManager extends BroadcastReceiver {
    private static final String TAG = "ZGP";
    private MXDownloadClient mClient;
    /**
     * Shared by all instances of this receiver and created only once, by the first constructor
     * call that finds it null.
     */
    private static FileEntityDao mEntityDao;

    public BroadcastManager() {
        if (mClient == null) {
            mClient = new MXDownloadClient();
        }
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(MXDownloadClient.mContext);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                LogUtils.e("接收并发送网络变化广播");
                handleNetState();
                break;
            // Added and replaced both reach onPackageInstall, so an update of an already-installed
            // app is reported the same way as a first install.
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                LogUtils.e("接收到 安装的广播");
                onPackageInstall(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 跟踪网络变化
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onNetStatusChange(Context context) {
        // Below API 21 this uses the type-based lookup, and each of the four WiFi/mobile
        // combinations gets its own toast.
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo.isConnected() && dataNetworkInfo.isConnected()) {
                Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show();
            } else if (wifiNetworkInfo.isConnected() && !dataNetworkInfo.isConnected()) {
                Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show();
            } else if (!wifiNetworkInfo.isConnected() && dataNetworkInfo.isConnected()) {
                Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
            }
        } else {
            // On API 21 and above it walks every Network and appends "<type> connect is <bool>"
            // for each one to sb.
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connMgr.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                }
            }
        }
    }

    /**
     * Uses the client's stored context, not the receiver's. Every connectivity broadcast that
     * finds a connection calls resumeAllTask, even if this receiver never paused anything.
     */
    private void handleNetState() {
        if (!NetUtils.isConnected(MXDownloadClient.mContext)) {
            LogUtils.e("广播接收到网络连接断开");
            MXDownloadClient.getInstance().pauseAllTask();
        } else {
            LogUtils.e("广播接收到网络连接恢复");
            MXDownloadClient.getInstance().resumeAllTask();
        }
    }

    public void onPackageInstall(Intent intent) {
        // getDataString() has the form "package:<name>", and substring(8) drops the 8-character
        // "package:" prefix. For example, "package:com.example.app" becomes "com.example.app".
        String packageName = intent.getDataString().substring(8).trim();
        LogUtils.e("收到安装广播:" + packageName);
        // A null result means the package was not downloaded through this downloader, and nothing
        // else happens.
        FileEntity entity = mEntityDao.queryByPkgName(packageName);
        LogUtils.e("entity:" + entity);
        if (entity != null) {
            Intent data = new Intent();
            data.setAction("com.jalmelio.broadcast.app.installed");
            data.putExtra("installfromsdk", true);
            data.putExtra("itemdata", entity);
            // Restricting the broadcast to this app's own package means only this app's receivers
            // get the record.
            data.setPackage(MXDownloadClient.mContext.getPackageName());
            MXDownloadClient.mContext.sendBroadcast(data);
            // Reporting works from the entity already held in memory, so deleting its row
            // afterwards does not affect the report.
            installReportJson(entity, packageName);
            // 监听到了安装广播，就删除db对应的数据
            mEntityDao.deleteById(entity.id);
            // 删除文件
            File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
            // The path is built the same way as in NotificationManager, as
            // targetFolder/name.extension.
            LogUtils.i("file存在么->" + file.exists());
            if (file.exists()) {
                System.gc();
                file.delete();
            }
        }
    }

    /**
     * Parses entity.stringReportJson, which is expected to hold an "install" object with optional
     * "service", "url" and "stat" parts, handled in that order. An exception in any part outside
     * the inner try reaches the outer catch, and every later part is skipped.
     */
    private void installReportJson(FileEntity entity, String packageName) {
        try {
            LogUtils.e("installReportJson()");
            LinkedHashMap<String, String> install_map = new LinkedHashMap<>();
            List<String> install_list = new ArrayList<>();
            LinkedHashMap<String, String> service_map = new LinkedHashMap<>();
            JSONObject obj = new JSONObject(entity.stringReportJson);
            JSONObject install = obj.optJSONObject("install");
            // If "install" is absent, install is null and this line throws, so no install
            // reporting happens at all.
            JSONObject service = install.optJSONObject("service");
            // install:service 逻辑
            if (service != null) {
                JSONObject body = service.optJSONObject("body");
                // If there is no body, service_map stays empty and is still posted to the service
                // URL.
                if (body != null) {
                    String source = body.optString("source");
                    String reportData = body.optString("reportData");
                    service_map.put("source", source.toString());
                    service_map.put("reportData", reportData.toString());
                    LogUtils.w("download service_map->" + service_map);
                }
                String service_url = service.optString("url");
                // This sets state on the shared entity, and the url section below may change it to
                // "get".
                entity.reportMethod = "post";
                OkhttpUtils.reportDataString(entity, service_url, service_map);
            }
            // install:url 逻辑
            JSONArray url = install.optJSONArray("url");
            // The array elements are joined with commas into installTracking, so ["a","b"] becomes
            // "a,b".
            if (url != null) {
                for (int i = 0; i < url.length(); i++) {
                    // An element that is not a String throws ClassCastException here, which the
                    // outer catch swallows, so the stat section is skipped.
                    String key = (String) url.get(i);
                    if (key != null)
                        install_list.add(key);
                }
                entity.installTracking = getStr(install_list);
                entity.reportMethod = "get";
            }
            List<String> installOutterUrl = null;
            // installTracking can also come from the stored entity when there is no "url" array.
            // If the helper returns a list, each URL is reported separately; otherwise the whole
            // string goes out as a single URL.
            if (entity.installTracking != null) {
                if (entity.getDownAndInstallTrackingList(entity.installTracking) != null)
                    installOutterUrl = entity.getDownAndInstallTrackingList(entity.installTracking);
                // This inner try keeps a failure in tracking from skipping the stat section.
                try {
                    if (packageName != null && packageName.equals(entity.packageName)) {
                        if (installOutterUrl == null) {
                            OkhttpUtils.reportDataString(entity, entity.installTracking, null);
                        } else {
                            OkhttpUtils.reportDataList(entity, installOutterUrl, null);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e("异常是->" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // install:stat 逻辑
            JSONObject stat = install.optJSONObject("stat");
            // Every object in "data" is merged into one flat map, so later objects overwrite
            // duplicate keys. For example, [{"a":"1"},{"a":"2","b":"3"}] becomes {a=2, b=3}.
            // optString returns an empty string rather than null for a missing name.
            if (stat != null) {
                String name = stat.optString("name");
                JSONArray data = stat.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    // A non-object element gives null here, and the keys() call then throws into
                    // the outer catch.
                    JSONObject dataObj = data.optJSONObject(i);
                    Iterator<String> keyIt = dataObj.keys();
                    while (keyIt.hasNext()) {
                        String key = keyIt.next().toString();
                        String keyValue = dataObj.optString(key, "");
                        if (keyValue != null)
                            install_map.put(key, keyValue);
                    }
                }
                if (name != null && install_map != null)
                    MxStatisticsAgent.onEventNow(name, install_map);
            }
        } catch (Exception e) {
            LogUtils.e("异常是->" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Joins the list with commas, and the flag suppresses the separator before the first item.
     * ["x","y","z"] gives "x,y,z", while a null or empty list gives "".
     */
    private String getStr(List<String> strList) {
        StringBuilder builder = new StringBuilder();
        if (strList != null && strList.size() > 0) {
            String tag = ",";
            boolean flag = false;
            for (int i = 0; i < strList.size(); i++) {
                if (flag) {
                    builder.append(tag);
                } else {
                    flag = true;
                }
                builder.append(strList.get(i));
            }
        }
        return builder.toString();
    }
}
