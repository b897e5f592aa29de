/*
 * A chosen clock: id, image and source strings, a float scale, a change flag and its
 * DiyClockConfig placement, all printed by toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeClock {
	public String id;
	public String img;
	public String src;
	public float scale;
	public boolean change;
	public DiyClockConfig conf;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		result += " img=" + img;
		result += " src=" + src;
		result += " conf: " + conf;
		result += " scale= " + scale;
		result += " change= " + change;
		return result;
	}
}
