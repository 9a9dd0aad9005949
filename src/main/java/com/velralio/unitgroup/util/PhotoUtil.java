/*
 * Lets the user take a camera photo or pick one from the gallery, sends either image to the system
 * crop screen for a square 200x200 result, then saves that bitmap as a JPEG and hands it to the
 * CaptureImageAction callback. takePhoto and selectPhoto start the first step, and the crop is
 * started from onActivityResult, so the host Activity or Fragment must forward its results to
 * onActivityResult here. The three request codes tell the steps apart. nowDate ties the camera
 * launch to its result, because the photo's file path is rebuilt from it.
 */
package com.velralio.unitgroup.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PhotoUtil{
	/**
	 * MIME filter used both for the gallery pick and as the data type passed to the crop screen.
	 */
	static final String PHOTO_TYPE = "image/*";//相册的类型  
	/**
	 * The three codes have distinct values so onActivityResult can tell the results apart:
	 * PHOTO_ZOOM marks the gallery pick, IMAGE_RESULT the finished crop and PHOTO_GRAPH the
	 * camera.
	 */
	private static final int PHOTO_ZOOM = 64; // 从相册选取  
	private static final int IMAGE_RESULT = 128;// 结果  
	private static final int PHOTO_GRAPH = 256;// 拍照  
	private Bitmap bmp;
	public File cropFile;
	private Date date = new Date();
	/**
	 * Millisecond timestamp naming the pending camera file; takePhoto sets it and onActivityResult
	 * rebuilds the same path from it, so both calls must go through the same instance.
	 */
	private String nowDate;
	private Activity activity;
	private Fragment fragment;
	private CaptureImageAction captureImageAction;
	/**
	 * When fragment is non-null every intent is started from it, otherwise from activity; the
	 * result returns to whichever one started it.
	 */
	public PhotoUtil(Activity activity, CaptureImageAction captureImageAction, Fragment fragment) {
		this.activity = activity;
		this.captureImageAction = captureImageAction;
		this.fragment = fragment;
	}
	public Bitmap getBitmap(){
		return bmp;
	}
	public void takePhoto() {
		// The folder is created before the camera starts so the capture app has somewhere to write
		// the file.
		File dir = new File(Environment.getExternalStorageDirectory(), "/UnitGroup/Temp/Img/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		nowDate = String.valueOf(System.currentTimeMillis());
		Log.i("test", "nowDate==" + nowDate);
		// With EXTRA_OUTPUT the camera writes the full image to this file, and onActivityResult
		// later reads it back from the same path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/UnitGroup/Temp/Img/" + nowDate + ".jpg")));
		if(fragment != null){
			fragment.startActivityForResult(intent, PhotoUtil.PHOTO_GRAPH);
		}else{
			activity.startActivityForResult(intent, PhotoUtil.PHOTO_GRAPH);
	}
	}
	public void selectPhoto() {
		Log.i("test", "进入相册：-----");
		// Picks from the shared external image store; the chosen Uri comes back under PHOTO_ZOOM.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE);
		if(fragment != null){
			fragment.startActivityForResult(intent, PhotoUtil.PHOTO_ZOOM);
		}else{
			activity.startActivityForResult(intent, PhotoUtil.PHOTO_ZOOM);
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is handled before the null-data check because it only needs the file
		// built from nowDate, not the returned Intent.
		if (requestCode == PhotoUtil.PHOTO_GRAPH && resultCode == Activity.RESULT_OK) {
			File _file = new File(Environment.getExternalStorageDirectory() + "/UnitGroup/Temp/Img/" + nowDate + ".jpg");
			startPhotoZoom(Uri.fromFile(_file));
		}
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case PhotoUtil.IMAGE_RESULT:
			Log.i("test", "进入相册取照片截完图的bitmap：-----");
			// Because the crop was started with return-data true, the cropped bitmap arrives in
			// the extras under "data".
			bmp = data.getExtras().getParcelable("data");
			if (bmp != null) {
				File dir = new File(Environment.getExternalStorageDirectory(), "/UnitGroup/Temp/CropImg");
				if (!dir.exists()) {
					dir.mkdirs();
					Log.i("test", "创建图片临时存放文件夹成功！-----");
				}
				// The millisecond timestamp gives every saved crop its own name; the public
				// cropFile points at the latest one.
				cropFile = new File(Environment.getExternalStorageDirectory() + "/UnitGroup/Temp/CropImg/" + System.currentTimeMillis() + ".jpg");
				Log.e("test", "图片名称-----"+cropFile);
				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(cropFile.getPath()));
					// Quality 100 is the highest JPEG setting.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 把数据写入文件
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The callback still gets the bitmap if writing the file failed, since the catch
				// only prints the stack trace.
				if(captureImageAction != null){
					captureImageAction.onCaptureImage(bmp);
				}
			}	
			break;

		case PhotoUtil.PHOTO_ZOOM:
			Log.i("test", "进入相册取照片：-----");
			Uri uri = data.getData();
			Log.i("test", "进入相册取照片截图：-----" + uri);
			startPhotoZoom(uri);
			break;
		}
	}

	/**
	 * Asks the crop screen for a 1:1 region scaled to 200x200 pixels and returned inline, and
	 * delivers the result under IMAGE_RESULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		Log.i("test", "进入相册取照片截完图：-----");
		if(fragment != null){
			fragment.startActivityForResult(intent, PhotoUtil.IMAGE_RESULT);
		}else{
			activity.startActivityForResult(intent, PhotoUtil.IMAGE_RESULT);
		}
	}
	/**
	 * Implemented by the caller to receive the cropped bitmap once the crop step completes.
	 */
	public interface CaptureImageAction{
		void onCaptureImage(Bitmap bitmap);
	}
}
