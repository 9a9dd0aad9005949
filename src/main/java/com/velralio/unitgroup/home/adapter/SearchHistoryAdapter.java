/*
 * Reuses SearchAdapter's binding unchanged and only points it at the history row layout and that
 * layout's text view id.
 */
package com.velralio.unitgroup.home.adapter;

import android.app.Activity;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Search;

import java.util.List;

/**
 * 搜索历史
 */
public class SearchHistoryAdapter extends SearchAdapter {

	public SearchHistoryAdapter(Activity activity, List<Search> list) {
		super(activity, list, R.layout.item_search_history, R.id.item_search_history_tv);
	}
}
