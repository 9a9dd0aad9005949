/*
 * Returns tomorrow's date in the default time zone. Calendar rolls the month and year over when a
 * day is added to the last day.
 */
package com.velralio.unitgroup.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Tomorrow {

	/**
	 * 明天的日期，格式yyyy-MM-dd
	 */
	public String tomorrow() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
