/*
 * Crops a bitmap to its centered square and masks that square to a circle, returning a new
 * ARGB_8888 bitmap whose corners are transparent.
 */
package com.velralio.unitgroup.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageUtil {

	/**
	 * 转为圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int d = Math.min(width, height);
		// The square's side is the shorter edge, centered on the longer one: a 200x100 bitmap
		// gives d = 100, left = 50 and top = 0, so source columns 50 to 150 are used.
		int left = (width - d) / 2;
		int top = (height - d) / 2;
		Bitmap output = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + d, top + d), new Rect(0, 0, d, d), paint);
		return output;
	}
}
