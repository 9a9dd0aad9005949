/*
 * Shows a list of image URLs in an ImageCycleView carousel. The URLs come from the launching
 * Intent under "imageUrlList". onCreate loads the layout and an ImageLoader, then initAdv hands
 * the URLs and the listener to the view. The view calls back displayImage for each image, which
 * loads it through the ImageLoader with a fade and a default placeholder. Tapping an image does
 * nothing.
 */
package com.velralio.unitgroup.products.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.view.ImageCycleView;

import java.util.ArrayList;

public class AdvPhotoActivity extends Activity {
	private ImageCycleView imageCycleView;
	private ArrayList<String> advImageUrl;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_adv_photo);
		imageLoader = ToolImage.initImageLoader(this);
		
		advImageUrl = new ArrayList<String>();
		// The caller must put an ArrayList of URL strings under "imageUrlList"; this list replaces
		// the empty one created above.
		advImageUrl = (ArrayList<String>) getIntent().getExtras().get("imageUrlList");
		
		initAdv();
	}
	
	private void initAdv(){
		imageCycleView = (ImageCycleView) findViewById(R.id.adv_cycle_view);
		
		/** 设置图片轮播 */
		imageCycleView.setImageResources(advImageUrl,advCycleViewListener);
		imageCycleView.setAutoPlay(false);
	}
	
	/** 轮播控件的监听事件 */
	private ImageCycleView.ImageCycleViewListener advCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			//无任何点击操作
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// The same default drawable is passed for all three image slots of the fade options.
			imageLoader.displayImage(imageURL, imageView,
					ToolImage.getFadeOptions(R.drawable.ic_default_big, R.drawable.ic_default_big, R.drawable.ic_default_big));// 显示网络图片
		}
	};
}
