/*
 * Collects device and app identity data in a process-wide singleton: phone identifiers, Android
 * ID, app version and install time, channel, Wi-Fi MAC and the current network class. getInstance
 * must be called with a Context first, because the instance methods that query the system or
 * preferences use the Context and preferences stored by that first init. Most values are fetched
 * on first access and cached in fields. Identifiers the system withholds are replaced by a random
 * ID saved in the account_preference file, so the same value comes back across launches.
 * getSummary bundles a subset into a DeviceSummaryEntity that getSummaryString turns into JSON.
 */
package com.jalmelio.common.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.common.Env;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	/**
	 * Guards init so that only the first Context and preferences are kept; it is never reset.
	 */
	private boolean isInitialized = false;

    public static final String GROWTH_SP_FILE = "account_preference";
	
	private Context mContext;
	private SharedPreferences mPreferences;
	private String imei;
	private String imsi;
	private String androidId;
	private String versionName;
	private int versionCode;
	/**
	 * -1 marks the install time as not yet loaded; ensurePackageInfo overwrites it.
	 */
	private long firstInstallTime = -1;
	private String mac;
	public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
	public static final String NETWORK_TYPE_UNKNOWN = "unknown";
	public static final String NETWORK_TYPE_WIFI = "wifi";
	public static final String NETWORK_TYPE_WAP = "wap";
	public static final String NETWORK_TYPE_2G = "2g";
	public static final String NETWORK_TYPE_3G = "3g";
	
	// Android设备相关信息
    private String model = android.os.Build.MODEL; // 	Build.MODEL 设备型号。
    /**
     * These Build fields, like model above, are copied once when the singleton is constructed.
     */
    private String release = android.os.Build.VERSION.RELEASE; // 	Build.VERSION.RELEASE 系统版本字符串。
    private String manufacturer = android.os.Build.MANUFACTURER; //	Build.MANUFACTURER 硬件制造商。
    private int sdk = android.os.Build.VERSION.SDK_INT; // 	Build.VERSION.SDK_INT 系统的API级别。

    private String netType;
    private String subChannel;
    private String channel;

    private DeviceSummaryEntity summary;
	
	/**
	 * The instance is created when getInstance first touches this holder class, and JVM class
	 * initialization makes that happen once, even across threads.
	 */
	private static class SingletonHolder {
		static final DeviceInfo instance = new DeviceInfo();
	}
	
	/**
	 * Every call returns the same instance; the context argument only takes effect on the first
	 * call.
	 */
	public static DeviceInfo getInstance(Context context) {
		return SingletonHolder.instance.init(context);
	}
	
	@SuppressLint("WrongConstant")
	private DeviceInfo init(Context context) {
		if (!isInitialized) {
			mContext = context;
			isInitialized = true;

			// These preferences also hold the fallback imei, imsi and androidId values and the
			// sub-channel.
			mPreferences = context.getSharedPreferences(GROWTH_SP_FILE, Context.MODE_APPEND);
		}
		return this;
	}
	
	/**
	 * Serializes the cached summary with a new Gson on each call.
	 */
	public String getSummaryString() {
		return new Gson().toJson(this.getSummary());
	}
	
	public DeviceSummaryEntity getSummary() {
		// The summary is built once and then reused, so later changes to the channel or version
		// are not picked up.
		if (summary != null) {
			
		} else {
			summary = new DeviceSummaryEntity();
			summary.imei = this.getImei();
			summary.ver = this.getVersionName();
			summary.vcode = this.getVersionCode();
			summary.channel = this.getChannel();
		}
		return summary;
	}
	
	public String getNetworkTypeName() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Disconnect is the default, returned as is when there is no manager, no active network,
		// or the network is not connected.
		String netType = NETWORK_TYPE_DISCONNECT;
		
		if (cm == null) {
			return netType;
		}
		 
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {

			String typeName = netInfo.getTypeName();
			if ("WIFI".equalsIgnoreCase(typeName)) {
				netType = NETWORK_TYPE_WIFI;
			} else if ("MOBILE".equalsIgnoreCase(typeName)) {
				
				// On mobile data, a JVM-wide HTTP proxy host is taken as a WAP connection;
				// otherwise the radio type decides between 3g and 2g. For example, LTE with no
				// proxy gives 3g.
				String proxyHost = System.getProperty("http.proxyHost");
				if(TextUtils.isEmpty(proxyHost)) {
					netType = isFastMobileNetwork(mContext) ? NETWORK_TYPE_3G : NETWORK_TYPE_2G;
				} else {
					netType = NETWORK_TYPE_WAP;
				}
			} else {
				netType = NETWORK_TYPE_UNKNOWN;
			}
		} 
		
		return netType;
	}

	/**
	 * 获取当前无网络 true:无网络，false：有网络
	 */
	public boolean disConnectNetWork()
	{
		// Reference comparison matches here because getNetworkTypeName returns the constant field
		// itself in the disconnected case.
		if(getNetworkTypeName()==NETWORK_TYPE_DISCONNECT)
		{
			return true;
		}
		else {
			return false;
		}

	}
	
	private static boolean isFastMobileNetwork(Context context) {
		
		boolean result = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return result;
		}
		
	    // Maps the radio technology to a speed class: GPRS, EDGE, CDMA, 1xRTT and iDEN count as
	    // slow, and EVDO, UMTS, the HSPA variants, eHRPD and LTE count as fast. Unknown and any
	    // type not listed return false.
	    switch (telephonyManager.getNetworkType()) {
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	            return false; // ~ 50-100 kbps
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	            return false; // ~ 14-64 kbps
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	            return false; // ~ 50-100 kbps
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	            return true; // ~ 400-1000 kbps
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	            return true; // ~ 600-1400 kbps
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	            return false; // ~ 100 kbps
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	            return true; // ~ 2-14 Mbps
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	            return true; // ~ 700-1700 kbps
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	            return true; // ~ 1-23 Mbps
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	            return true; // ~ 400-7000 kbps
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	        	return true; // ~ 1-2 Mbps
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        	return true; // ~ 5 Mbps
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        	return true; // ~ 10-20 Mbps
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	        	return false; // ~25 kbps
	        case TelephonyManager.NETWORK_TYPE_LTE:
	        	return true; // ~ 10+ Mbps
	        // Unknown
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	        default:
	            return false;
	    }
	}
	
	public String getImei() {
		// Loading also fills imsi, because ensureTelephonyManager sets both together.
		if (imei == null) {
			ensureTelephonyManager();
		}
		return imei;
	}

    public String getImsi(){
        if (imsi == null) {
            ensureTelephonyManager();
        }
        return imsi;
    }
    public String getAndroidID(){
        if (androidId == null) {
            // If Settings returns an empty value, a stored or newly generated ID is used instead.
            androidId = Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            androidId = genKeyWithNotEmpty("androidId", androidId);
        }
        return androidId;
    }

	public String getVersionName() {
		if (versionName == null) {
			ensurePackageInfo();
		}
		return versionName;		
	}
	
	public int getVersionCode() {
		// Zero means not loaded, so if the lookup fails or the real code is zero, the package is
		// queried again on every call.
		if (versionCode == 0) {
			ensurePackageInfo();
		}
		return versionCode;
	}

    public void setSubChannel(String channel){
        // commit writes synchronously, so the value is stored before this method returns.
        mPreferences.edit().putString("subChannel", channel).commit();
    }

    public String getSubChannel(){
        // Returns null when no sub-channel has been saved.
        return mPreferences.getString("subChannel", null);
    }

    public String getChannel(){
        // Reads a static value from Env rather than the preferences.
        return Env.sChannel;
    }

	public long getFistInstallTime() {
		if (firstInstallTime == -1) {
			ensurePackageInfo();
		}
		return firstInstallTime;
	}

	public String getMacAddress() {
		// Any non-null result is cached, including an empty string from the file fallback, so a
		// failed lookup is not retried.
		if (mac != null) {
			return mac;
		}		
		WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		mac = wifiInfo.getMacAddress();
		if (TextUtils.isEmpty(mac)) {
			// When WifiInfo gives no address, the interface file in sysfs is read instead.
			mac = getMacAddressByFile();
		}		
		return mac;
	}

	/**
	 * Fills versionName, versionCode and firstInstallTime from one query; on NameNotFoundException
	 * they keep their previous values.
	 */
	private void ensurePackageInfo() {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			firstInstallTime = pi.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private String getDpi(){
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;  
		int screenHeight =Resources.getSystem().getDisplayMetrics().heightPixels;       
        // For example, a screen 1080 pixels wide and 1920 high gives "1080*1920".
        return screenWidth+"*"+screenHeight;
	}
	
	private void ensureTelephonyManager() {

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			// getDeviceId throws SecurityException without the phone-state permission; the catch
			// leaves deviceId null, so the fallback ID is used.
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		imei = genKeyWithNotEmpty("imei", deviceId);
		try {
			// Any failure here leaves imsi unchanged, and the next step substitutes a fallback.
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
		}
		imsi = genKeyWithNotEmpty("imsi", imsi);
	}

	// 值为空时使用已保存的值，没有则生成一个新的并保存
	private String genKeyWithNotEmpty(String key, String val) {
		// For example, key imei with a null val reads the stored imei; if none is stored, a
		// ShortUUID is generated and committed, so later launches return the same string.
		if (TextUtils.isEmpty(val)) {
			val = mPreferences.getString(key, null);
			if (TextUtils.isEmpty(val)) {
				val = ShortUUID.generate();
				mPreferences.edit().putString(key, val).commit();

			}
		}
		return val;
	}

	private String getMacAddressByFile(){
		String result = "";
		FileReader fstream = null;
		BufferedReader in = null;
		try {
			// Tries wlan0 first, then eth0; if neither file opens, the empty string is returned.
			fstream = new FileReader("/sys/class/net/wlan0/address");
		} catch (FileNotFoundException e) {
			try {
				fstream = new FileReader("/sys/class/net/eth0/address");
			} catch (FileNotFoundException e1) {
				fstream = null;
			}
		}
		if (fstream != null) {
			try {
				in = new BufferedReader(fstream, 1024);
				// Only the first line is read; readLine gives null for an empty file, and that
				// null becomes the result.
				result = in.readLine();
			} catch (IOException e) {

			} finally {
				try {
					// The file reader and its BufferedReader are closed in separate try blocks, so
					// a failure closing one does not skip the other.
					fstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return result;
	}

	// 用于判断设备是否有SIM卡，true:有卡 false：无卡
	public static boolean ishasSimCard(Context context){
		boolean re = false;
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Absent and unknown states count as no card; every other state, such as PIN-locked or
		// ready, counts as a card present.
		int simState = telMgr.getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				re = false;//没有SIM卡
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				re =false;
				break;
			default:
				re =true;//有sim卡
				break;
		}
		return re;
	}

}
