/*
 * Address record that Android components can pass to each other as a Parcelable. writeToParcel and
 * the private Parcel constructor move the eleven fields in one fixed order, an int, nine strings,
 * then an int, and CREATOR rebuilds instances through that constructor. The only constructor here
 * reads from a parcel, and the fields have getters but no setters.
 */
package com.velralio.unitgroup.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {

	private int addressid;
	private String username;
	private String mobile;
	private String povince;
	private String city;
	private String area;
	private String povinceName;
	private String cityName;
	private String areaName;
	private String address;
	private int isdefault;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a parcel carries no field
	 * names, so adding or moving a field on one side only shifts every later value.
	 */
	private Address(Parcel in) {
		addressid = in.readInt();
		username = in.readString();
		mobile = in.readString();
		povince = in.readString();
		city = in.readString();
		area = in.readString();
		povinceName = in.readString();
		cityName = in.readString();
		areaName = in.readString();
		address = in.readString();
		isdefault = in.readInt();
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor field for field.
		dest.writeInt(addressid);
		dest.writeString(username);
		dest.writeString(mobile);
		dest.writeString(povince);
		dest.writeString(city);
		dest.writeString(area);
		dest.writeString(povinceName);
		dest.writeString(cityName);
		dest.writeString(areaName);
		dest.writeString(address);
		dest.writeInt(isdefault);
	}

	public int getAddressid() {
		return addressid;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPovince() {
		return povince;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getPovinceName() {
		return povinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public int getIsdefault() {
		return isdefault;
	}

}
