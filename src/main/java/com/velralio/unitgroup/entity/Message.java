/*
 * Message row of title, content and time text, all read-only, shown by MessageAdapter.
 */
package com.velralio.unitgroup.entity;

public class Message {

	private String title;
	private String content;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

}
