/*
 * Builds the "more" screen: rows that each open another activity, a bottom popup that offers to
 * dial a phone number, and a confirmed cache-clearing flow. onCreateView inflates the layout once,
 * keeps it in rootView, then runs initViews, initPops and setOnClicks in that order, because the
 * listeners are attached to fields that initViews fills. Row taps all come back to this fragment's
 * onClick, which chooses the action by view id. onResume and ClearCacheTask both write the current
 * cache size into the same label, the task doing the clearing off the main thread first.
 */
package com.velralio.unitgroup.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.more.activity.FeedbackActivity;
import com.velralio.unitgroup.more.activity.MessageActivity;
import com.velralio.unitgroup.more.activity.MoreActivity;
import com.velralio.unitgroup.util.DataCleanManager;
import com.velralio.unitgroup.view.TitleBarStyle;

/**
 * 
 * <p>更多</p>
 */
public class MoreFragment extends Fragment implements OnClickListener{
	
	/**
	 * Kept across view recreations, so inflating and wiring happen only on the first onCreateView
	 * call.
	 */
	private View rootView;
	private RelativeLayout aboutRl,helpRl,messageRl,telRl,opinionRl,serviceRl,cacheRl;
	private TextView cacheTv;
	
	/**
	 * Popup view and window are built once in initPops and reused on every tap of the phone row.
	 */
	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancel,pop_tel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("test", "MoreFragment----onCreateView");
		if (rootView != null) {
			//缓存的rootView需要判断是否已经被加过parent，
			//如果有parent需要从parent删除
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Inflated without a parent so the view is not attached here; the caller adds it to
			// its container.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_more, null);
			initViews();
			initPops();
			setOnClicks();
		}
		
		return rootView;
	}
	
	private void initViews() {
		aboutRl = (RelativeLayout) rootView.findViewById(R.id.more_about_rl);
		helpRl = (RelativeLayout) rootView.findViewById(R.id.more_help_rl);
		messageRl = (RelativeLayout) rootView.findViewById(R.id.more_message_rl);
		telRl = (RelativeLayout) rootView.findViewById(R.id.more_tel_rl);
		opinionRl = (RelativeLayout) rootView.findViewById(R.id.more_opinion_rl);
		serviceRl = (RelativeLayout) rootView.findViewById(R.id.more_service_rl);
		cacheRl = (RelativeLayout) rootView.findViewById(R.id.more_cache_rl);
		cacheTv = (TextView) rootView.findViewById(R.id.more_cache_tv);
	}
	
	private void initPops() {
		mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_more_pop_tel, null);
		// The last argument makes the popup focusable, so it takes touches and key events while
		// shown.
		mPopupWindow = new PopupWindow(mPopView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		pop_cancel = (TextView) mPopView.findViewById(R.id.more_pop_cancel);
		pop_tel = (TextView) mPopView.findViewById(R.id.more_pop_tel);
		pop_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		pop_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Uri uri = Uri.parse("tel:10000000000");
				Intent ic = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(ic);
			}
		});
	}
	
	private void setOnClicks() {
		aboutRl.setOnClickListener(this);
		helpRl.setOnClickListener(this);
		messageRl.setOnClickListener(this);
		telRl.setOnClickListener(this);
		opinionRl.setOnClickListener(this);
		serviceRl.setOnClickListener(this);
		cacheRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed in the cases fall through with no action.
		switch (v.getId()) {
		case R.id.more_about_rl:
			Intent aboutIntent = new Intent(getActivity(),MoreActivity.class);
			// The about, help and terms rows all open MoreActivity and differ only in this title
			// extra.
			aboutIntent.putExtra("title", "关于指尖");
			startActivity(aboutIntent);
			break;
		case R.id.more_help_rl:
			Intent helpIntent = new Intent(getActivity(),MoreActivity.class);
			helpIntent.putExtra("title", "帮助中心");
			startActivity(helpIntent);
			break;
		case R.id.more_message_rl:
			Intent messageIntent = new Intent(getActivity(),MessageActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.more_tel_rl:
			// Half-transparent black backdrop behind the popup content, then the popup is anchored
			// at the bottom of the screen.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.pop_anim);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.more_opinion_rl:
			Intent opinionIntent = new Intent(getActivity(),FeedbackActivity.class);
			startActivity(opinionIntent);
			break;
		case R.id.more_service_rl:
			Intent serviceIntent = new Intent(getActivity(),MoreActivity.class);
			serviceIntent.putExtra("title", "服务条款");
			startActivity(serviceIntent);
			break;
		case R.id.more_cache_rl:
			showClearCacheDialog();
			break;
		}
	}
	
	private void showClearCacheDialog() {
		// The button labelled with the platform "yes" string is wired as the negative button and
		// starts the clearing task; the "no" button has no listener and only closes the dialog.
		new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("清空缓存")
				.setMessage("确认要清空缓存吗?")
				.setNegativeButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ClearCacheTask task = new ClearCacheTask();
								task.execute();
							}
						}).setPositiveButton(android.R.string.no, null).create()
				.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the label also picks up cache changes made while another screen
		// was in front.
		TitleBarStyle.setStyle(getActivity(), View.GONE, "更多", null);
		try {
			// Any exception from measuring the cache is printed and the label keeps its previous
			// text.
			cacheTv.setText(DataCleanManager.getTotalCacheSize(getActivity()));
			Log.i("test", "cache="+DataCleanManager.getTotalCacheSize(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner, non-static class so it can reach cacheTv and getActivity() of the enclosing fragment.
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before clearing starts, replacing the size with a
			// placeholder.
			cacheTv.setText("loading...");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			DataCleanManager.clearAllCache(getActivity());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// onPostExecute runs on the main thread, so the label can be updated here after
				// the background clear finishes.
				cacheTv.setText(DataCleanManager.getTotalCacheSize(getActivity()));				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
