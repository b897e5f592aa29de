/*
 * Holds the fields of an APK update description, and toString serialises the whole object with
 * Gson. The force checks read type, so type must be non-null before they are called.
 */
package com.jalmelio.theme.diy.update;

import com.google.gson.Gson;

/**
 * apk升级解析bean
 */

public class ApkUpdatePOJO {

	public int version_code;
	public String version_name;
	public String type;
	public String file;
	public long ctime;
	public boolean third;

	public static final String TYPE_FORCE = "force",TYPE_FORCE2 = "force2", TYPE_FORCE3 = "force3", TYPE_MANUAL = "manual";
	public String url;

	public String md5;

	public String notification;

	public String AppName = "额外app";

	public String markets;

	public boolean isForce() {
		// This is a prefix match, so force, force2 and force3 all count as forced.
		return type.startsWith(TYPE_FORCE);
	}

	public boolean isForce2() {
		return type.equals(TYPE_FORCE2);
	}

	public boolean isForce3() {
		return type.equals(TYPE_FORCE3);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
