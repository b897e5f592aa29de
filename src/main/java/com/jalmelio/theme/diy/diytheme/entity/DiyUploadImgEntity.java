/*
 * Result of an image upload: data holds an ImgEntity with data, value, message and format strings
 * and the image width and height.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import com.google.gson.annotations.SerializedName;

public class DiyUploadImgEntity {
	public ImgEntity data;

	public class ImgEntity {
		public String data;
		public String value;
		@SerializedName("message")
		public String message;
		public String format;
		public int width;
		public int height;

		@Override
		public String toString() {
			String result = "";
			result += " data=" + data;
			result += " value=" + value;
			result += " format=" + format;
			result += " width=" + width;
			result += " height=" + height;
			// message is the one ImgEntity field that toString does not print.
			return result;
		}
	}

	@Override
	public String toString() {
		String result = "";
		result += " data:" + data;
		return result;
	}

}
