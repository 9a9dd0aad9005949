/* Stand-in for the shizhefei MVC helper library (not served by any registry): MVCHelper whose list is the child of a SwipeRefreshLayout, refreshed by a swipe. */
package com.shizhefei.mvc;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

public class MVCSwipeRefreshHelper<DATA> extends MVCHelper<DATA> {
	private final SwipeRefreshLayout layout;

	public MVCSwipeRefreshHelper(SwipeRefreshLayout layout) {
		super(findList(layout));
		this.layout = layout;
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	private static AbsListView findList(SwipeRefreshLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
		}
		throw new IllegalArgumentException("SwipeRefreshLayout holds no list");
	}

	@Override
	protected void onLoadStart(boolean refresh) {
		if (refresh) {
			layout.setRefreshing(true);
		}
	}

	@Override
	protected void onLoadEnd(boolean refresh) {
		layout.setRefreshing(false);
	}
}
