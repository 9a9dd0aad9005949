/*
 * Stand-in for the shizhefei MVC helper library (not served by any registry): runs the data source
 * off the main thread, hands each page to the adapter on the main thread, and loads the next page
 * when the list is scrolled to its end while the source hasMore(). A refresh supersedes a load
 * still running, whose result is then dropped.
 */
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class MVCHelper<DATA> {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AbsListView listView;
	private IDataSource<DATA> dataSource;
	private IDataAdapter<DATA> adapter;
	private boolean loading;
	private boolean destroyed;
	private int generation;

	public MVCHelper(AbsListView listView) {
		this.listView = listView;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (total > 0 && first + visible >= total) {
					loadMore();
				}
			}
		});
	}

	public void setDataSource(IDataSource<DATA> dataSource) {
		this.dataSource = dataSource;
	}

	public void setAdapter(IDataAdapter<DATA> adapter) {
		this.adapter = adapter;
		listView.setAdapter((ListAdapter) adapter);
	}

	public IDataAdapter<DATA> getAdapter() {
		return adapter;
	}

	public void refresh() {
		load(true);
	}

	public void loadMore() {
		if (!loading && dataSource != null && dataSource.hasMore()) {
			load(false);
		}
	}

	public void destory() {
		destroyed = true;
	}

	protected void onLoadStart(boolean refresh) {
	}

	protected void onLoadEnd(boolean refresh) {
	}

	private void load(final boolean refresh) {
		if (dataSource == null) {
			return;
		}
		loading = true;
		final int current = ++generation;
		onLoadStart(refresh);
		final IDataSource<DATA> source = dataSource;
		new Thread() {
			@Override
			public void run() {
				DATA data = null;
				try {
					data = refresh ? source.refresh() : source.loadMore();
				} catch (Exception e) {
					Log.w("MVCHelper", "load failed", e);
				}
				final DATA result = data;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current != generation) {
							return;
						}
						loading = false;
						onLoadEnd(refresh);
						if (!destroyed && result != null && adapter != null) {
							adapter.notifyDataChanged(result, refresh);
						}
					}
				});
			}
		}.start();
	}
}
