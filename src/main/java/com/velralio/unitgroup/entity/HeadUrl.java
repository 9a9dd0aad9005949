package com.velralio.unitgroup.entity;

/**
 * Wraps a single userphoto string with a plain getter and setter.
 */
public class HeadUrl {

	private String userphoto;

	public String getUserphoto() {
		return userphoto;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

}
