/*
 * Holds three per-status order counts as ints with plain getters and setters; each count reads 0
 * until it is set.
 */
package com.velralio.unitgroup.entity;

public class OrderCount {
	/**
	 * 待付款数量
	 */
	private int dfkcount;
	
	/**
	 * 待收货数量
	 */
	private int dshcount;
	
	/**
	 * 待评价数量
	 */
	private int dpjcount;

	public int getDfkcount() {
		return dfkcount;
	}

	public void setDfkcount(int dfkcount) {
		this.dfkcount = dfkcount;
	}

	public int getDshcount() {
		return dshcount;
	}

	public void setDshcount(int dshcount) {
		this.dshcount = dshcount;
	}

	public int getDpjcount() {
		return dpjcount;
	}

	public void setDpjcount(int dpjcount) {
		this.dpjcount = dpjcount;
	}

}
