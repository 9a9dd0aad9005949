/*
 * Balance entry with description, amount and time, all strings; MyMoneyAdapter appends "元" to the
 * amount.
 */
package com.velralio.unitgroup.entity;

public class Money {

	private String content;
	private String money;
	private String time;

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

}
