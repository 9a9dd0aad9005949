/*
 * Hosts four bottom tabs in a FragmentTabHost and picks the starting tab from the launching
 * intent. initTabs pairs entry i of the fragments array with entry i of tabNames to build each
 * tab. The host is also exposed through the static mTabHost, which onCreate and onResume both
 * reassign, so it refers to the host of the activity most recently created or resumed.
 */
package com.velralio.unitgroup.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.fragment.HomeFragment;
import com.velralio.unitgroup.fragment.MineFragment;
import com.velralio.unitgroup.fragment.MoreFragment;
import com.velralio.unitgroup.fragment.ShoppingCartFragment;

public class MainActivity extends FragmentActivity {
	public static FragmentTabHost mTabHost;
	private FragmentTabHost tabHost;

	/**
	 * Must stay the same length and order as tabNames: initTabs reads both with the same index, so
	 * a shorter tabNames throws ArrayIndexOutOfBoundsException.
	 */
	private Class<?>[] fragments = { HomeFragment.class,
			ShoppingCartFragment.class, MineFragment.class, MoreFragment.class };
	private String[] tabNames = { "首页", "购物车", "我的", "更多" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTabs();
		mTabHost = tabHost;
		// The "index" extra chooses the starting tab; when it is absent, tab 0 (the first entry)
		// is shown.
		tabHost.setCurrentTab(getIntent().getIntExtra("index", 0));
	}

	private void initTabs() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; fragments are placed into the realtabcontent
		// container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragments.length; i++) {
			// The tab name doubles as the tab's tag.
			TabSpec spec = tabHost.newTabSpec(tabNames[i]).setIndicator(getTabView(i));
			tabHost.addTab(spec, fragments[i], null);
		}
	}

	private View getTabView(int index) {
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_main_tab, null);
		tv.setText(tabNames[index]);
		return tv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTabHost = tabHost;
	}

	public void title_right(View v) {
	}
}
