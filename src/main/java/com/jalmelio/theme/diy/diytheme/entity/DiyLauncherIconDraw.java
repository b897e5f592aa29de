/*
 * Four ints, x, y, w and s, for drawing a launcher icon, all printed by toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyLauncherIconDraw {
	public int x;
	public int y;
	public int w;
	public int s;

	@Override
	public String toString() {
		String result = "";
		result += " x=" + x;
		result += " y=" + y;
		result += " w=" + w;
		result += " s=" + s;
		return result;
	}
}
