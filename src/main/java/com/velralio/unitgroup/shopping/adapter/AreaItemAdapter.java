/*
 * Area picker built on CategralItemAdapter: it inherits the highlight, click handling and text
 * sizing, and overrides only label so each row shows an Area's name.
 */
package com.velralio.unitgroup.shopping.adapter;

import android.content.Context;

import com.velralio.unitgroup.entity.Area;
import com.velralio.unitgroup.home.adapter.CategralItemAdapter;

import java.util.List;

/**
 * 地区选择列表（省、市、县）
 */
public class AreaItemAdapter extends CategralItemAdapter {

	public AreaItemAdapter(Context context, List<Area> list,
			int selectedBgRes, int selectorRes) {
		super(context, list, selectedBgRes, selectorRes);
	}

	@Override
	protected String label(Object item) {
		return ((Area) item).getAreaname();
	}
}
