/*
 * Takes a snapshot of device and app details at creation time, so that a statistics record can be
 * serialized along with them.
 */
package com.jalmelio.sdk.statistics.model;

import android.os.Build;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;

import java.io.Serializable;

public  class Base implements Serializable {
	public String imei = "";
	public String model = "";
	public String manufacturer = "";
	public String display = "";
	public int androidsdk;
	public String child = "";
	/**
	 * Time of construction in epoch milliseconds, not the time the record is sent.
	 */
	public long timestamp;
	public long install;
	public String net = "";
	public String mac = "";
	public String androidid = "";
	public String ipaddr = "";
	public String ver = "";
	public int vcode;
	public String locale = "";
	public String homepackage = "";
	/**
	 * 0 when built; ModelData.save sets it to 1 before the record goes to the database.
	 */
	public int ic;

	/**
	 * Each field is read once, here. Building a Base queries the device and the app every time, so
	 * reuse an instance to keep the same snapshot.
	 */
	public Base() {
		final AppInfo appInfo = new AppInfo();
		final DeviceInfo deviceInfo = new DeviceInfo();

		this.imei = deviceInfo.getImei();
		this.model = Build.MODEL;
		this.manufacturer = Build.MANUFACTURER;
		this.androidsdk = Build.VERSION.SDK_INT;
		this.display = deviceInfo.getDisplayInfo();
		this.install = appInfo.getFirstIntoLauncher();
		this.child = appInfo.getChild();
		this.timestamp = System.currentTimeMillis();
		this.net = deviceInfo.getNetState().toString();
		this.mac = deviceInfo.getMacAddress();
		this.androidid = deviceInfo.getAndroidId();
		this.ipaddr = deviceInfo.getIPAddress();
		this.ver = appInfo.getVersionName();
		// Throws NumberFormatException if the version code string is not a plain integer, and the
		// object is then not built.
		this.vcode = Integer.parseInt(appInfo.getVersionCode());
		this.locale = deviceInfo.getSystemLocale();
		this.homepackage = deviceInfo.getCurrentHomePackageName();
		this.ic = 0;
	}
}
