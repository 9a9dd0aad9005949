/*
 * Holds one advert's picture string, with a getter only.
 */
package com.velralio.unitgroup.entity;

public class Advert {

	private String advertpic;

	public String getAdvertpic() {
		return advertpic;
	}

}
