/*
 * Carries a single font url inside data; a null data prints as " data:null", because concatenation
 * renders null references that way.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyOnlineFontBean {

	public OnlineFontEntity data;

	public class OnlineFontEntity {
		public String url;

		@Override
		public String toString() {
			String result = "";
			result += " url=" + url;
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
