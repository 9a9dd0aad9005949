/*
 * Wraps a single image URL string, exposed only through its getter.
 */
package com.velralio.unitgroup.entity;

public class CommentsUrl {

	private String imageurl;

	public String getImageurl() {
		return imageurl;
	}

}
