/*
 * Declares a one-method callback, getValue, that hands an Area to its implementer.
 */
package com.velralio.unitgroup.util;

import com.velralio.unitgroup.entity.Area;

public interface CascadingMenuViewOnSelectListener
{
	public void getValue(Area area);
}
