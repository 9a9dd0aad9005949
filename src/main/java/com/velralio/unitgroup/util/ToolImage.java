/*
 * Configures the Universal Image Loader singleton and builds display options that show
 * placeholders, cache in memory and on disk, and fade images in over 300 ms.
 */
package com.velralio.unitgroup.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ToolImage {

	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first call configures it. Later
		// calls return it unchanged, whatever context they pass.
		if (!imageLoader.isInited()) {
			// The application context is used so the loader does not keep a reference to the
			// calling activity.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
}
