/*
 * Describes a published theme: id, title, package name, file size, and file, share and preview
 * addresses. Gson maps each field to the JSON key named in its @SerializedName.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiyPublishThemeResult implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("title")
	public String title;
	@SerializedName("packageName")
	public String packageName;
	/**
	 * A long, so sizes above 2^31-1 still fit; if the key is absent it stays 0.
	 */
	@SerializedName("filesize")
	public long filesize;
	@SerializedName("fileurl")
	public String fileurl;
	@SerializedName("shareurl")
	public String shareurl;
	@SerializedName("preview")
	public String preview;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		result += " title=" + title;
		result += " packageName=" + packageName;
		result += " filesize=" + filesize;
		result += " fileurl=" + fileurl;
		result += " shareurl=" + shareurl;
		result += " preview=" + preview;
		return result;
	}

}
