/*
 * Area entry with zip code and name; AreaItemAdapter shows the name.
 */
package com.velralio.unitgroup.entity;

public class Area {

	private String zipcode;
	private String areaname;

	public String getZipcode() {
		return zipcode;
	}

	public String getAreaname() {
		return areaname;
	}

}
