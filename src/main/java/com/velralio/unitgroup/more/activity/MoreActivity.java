package com.velralio.unitgroup.more.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

/**
 * Shows one of three info pages in a WebView. The page is chosen by the "title" intent extra,
 * which is also the title-bar text. A progress dialog is shown before loading and then follows the
 * page's load progress, closing when it reaches 100.
 */
public class MoreActivity extends FragmentActivity {
	private WebView web;
	private String title;
	
	private WebSettings settings;
	
	private ProgressDialog progress;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_more_info);
		
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		
		progress = new MyProgressDialog(this);
		web = (WebView) findViewById(R.id.more_info_wv);
		settings = web.getSettings();
		// JavaScript is on and the layout fits a single column, so pages reflow to the screen
		// width.
		settings.setDefaultTextEncodingName("utf-8");//设置默认解码
		settings.setJavaScriptEnabled(true);//支持javaScript
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持自适应
        // A cached copy is used whenever one exists, even if expired; the network is used only
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存
		getDatas();
	}
	
	private void getDatas() {
		// The dialog is shown first; MyWebChromeClient dismisses it once loading reaches 100.
		progress.show();
		loadWebview();
	}
	
	/*
	 * 用webview加载页面
	 */
	private void loadWebview(){
		web.setWebChromeClient(new MyWebChromeClient());
		String infoUrl = "";
		// Each known title maps to a page under MORE_URL; for example, "帮助中心" loads MORE_URL +
		// "help.aspx". Any other title leaves infoUrl empty.
		if(title.equals("关于指尖")){//关于指尖
			infoUrl = Constants.MORE_URL + "about_us.aspx";
		}else if(title.equals("帮助中心")){//帮助中心
			infoUrl = Constants.MORE_URL + "help.aspx";
		}else if(title.equals("服务条款")){//服务条款
			infoUrl = Constants.MORE_URL + "service.aspx";
		}
		Log.i("test", "infoUrl="+infoUrl);
		web.loadUrl(infoUrl);
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any progress below 100 keeps the dialog up, and 100 closes it.
			if(newProgress != 100){
				progress.show();
			}else{
				progress.dismiss();
			}
			super.onProgressChanged(view, newProgress);
        }
	}
}
