/*
 * Serializable wrapper for one URL string, so that a serializable Room can contain a list of them.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;

public class PhotoUrl implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}

}
