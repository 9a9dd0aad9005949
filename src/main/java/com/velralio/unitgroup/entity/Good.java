/*
 * Serializable data holder for a product, with plain getters and setters and no checks,
 * conversions or copying. Prices are doubles, while stock, haoping and zongping are held as
 * strings, unlike GoodDetail, which holds the same three as ints. Unset int fields read as 0, and
 * unset object fields, including the two Boolean flags, read as null. The lists of bitmaps and
 * files are stored as the caller's own instances.
 */
package com.velralio.unitgroup.entity;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Good implements Serializable {

	private int goodid;
	private String goodname;
	private String subtitle;
	/**
	 * Both prices are binary doubles, so adding several can leave rounding error, e.g. 0.1 + 0.2
	 * gives 0.30000000000000004.
	 */
	private double goodprice;
	private double originalprice;
	private String goodpic;
	/**
	 * Text, not a number, so any arithmetic on stock needs parsing first, and parsing fails on
	 * non-numeric text.
	 */
	private String stock;
	private String haoping;
	private String zongping;
	private int cartid;
	private int goodnumber;
	/**
	 * Boolean wrapper types start as null, not false, so unboxing either flag before it is set
	 * throws NullPointerException.
	 */
	private Boolean stateBuy;
	private Boolean stateEdit;
	private String favoriteid;
	private String favoritetime;
	/**
	 * Like the other ints, defaults to 0 when never set, which cannot be told apart from a real 0.
	 */
	private int goodintegral;
	private int salecount;
	private int sumintegral;
	
	private int star;
	private String content;
	/**
	 * The setters store the passed lists themselves, so later changes to those lists show through
	 * the getters.
	 */
	private List<Bitmap> bmp;
	private List<File> file;
	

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

	public String getGoodpic() {
		return goodpic;
	}

	public void setGoodpic(String goodpic) {
		this.goodpic = goodpic;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getHaoping() {
		return haoping;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public String getZongping() {
		return zongping;
	}

	public void setZongping(String zongping) {
		this.zongping = zongping;
	}

	public int getCartid() {
		return cartid;
	}

	public void setCartid(int cartid) {
		this.cartid = cartid;
	}

	public int getGoodnumber() {
		return goodnumber;
	}

	public void setGoodnumber(int goodnumber) {
		this.goodnumber = goodnumber;
	}

	public Boolean getStateBuy() {
		return stateBuy;
	}

	public void setStateBuy(Boolean stateBuy) {
		this.stateBuy = stateBuy;
	}

	public Boolean getStateEdit() {
		return stateEdit;
	}

	public void setStateEdit(Boolean stateEdit) {
		this.stateEdit = stateEdit;
	}

	public String getFavoriteid() {
		return favoriteid;
	}

	public void setFavoriteid(String favoriteid) {
		this.favoriteid = favoriteid;
	}

	public String getFavoritetime() {
		return favoritetime;
	}

	public void setFavoritetime(String favoritetime) {
		this.favoritetime = favoritetime;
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

	public int getSumintegral() {
		return sumintegral;
	}

	public void setSumintegral(int sumintegral) {
		this.sumintegral = sumintegral;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Bitmap> getBmp() {
		return bmp;
	}

	public void setBmp(List<Bitmap> bmp) {
		this.bmp = bmp;
	}

	public List<File> getFile() {
		return file;
	}

	public void setFile(List<File> file) {
		this.file = file;
	}

}
