/*
 * Serializable name and int price pair, stored in Entertainment's voucher list.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;

public class Voucher implements Serializable {

	private String name;
	private int price;

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

}
