/*
 * Immutable pair of a display name and an icon drawable resource id, drawn by CategoryAdapter.
 */
package com.velralio.unitgroup.entity;

public class Category {

	private String name;
	private int icon;

	public Category(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

}
