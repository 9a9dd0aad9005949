/*
 * Serializable room offer held in a Hotel: id, name, picture, current and original int prices, a
 * count, a breakfast int, intro text and a list of PhotoUrl entries. Since every field type can be
 * serialized, a whole Hotel, rooms included, can be serialized.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;
import java.util.List;

public class Room implements Serializable {

	private int roomid;
	private String roomname;
	private String roompic;
	private int price;
	private int originalprice;
	private int number;
	private int breakfast;
	private String roomintro;
	private List<PhotoUrl> roomservice;

	public int getRoomid() {
		return roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getRoompic() {
		return roompic;
	}

	public int getPrice() {
		return price;
	}

	public int getOriginalprice() {
		return originalprice;
	}

	public int getNumber() {
		return number;
	}

	public int getBreakfast() {
		return breakfast;
	}

	public String getRoomintro() {
		return roomintro;
	}

	public List<PhotoUrl> getRoomservice() {
		return roomservice;
	}

}
