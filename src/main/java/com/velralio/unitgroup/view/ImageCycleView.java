/*
 * Pages through images in a ViewPager and advances automatically on a Handler timer.
 * setImageResources installs a fresh adapter whose ImageView pages are filled and clicked through
 * ImageCycleViewListener, then schedules cycleTask. cycleTask reschedules itself after each step
 * while there is more than one image. startImageCycle and pushImageCycle both remove any pending
 * run first, so repeated calls never stack timers.
 */
package com.velralio.unitgroup.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播
 */
public class ImageCycleView extends FrameLayout {

	private ViewPager viewPager;
	private List<String> imageUrlList = new ArrayList<String>();
	private ImageCycleViewListener listener;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private long interval = 5000;
	private boolean autoPlay = true;
	/**
	 * The handler is bound to the looper of the thread that builds the view, so cycleTask runs
	 * there.
	 */
	private Handler handler = new Handler();

	private Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			if (imageUrlList.size() > 1) {
				// Wraps from the last page to the first: with 3 images on page 2, (2 + 1) % 3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrlList.size());
				handler.postDelayed(this, interval);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setBroadcastTimeIntevel(long interval) {
		this.interval = interval;
		// Restarts the timer so the new interval applies from now.
		startImageCycle();
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		if (autoPlay) {
			startImageCycle();
		} else {
			pushImageCycle();
		}
	}

	public void setImageResources(List<String> imageUrlList, ImageCycleViewListener listener) {
		// A null list becomes an empty one, which shows no pages and keeps the timer off.
		this.imageUrlList = imageUrlList != null ? imageUrlList : new ArrayList<String>();
		this.listener = listener;
		viewPager.setAdapter(new CycleAdapter());
		startImageCycle();
	}

	/**
	 * 开始轮播
	 */
	public void startImageCycle() {
		handler.removeCallbacks(cycleTask);
		if (autoPlay && imageUrlList.size() > 1) {
			handler.postDelayed(cycleTask, interval);
		}
	}

	/**
	 * 暂停轮播
	 */
	public void pushImageCycle() {
		handler.removeCallbacks(cycleTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer once the view leaves the window. Attaching it again does not restart the
		// timer unless startImageCycle is called.
		pushImageCycle();
	}

	private class CycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			// scaleType is read when a page is created, so setImageScaleType affects only pages
			// created afterwards.
			imageView.setScaleType(scaleType);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			listener.displayImage(imageUrlList.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
