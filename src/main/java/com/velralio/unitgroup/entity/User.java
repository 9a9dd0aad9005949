/*
 * User profile value built in one step by a fourteen-argument constructor; only the photo has a
 * setter, so changing any other field means building a new instance.
 */
package com.velralio.unitgroup.entity;

public class User {

	private int userid;
	private String username;
	private String userpass;
	private String nickname;
	private String gender;
	private String birthday;
	private String mobile;
	private String email;
	private String userphoto;
	private int balance;
	private int userpoint;
	private int signcount;
	private int grab;
	private String grabbili;

	/**
	 * Arguments map to fields in declaration order. Eight strings run in a row from username to
	 * userphoto and four ints from balance to grab, so swapping two neighbours still compiles but
	 * silently mixes up fields.
	 */
	public User(int userid, String username, String userpass, String nickname, String gender, String birthday, String mobile, String email, String userphoto, int balance, int userpoint, int signcount, int grab, String grabbili) {
		this.userid = userid;
		this.username = username;
		this.userpass = userpass;
		this.nickname = nickname;
		this.gender = gender;
		this.birthday = birthday;
		this.mobile = mobile;
		this.email = email;
		this.userphoto = userphoto;
		this.balance = balance;
		this.userpoint = userpoint;
		this.signcount = signcount;
		this.grab = grab;
		this.grabbili = grabbili;
	}

	public int getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserpass() {
		return userpass;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getUserphoto() {
		return userphoto;
	}

	/**
	 * Replaces the photo in place, so every holder of this same User object sees the new value.
	 */
	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

	public int getBalance() {
		return balance;
	}

	public int getUserpoint() {
		return userpoint;
	}

	public int getSigncount() {
		return signcount;
	}

	public int getGrab() {
		return grab;
	}

	public String getGrabbili() {
		return grabbili;
	}

}
