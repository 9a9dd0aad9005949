/*
 * Serializable venue record with a float rank, an int price, text address, distance and phone, two
 * int review counts and a list of vouchers. Serializable lets it go into an Intent or Bundle; Java
 * serialization also has to serialize every voucher the list holds, which is why Voucher is
 * Serializable too.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;
import java.util.List;

public class Entertainment implements Serializable {

	private int entertainmentid;
	private String entertainmentname;
	private String pic;
	private float rank;
	private int price;
	private String address;
	private String distance;
	private String tel;
	private int haoping;
	private int zongping;
	private List<Voucher> voucher;

	public int getEntertainmentid() {
		return entertainmentid;
	}

	public String getEntertainmentname() {
		return entertainmentname;
	}

	public String getPic() {
		return pic;
	}

	public float getRank() {
		return rank;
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

	public String getTel() {
		return tel;
	}

	public int getHaoping() {
		return haoping;
	}

	public int getZongping() {
		return zongping;
	}

	public List<Voucher> getVoucher() {
		return voucher;
	}

}
