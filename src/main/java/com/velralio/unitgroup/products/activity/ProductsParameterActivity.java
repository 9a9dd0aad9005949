/*
 * Shows a good's parameter page in a WebView. The URL is chosen by the "type" extra, between the
 * integral and the normal parameter URL, and the "goodid" extra is appended. onCreate configures
 * the WebView, then getDatas shows the progress dialog and loads the page. MyWebChromeClient keeps
 * the dialog shown until progress reaches 100, then dismisses it.
 */
package com.velralio.unitgroup.products.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

public class ProductsParameterActivity extends FragmentActivity {
	private WebView web;
	private ProgressDialog progress;
	private int goodid;
	private WebSettings settings;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_product_parameter);
		TitleBarStyle.setStyle(this, View.VISIBLE, "参数详情", null);
		type = getIntent().getStringExtra("type");
		// Defaults to 0 when the extra is missing, which gives "?goodid=0" in the URL.
		goodid = getIntent().getIntExtra("goodid", 0);
		progress = new MyProgressDialog(this);
		web = (WebView) findViewById(R.id.product_parameter_wv);
		settings = web.getSettings();
		// 设置编码
		settings.setDefaultTextEncodingName("utf-8");
		// 支持js
		settings.setJavaScriptEnabled(true);
		// 设置布局算法
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// 设置缓存方式
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The WebView settings must be applied before getDatas starts the load.
		getDatas();
	}

	private void getDatas() {
		progress.show();
		loadWebview();
	}

	private void loadWebview() {
		web.setWebChromeClient(new MyWebChromeClient());
		String url;
		// 积分和非积分的区别
		if (type.equals("integral")) {
			url = Constants.INTEGRAL_PARAMTER_URL + "?goodid=" + goodid;
		} else {
			url = Constants.GOOD_PARAMTER_URL + "?goodid=" + goodid;
		}
		Log.i("test", "goodParamterUrl=" + url);
		web.loadUrl(url);
	}

	/**
	 * The dialog is shown once in getDatas before loading begins, so it is visible even before the
	 * first progress callback.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value below 100 keeps the dialog shown, and only 100 dismisses it.
			if (newProgress != 100) {
				progress.show();
			} else {
				progress.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
}
