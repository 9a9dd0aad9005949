/*
 * Serializable data holder for one product's full detail, with plain getters and setters and no
 * logic. It carries the same id, name and price fields as Good, but keeps stock, haoping and
 * zongping as ints and its pictures as a list of PhotoUrl. isfavorite, goodstatus and islimitbuy
 * are kept as strings and read back exactly as set.
 */
package com.velralio.unitgroup.entity;

import java.io.Serializable;
import java.util.List;

public class GoodDetail implements Serializable {

	private int goodid;
	private String goodname;
	private String subtitle;
	private double originalprice;
	private double goodprice;
	/**
	 * Kept as text; no date parsing or checking happens here.
	 */
	private String effecttime;
	/**
	 * Defaults to 0 when never set, the same value as a real empty stock.
	 */
	private int stock;
	/**
	 * Kept as a String, so any test on it must compare exact text, and it is null until set.
	 */
	private String isfavorite;
	/**
	 * Java serialization writes each PhotoUrl in the list too, so that type must be Serializable
	 * whenever the list is non-empty.
	 */
	private List<PhotoUrl> goodpic;
	private int haoping;
	private int zongping;
	private String goodstatus;
	private String islimitbuy;

	private int goodintegral;
	private int salecount;
	private int favoritecount;

	public String getIslimitbuy() {
		return islimitbuy;
	}

	public void setIslimitbuy(String islimitbuy) {
		this.islimitbuy = islimitbuy;
	}

	public String getEffecttime() {
		return effecttime;
	}

	public void setEffecttime(String effecttime) {
		this.effecttime = effecttime;
	}

	public int getGoodid() {
		return goodid;
	}

	public void setGoodid(int goodid) {
		this.goodid = goodid;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public double getGoodprice() {
		return goodprice;
	}

	public void setGoodprice(double goodprice) {
		this.goodprice = goodprice;
	}

	public double getOriginalprice() {
		return originalprice;
	}

	public void setOriginalprice(double originalprice) {
		this.originalprice = originalprice;
	}

	public List<PhotoUrl> getGoodpic() {
		return goodpic;
	}

	public void setGoodpic(List<PhotoUrl> goodpic) {
		this.goodpic = goodpic;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getHaoping() {
		return haoping;
	}

	public void setHaoping(int haoping) {
		this.haoping = haoping;
	}

	public int getZongping() {
		return zongping;
	}

	public void setZongping(int zongping) {
		this.zongping = zongping;
	}

	public String getGoodstatus() {
		return goodstatus;
	}

	public void setGoodstatus(String goodstatus) {
		this.goodstatus = goodstatus;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}

	public int getGoodintegral() {
		return goodintegral;
	}

	public void setGoodintegral(int goodintegral) {
		this.goodintegral = goodintegral;
	}

	public int getSalecount() {
		return salecount;
	}

	public void setSalecount(int salecount) {
		this.salecount = salecount;
	}

	public int getFavoritecount() {
		return favoritecount;
	}

	public void setFavoritecount(int favoritecount) {
		this.favoritecount = favoritecount;
	}

}
