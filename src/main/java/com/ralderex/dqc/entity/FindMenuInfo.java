/*
 * Menu entry pairing a display name with an int icon value.
 */
package com.ralderex.dqc.entity;

public class FindMenuInfo {
	public String name;// 菜单名称
	public int icon;// 图标

	public FindMenuInfo(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}
}
