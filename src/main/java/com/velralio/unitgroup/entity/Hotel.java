/*
 * Serializable hotel record with a float rank, int star and price, text location data, review
 * counts and a list of rooms. Room and its PhotoUrl entries are Serializable as well, since
 * serializing a Hotel reaches every element of roomitem. Longitude and latitude are kept as
 * strings, while LocationActivity reads double extras, so they need parsing before being handed to
 * it.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;
import java.util.List;

public class Hotel implements Serializable {

	private int hotelid;
	private String hotelname;
	private String hotelpic;
	private float rank;
	private int star;
	private int price;
	private String address;
	private String distance;
	private String longitude;
	private String latitude;
	private String tel;
	private String hotelintro;
	private int haoping;
	private int zongping;
	private List<Room> roomitem;

	public int getHotelid() {
		return hotelid;
	}

	public String getHotelname() {
		return hotelname;
	}

	public String getHotelpic() {
		return hotelpic;
	}

	public float getRank() {
		return rank;
	}

	public int getStar() {
		return star;
	}

	public int getPrice() {
		return price;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getTel() {
		return tel;
	}

	public String getHotelintro() {
		return hotelintro;
	}

	public int getHaoping() {
		return haoping;
	}

	public int getZongping() {
		return zongping;
	}

	public List<Room> getRoomitem() {
		return roomitem;
	}

}
