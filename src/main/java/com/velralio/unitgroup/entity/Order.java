/*
 * Serializable order record in which fields for goods, a hotel room and an entertainment item sit
 * side by side in one class, next to shared order, payment and buyer details. Money amounts are
 * strings, while payintegral, goodnumber and the two ids are ints. Serializing an Order also
 * serializes every element of gooditems, so that element type has to be Serializable. orderstatus
 * is the only field with a setter, so an existing instance can change only its status.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

	private String orderno;
	private String ordertime;
	private String orderstatus;
	private String totalprice;
	private String payprice;
	private int payintegral;
	private String paytime;
	private String paytype;
	private String sendtype;
	private String yunfei;
	private String username;
	private String usertel;
	private String useraddress;
	private int goodnumber;
	private List<Good> gooditems;
	private int hotelid;
	private String hotelname;
	private String roomname;
	private String roompic;
	private int entertainmentid;
	private String entertainmentname;
	private String entertainmentpic;

	public String getOrderno() {
		return orderno;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	/**
	 * Changes this instance alone; a separate copy, such as one deserialized from an Intent, keeps
	 * the old status.
	 */
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public String getPayprice() {
		return payprice;
	}

	public int getPayintegral() {
		return payintegral;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getSendtype() {
		return sendtype;
	}

	public String getYunfei() {
		return yunfei;
	}

	public String getUsername() {
		return username;
	}

	public String getUsertel() {
		return usertel;
	}

	public String getUseraddress() {
		return useraddress;
	}

	public int getGoodnumber() {
		return goodnumber;
	}

	public List<Good> getGooditems() {
		return gooditems;
	}

	public int getHotelid() {
		return hotelid;
	}

	public String getHotelname() {
		return hotelname;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getRoompic() {
		return roompic;
	}

	public int getEntertainmentid() {
		return entertainmentid;
	}

	public String getEntertainmentname() {
		return entertainmentname;
	}

	public String getEntertainmentpic() {
		return entertainmentpic;
	}

}
