/*
 * Shows one row per ordered good, where the user gives a star rating, a text comment and up to
 * three photos. Ratings, text and photos are kept per row in arrays and a map, and are also
 * written into the row's Good, which is what the rows display and what getList hands back. Tapping
 * a photo slot records the slot and row, then shows a popup whose buttons start capture through
 * the activity's shared mPhotoUtils. The cropped image comes back through onCaptureImage2, which
 * stores it under the recorded slot and row, rebuilds every good's rating, text, bitmap and file
 * lists, and redraws. The goods list is a static field that each constructor call replaces.
 */
package com.velralio.unitgroup.mine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.mine.activity.OrderManyActivity;
import com.velralio.unitgroup.util.ToolImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderManyAdapter extends BaseAdapter implements OrderManyActivity.CaptureImageAction2{
	private Activity activity;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call; getList
	 * returns this same list.
	 */
	public static List<Good> list = new ArrayList<Good>();//资源数据
	private ImageLoader imageLoader;
	/**
	 * Index is the row position, sized to the list length at construction; a row that was never
	 * rated holds 0.
	 */
	private int[] star;
	private String[] content;
	/**
	 * First index is the photo slot 0 to 2 (num), second the row (select); for example, file[1][4]
	 * is the second photo of the fifth row.
	 */
	private File[][] file;//文件
	private Bitmap[][] bitmap;//裁剪好的图片
	public class ViewHolder {
		public ImageView iv;
		public TextView name_tv;
		public RatingBar star_rb;
		public TextView comment_et;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
	}
	//popwindow
	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancel;
	private TextView pop_take;
	private TextView pop_photos;
	/**
	 * select and num hold the row and slot of the last tapped photo view; onCaptureImage2 reads
	 * both, so a tap must come before each capture result.
	 */
	private int select;//选择上传的条目
	private int num=0;
	/**
	 * -1 means no rating bar has been touched, so no rating change is recorded until a touch-down
	 * sets a row.
	 */
	private int starIndex=-1;
	private int contentIndex=-1;
	/**
	 * Row position to latest comment text, written by the comment watcher and read back for every
	 * row in onCaptureImage2.
	 */
	HashMap<Integer,String> hashMap = new HashMap<Integer,String>();
	/**
	 * The per-row arrays take their sizes from this list, so their indexes line up with adapter
	 * positions.
	 */
	public OrderManyAdapter(Activity activity, List<Good> list) {
		this.activity = activity;
		OrderManyAdapter.list = list;
		imageLoader = ToolImage.initImageLoader(activity);
		star = new int[list.size()];
		content = new String[list.size()];
		file = new File[3][list.size()];
		bitmap = new Bitmap[3][list.size()];
		
		//popwindow
		initPops();
	}
	/**
	 * Inflated once and shared by all rows. Cancel only dismisses, while the two capture buttons
	 * dismiss and then start the activity's photo flow, whose result later reaches
	 * onCaptureImage2.
	 */
	private void initPops() {
		mPopView = LayoutInflater.from(activity).inflate(R.layout.layout_user_pop_photo, null);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		pop_cancel = (TextView) mPopView.findViewById(R.id.photo_pop_cancel);
		pop_take = (TextView) mPopView.findViewById(R.id.photo_pop_take);
		pop_photos = (TextView) mPopView.findViewById(R.id.photo_pop_photos);
		
		pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		pop_take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				OrderManyActivity.mPhotoUtils.takePhoto();
			}
		}); 
		
		pop_photos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				OrderManyActivity.mPhotoUtils.selectPhoto();
			}
		}); 
	}
	@Override
	public int getCount() {
		// A null list gives an empty adapter.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled row views keep their holder in the tag, so the view lookups run only when a row
		// is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_order_many, null);
			holder = new ViewHolder();

			holder.iv = (ImageView) convertView.findViewById(R.id.item_mine_order_many_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.item_mine_order_many_name_tv);
			holder.star_rb = (RatingBar) convertView.findViewById(R.id.item_mine_order_many_stars_rb);
			holder.comment_et = (TextView) convertView.findViewById(R.id.item_mine_order_many_comment_et);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.item_mine_order_many_comment_iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.item_mine_order_many_comment_iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.item_mine_order_many_comment_iv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are set on every bind, and before setText below, so listeners on a recycled view
		// read the row now shown; the watcher that fires on setText then files the text under this
		// row.
		holder.star_rb.setTag(position);
		holder.comment_et.setTag(position);
		final Good good = list.get(position);
		imageLoader.displayImage(good.getGoodpic(), holder.iv, ToolImage.getFadeOptions(R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
		holder.name_tv.setText(good.getGoodname());
		holder.comment_et.setText(good.getContent());
		holder.star_rb.setRating(good.getStar());
		
		// With n bitmaps, the first n slots show them and slot n+1 shows the add icon. For
		// example, 2 bitmaps fill iv1 and iv2 and put the add icon on iv3, and 3 bitmaps leave no
		// add slot. With none, only iv1 shows, with the camera icon.
		if (good.getBmp() != null && good.getBmp().size() !=0) {
			if(good.getBmp().size() ==1){
				holder.iv1.setImageBitmap(good.getBmp().get(0));
				holder.iv1.setBackgroundResource(R.drawable.gray_round_rect_photo);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv2.setImageBitmap(null);
				holder.iv2.setBackgroundResource(R.drawable.ic_photo_add);
				holder.iv3.setVisibility(View.GONE);
			}else if(good.getBmp().size()==2){
				holder.iv1.setImageBitmap(good.getBmp().get(0));
				holder.iv1.setBackgroundResource(R.drawable.gray_round_rect_photo);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv2.setImageBitmap(good.getBmp().get(1));
				holder.iv2.setBackgroundResource(R.drawable.gray_round_rect_photo);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv3.setImageBitmap(null);
				holder.iv3.setBackgroundResource(R.drawable.ic_photo_add);
			}else if(good.getBmp().size()==3){
				holder.iv1.setImageBitmap(good.getBmp().get(0));
				holder.iv1.setBackgroundResource(R.drawable.gray_round_rect_photo);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv2.setImageBitmap(good.getBmp().get(1));
				holder.iv2.setBackgroundResource(R.drawable.gray_round_rect_photo);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv3.setImageBitmap(good.getBmp().get(2));
				holder.iv3.setBackgroundResource(R.drawable.gray_round_rect_photo);
			}
		}else {
			holder.iv1.setImageBitmap(null);
			holder.iv1.setBackgroundResource(R.drawable.ic_photo);
			holder.iv2.setVisibility(View.GONE);
			holder.iv3.setVisibility(View.GONE);
		}
		// Final copy so the anonymous watcher can read the holder's comment view.
		final ViewHolder holder1 = holder;
		holder.star_rb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch-down records which row the user is rating. Ratings set by setRating while
				// binding another row then do not match starIndex and are ignored.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					starIndex  = (Integer) v.getTag();
				}
				return false;
			}
		});
		holder.star_rb.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(starIndex == position){
					
					// Each rating of the row replaces the last one, in the row's good too, which
					// rebinding shows and submitting reads.
					star[position] = (int) rating;
					list.get(position).setStar(star[position]);
					Log.i("test", position+"--分数=="+star[position]);
				}
			}
		});
		// A watcher is added on each bind, so a recycled view gathers several. Each reads the
		// view's current tag, so all of them write to the row now bound.
		holder.comment_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The row's text, empty too, is kept in the map and the row's good.
				if(s!=null){
					int position = (Integer) holder1.comment_et.getTag();
					hashMap.put(position, s.toString());
					list.get(position).setContent(s.toString());
				}
			}
		});
		
		// Each slot tap records its slot (0, 1 or 2) and the row before showing the popup, so the
		// returned image lands in that cell.
		holder.iv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				num = 0;
				select = position;
    			popShowAtLocation();
			}
		});
		holder.iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				num = 1;
				select = position;
    			popShowAtLocation();
			}
		});
		holder.iv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				num = 2;
				select = position;
    			popShowAtLocation();
			}
		});
		
		return convertView;
	}

	/**
	 * Shows the shared popup at the bottom of the screen over a translucent dark backdrop, with
	 * outside touches enabled.
	 */
	public void popShowAtLocation() {
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
		mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.pop_anim);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(mPopView);
	}
	
	/**
	 * A null bitmap is ignored. Otherwise the image and the current crop file go into slot num of
	 * row select. For example, select=3 and num=1 fills bitmap[1][3], and row 3 then lists its
	 * slot-0 image followed by this one.
	 */
	@Override
	public void onCaptureImage2(Bitmap bmp) {
		if (bmp != null) {
			file[num][select]=OrderManyActivity.mPhotoUtils.cropFile;
			bitmap[num][select] = bmp;
			
			for(int i=0;i<list.size();i++){
				Log.i("test", "star="+star[i]+"--content="+content[i]);
				// The rating and text of every row are overwritten from the arrays. A row never
				// rated gets 0, and a row whose watcher never fired gets a null text from the map.
				list.get(i).setStar(star[i]);
				list.get(i).setContent(hashMap.get(i));
				List<Bitmap> bmpList = new ArrayList<Bitmap>();
				List<File> fileList = new ArrayList<File>();
				
				// Empty slots are skipped, so the bitmap and file lists stay parallel and in slot
				// order.
				for(int j=0;j<3;j++){
					Log.i("test", "bitmap="+bitmap[j][i]);
					if(bitmap[j][i]!=null){
						bmpList.add(bitmap[j][i]);
						fileList.add(file[j][i]);
					}
				}
				list.get(i).setBmp(bmpList);
				list.get(i).setFile(fileList);
			}
			// Rebinding redraws every row from the rebuilt goods, showing the new image and the
			// next add slot.
			notifyDataSetChanged();
		}
	}

	public List<Good> getList() {
		return list;
	}
	
}
