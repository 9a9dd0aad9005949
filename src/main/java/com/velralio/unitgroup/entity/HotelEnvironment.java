/*
 * Holds one image string, exposed read-only through its getter.
 */
package com.velralio.unitgroup.entity;

public class HotelEnvironment {

	private String image;

	public String getImage() {
		return image;
	}

}
