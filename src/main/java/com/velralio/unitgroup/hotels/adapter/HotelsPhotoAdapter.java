/*
 * Binds a list of HotelEnvironment photos to grid cells, each an image whose height is derived
 * from the screen width. The list is held by reference, so the activity builds a new adapter
 * whenever it replaces its list. Images are loaded asynchronously through the shared image loader
 * with a default drawable.
 */
package com.velralio.unitgroup.hotels.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.HotelEnvironment;
import com.velralio.unitgroup.util.ToolImage;

import java.util.List;

public class HotelsPhotoAdapter extends BaseAdapter {

	/**
	 * Held as given, not copied; getCount guards against null.
	 */
	private List<HotelEnvironment> list;
	private Activity activity;
	private ImageLoader imageLoader;

	public HotelsPhotoAdapter(Activity activity, List<HotelEnvironment> list) {
		this.list = list;
		this.activity = activity;
		imageLoader = ToolImage.initImageLoader(activity);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewholder;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.item_product_comment_gv, null);
			viewholder = new ViewHolder();

			viewholder.iv = (ImageView) v
					.findViewById(R.id.item_product_comment_gv_iv);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}

		// Screen metrics are read on every bind.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i("test", "尺寸==" + dm.widthPixels);
		// For a screen 1080 pixels wide the cell height is 1080 / 2 - 20 = 520 pixels.
		int height = dm.widthPixels / 2 - 20;
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Set on every bind, so recycled cells get the same height.
		viewholder.iv.setLayoutParams(rllp);

		imageLoader.displayImage(list.get(position).getImage(), viewholder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_big,
						R.drawable.ic_default_big, R.drawable.ic_default_big));

		return v;
	}

	public class ViewHolder {
		public ImageView iv;
	}

}
