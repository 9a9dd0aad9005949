/*
 * Holds three review counters as ints, exposed through getters and never set here.
 */
package com.velralio.unitgroup.entity;

public class CommentsCount {

	private int haoping;
	private int zhongping;
	private int chaping;

	public int getHaoping() {
		return haoping;
	}

	public int getZhongping() {
		return zhongping;
	}

	public int getChaping() {
		return chaping;
	}

}
