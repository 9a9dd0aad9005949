/*
 * Generic response envelope: a success flag, a message string and one payload of type T.
 */
package com.velralio.unitgroup.entity.pub;

public class Msg<T> {

	private boolean success;
	private String msg;
	private T items;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public T getItems() {
		return items;
	}

}
