/*
 * Declares a one-method callback, getValue, that hands a CategoryDetail to its implementer.
 */
package com.velralio.unitgroup.util;

import com.velralio.unitgroup.entity.CategoryDetail;

public interface CategralMenuViewOnSelectListener
{
	public void getValue(CategoryDetail categoryDetail);
}
