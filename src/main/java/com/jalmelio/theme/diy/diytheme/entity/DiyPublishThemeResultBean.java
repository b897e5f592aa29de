/*
 * Publish response envelope read by Gson: a code and a message, plus data whose nested theme holds
 * the DiyPublishThemeResult; toString prints through data down to the theme's fields.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiyPublishThemeResultBean implements Serializable {
	@SerializedName("data")
	public DiyPublishThemeResultEntity data;
	@SerializedName("code")
	public int code;
	@SerializedName("message")
	public String message;

	/**
	 * A non-static inner class: serializing it also writes the enclosing bean through its implicit
	 * outer reference, which the outer class allows by being Serializable.
	 */
	public class DiyPublishThemeResultEntity implements Serializable {
		@SerializedName("theme")
		public DiyPublishThemeResult theme;

		@Override
		public String toString() {
			String result = "";
			result += " theme:" + theme;
			return result;
		}
	}

	@Override
	public String toString() {
		String result = "";
		result += " data:" + data;
		result += " code=" + code;
		result += " message=" + message;
		return result;
	}
}
