/*
 * Pages a JSON list endpoint in blocks of ten rows for the shizhefei MVC IDataSource. refresh
 * loads page 1 and loadMore loads the next page; both fetch through HttpUtil.executeGet and parse
 * the reply with Gson into a MsgList. A page with fewer than ten items lowers maxPage, so hasMore
 * turns false.
 */
package com.velralio.unitgroup.util;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.shizhefei.mvc.IDataSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataSource<T> implements IDataSource<List<T>> {
	private Activity activity;
	private Type type;
	private String url;
	private int page = 1;
	private int maxPage = 10;

	public DataSource(Activity activity, Type type, String url) {
		super();
		this.activity = activity;
		this.type = type;
		this.url = url;
	}

	@Override
	public List<T> refresh() throws Exception {
		// Restores the ten-page cap, since a short earlier page may have lowered it. Even with
		// full pages, loading stops after rows 1 to 100.
		maxPage = 10;
		return loadDatas(1);
	}

	@Override
	public List<T> loadMore() throws Exception {
		return loadDatas(page + 1);
	}

	private List<T> loadDatas(int page) throws Exception {

		// The row bounds are 1-based and inclusive: page 3 asks for rows 21 to 30.
		int startRow = (page - 1) * 10 + 1;
		int endRow = page * 10;

		String json = HttpUtil.executeGet(url + "&startRow=" + startRow
				+ "&endRow=" + endRow);
		Thread.sleep(300);
		Gson gson = new Gson();
		// 把json转为实体
		MsgList<T> msg = gson.fromJson(json, type);
		List<T> list = new ArrayList<T>();
		// When success is false the list stays empty, so the size check below ends paging at this
		// page.
		if (msg.isSuccess()) {
			list = msg.getItems();
		} 
		//设置页码
		this.page = page;
		if (list.size() < 10) {
			maxPage = page;
		}
		Log.i("test", list.size()+"--"+list);
		return list;
	}

	@Override
	public boolean hasMore() {
		return page < maxPage;
	}
}
