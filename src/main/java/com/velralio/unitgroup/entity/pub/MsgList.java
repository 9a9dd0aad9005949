/*
 * Like Msg, but the payload is a List of T; items stays null until assigned, and nothing in this
 * class assigns it.
 */
package com.velralio.unitgroup.entity.pub;

import java.util.List;

public class MsgList<T> {

	private boolean success;
	private String msg;
	private List<T> items;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<T> getItems() {
		return items;
	}

}
