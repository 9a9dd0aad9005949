/*
 * Checks that a mobile number has 11 digits, starts with 1, and has 3 to 9 as its second digit.
 * judgePhoneNums combines the length and pattern checks and shows a Toast through ToastUtil when
 * either fails.
 */
package com.velralio.unitgroup.util;

import android.app.Activity;
import android.text.TextUtils;

public class PhoneUtil {

	private Activity activity;

	public PhoneUtil(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 判断手机格式准确性， 参数为手机号码的字符串形式 验证没通过会弹Toast
	 * 
	 * @param phoneNums
	 */
	public boolean judgePhoneNums(String phoneNums) {
		boolean isRight = true;
		if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
			isRight = true;
		} else {
			isRight = false;
			new ToastUtil(activity).showToast("手机号码输入有误！");
		}
		return isRight;
	}

	/**
	 * 判断手机号码位数
	 * 
	 * @param str
	 * @param num
	 */
	public boolean isMatchLength(String str, int num) {
		// A null argument throws NullPointerException here, so judgePhoneNums(null) never reaches
		// the TextUtils null check in isMobileNO.
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == num ? true : false;
		}
	}

	/**
	 * 检验手机号码的正确性
	 * 
	 * @param mobileNums
	 */
	public boolean isMobileNO(String mobileNums) {
		/*
		 * 判断手机号码是否是11位 判断手机号码是否是数字
		 */
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

}
