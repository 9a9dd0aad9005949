/*
 * Immutable wrapper for one keyword, the text SearchAdapter rows display.
 */
package com.velralio.unitgroup.entity;

public class Search {

	private String keyword;

	public Search(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

}
