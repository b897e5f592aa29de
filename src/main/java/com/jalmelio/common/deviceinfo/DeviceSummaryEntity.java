/*
 * Plain holder for the identifier, version name, version code and channel that DeviceInfo
 * serializes to JSON.
 */
package com.jalmelio.common.deviceinfo;

public class DeviceSummaryEntity {
	
	public String imei;
	public String ver;
	public int vcode;
	public String channel;
}
