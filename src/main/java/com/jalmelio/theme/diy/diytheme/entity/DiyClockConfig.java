/*
 * Holds a clock's x, y, width and height plus a targetw/targeth pair as plain ints; toString
 * prints all six as name=value pairs.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyClockConfig {
	public int x;
	public int y;
	public int width;
	public int height;
	public int targetw;
	public int targeth;

	@Override
	public String toString() {
		String result = "";
		result += " x=" + x;
		result += " y=" + y;
		result += " width=" + width;
		result += " height=" + height;
		result += " targetw=" + targetw;
		result += " targeth=" + targeth;
		return result;
	}

}
