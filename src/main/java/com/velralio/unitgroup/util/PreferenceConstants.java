/*
 * Key names for the app's preference entries. UserUtil writes the profile fields under these keys
 * and reads them back under the same keys. The other keys serve other settings. Changing a key's
 * string leaves values already stored under the old string unreachable.
 */
package com.velralio.unitgroup.util;

public class PreferenceConstants {
	public static final String USERID = "userId";
	public static final String USERPHOTO = "userPhoto";
	public static final String USERNAME = "userName";
	public static final String USERPASS = "userPass";
	public static final String NICKNAME = "nickname";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String USERPOINT = "userPoint";
	public static final String BALANCE = "balance";
	public static final String SIGNCOUNT = "signcount";
	public static final String GRAB = "grab";
	public static final String GRABBILI = "grabbili";
	public static final String HISTORY = "history";
	public static final String KEY = "key";
	public static final String DELETENUM = "deleteNum";
	public static final String CATEGORYID = "categoryid";
	public static final String TYPEID = "typeid";
	/**
	 * The value stored is "mix", not "min", so any code reading this entry must use this constant
	 * rather than a literal.
	 */
	public static final String MIN = "mix";
	public static final String MAX = "max";
	public static final String BUYNUM = "buyNum";
	public static final String AREA = "area";
	public static final String BED = "bed";
	public static final String BREAKFAST = "breakfast";
	public static final String EDIT = "edit";
	public static final String TITLE = "title";
}
