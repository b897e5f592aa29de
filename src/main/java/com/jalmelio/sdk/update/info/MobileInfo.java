/*
 * Builds a flat map of string parameters that describe the host app and the device, for sending
 * with the version check. Every value is collected once, in the constructor. If the package lookup
 * throws or returns null, the map stays empty. An exception partway through keeps the entries
 * already added. The install id is read from shared preferences, so it stays the same across
 * instances and launches.
 */
package com.jalmelio.sdk.update.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalmelio.sdk.update.R;
import com.jalmelio.sdk.update.UpdatePreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MobileInfo {

    /**
     * Filled only by initMobileInfo; getParamsMap hands out this same map, not a copy.
     */
    private Map<String, String> mParamsMap = new HashMap<>();

    public MobileInfo(Context context) {
        initMobileInfo(context);
    }

    private void initMobileInfo(Context context) {
        try {

            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            if (packageInfo != null) {
                // This value comes from a string resource of the SDK, not from the host package.
                mParamsMap.put("sdk_ver_code",context.getString(R.string.sdk_version_code));

                mParamsMap.put("version_code",String.valueOf(packageInfo.versionCode));

                mParamsMap.put("packagename",packageInfo.packageName);

                mParamsMap.put("sys_ver_code",String.valueOf(Build.VERSION.SDK_INT));

                mParamsMap.put("model",Build.MODEL);

                mParamsMap.put("manufacture",Build.BRAND);

                // getUUID may write to shared preferences on its first call, so this step can
                // touch disk.
                mParamsMap.put("uuid",getUUID(context));

                String imei = null;
                // getDeviceId needs the phone-state permission. Without it the SecurityException
                // is caught here, imei stays null and the rest of the map still fills.
                try {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                // Fall back to a random number when no device id is available
                mParamsMap.put("imei",imei == null ? "" + new Random().nextInt(Integer.MAX_VALUE) : imei);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getParamsMap() {
        return mParamsMap;
    }

    /**
     * Returns the id stored under "uuid": a random UUID with its hyphens removed, 32 hex
     * characters. It is created and committed only when the stored value is missing or empty, so
     * later calls return the same id. commit() writes synchronously, so the read below sees the
     * new value.
     */
    private String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(UpdatePreferences.BASE_SHARED_PRF_NAME,Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(preferences.getString("uuid", ""))) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", UUID.randomUUID().toString().replace("-", ""));
            editor.commit();
        }
        return preferences.getString("uuid", "");
    }

}
