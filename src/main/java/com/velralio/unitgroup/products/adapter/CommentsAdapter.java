/*
 * Binds a list of Comments to list rows, each showing the user's avatar, name, time, text, an
 * optional reply, a star rating and a grid of pictures. Data comes in through notifyDataChanged
 * from the IDataAdapter interface, which either replaces or extends the list and then asks the
 * list view to redraw. getCount and getView read that same list, so a row only changes after such
 * a notify.
 */
package com.velralio.unitgroup.products.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Comments;
import com.velralio.unitgroup.entity.PhotoUrl;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.view.MyGridView;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter implements IDataAdapter<List<Comments>>{
	private Activity activity;
	/**
	 * Starts empty so the one-argument constructor can take pages through notifyDataChanged
	 * without a null check.
	 */
	private List<Comments> list = new ArrayList<Comments>();
	private ImageLoader imageLoader;
	private ArrayList<PhotoUrl> imageList;
	private String type;

	public CommentsAdapter(Activity activity) {
		super();
		this.activity = activity;
	}
	
	public CommentsAdapter(Activity activity, List<Comments> commentsList, String type) {
		super();
		// The caller's list object is kept, not copied, so later clears and appends in
		// notifyDataChanged also change the caller's list.
		this.list = commentsList;
		this.activity = activity;
		this.type = type;
	}
	@Override
	public int getCount() {
		// A null list from the three-argument constructor counts as zero rows, so getView is never
		// asked for a position.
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
		ViewHolder viewholder;
		View view = convertView;
		
		// Rows are inflated only when there is no recycled view; the ViewHolder stored as the tag
		// lets recycled rows skip the findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_product_comment, null);
			viewholder = new ViewHolder();
			viewholder.rl = (RelativeLayout) view.findViewById(R.id.comment_rl);
			viewholder.head_iv = (ImageView) view.findViewById(R.id.comment_head_iv);
			viewholder.stars_rb = (RatingBar) view.findViewById(R.id.comment_stars_rb);
			viewholder.user_tv = (TextView) view.findViewById(R.id.comment_user_tv);
			viewholder.date_tv = (TextView) view.findViewById(R.id.comment_date_tv);
			viewholder.content_tv = (TextView) view.findViewById(R.id.comment_content_tv);
			viewholder.reply_tv = (TextView) view.findViewById(R.id.comment_content_reply_tv);
			viewholder.gv = (MyGridView) view.findViewById(R.id.comment_gv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		
		// 初始化imageLoader
		imageLoader = ToolImage.initImageLoader(activity);
		
		// Fetched once and used for every text field below.
		Comments goodComments = list.get(position);
		
		// 头像
		imageLoader.displayImage(list.get(position).getUserphoto(),
				viewholder.head_iv, 
				ToolImage.getFadeOptions(
						R.drawable.ic_default_small, 
						R.drawable.ic_default_small, 
						R.drawable.ic_default_small));
		
		viewholder.user_tv.setText(goodComments.getUsername());
		viewholder.date_tv.setText(goodComments.getCommenttime());
		viewholder.content_tv.setText(goodComments.getCommentcontent());
		
		// 回复
		if (goodComments.getCommentreply() != null
				&& !goodComments.getCommentreply().equals("")
				&& goodComments.getCommentreply().length() != 0) {
			// The reply line is shown only when the reply is non-null and non-empty, with the
			// "回复：" prefix added.
			viewholder.reply_tv.setVisibility(View.VISIBLE);
			viewholder.reply_tv.setText("回复："
					+ goodComments.getCommentreply());
		} else {
			// Must be reset explicitly, because a recycled row may still show the reply of the
			// comment it held before.
			viewholder.reply_tv.setVisibility(View.GONE);
		}
		
		// Example: a commentrank of 4 fills four stars.
		viewholder.stars_rb.setRating(goodComments.getCommentrank());
		// 显示九宫格布局
		viewholder.gv.setAdapter(new CommentsGVAdapter(activity, list.get(position).getCommentpic()));	
		

		// The same view is returned whether it was new or recycled, with every field rebound
		// above.
		return view;
	}

	@Override
	public void notifyDataChanged(List<Comments> dataList, boolean isRefresh) {
		// A refresh replaces the data; otherwise the page is appended, e.g. 10 rows plus a page of
		// 10 gives 20.
		if (isRefresh) {
			this.list.clear();
		}
		this.list.addAll(dataList);
		// Makes the list view call getCount and getView again so the new rows appear.
		this.notifyDataSetChanged();		
	}

	@Override
	public List<Comments> getData() {
		// Returns the live list, so a caller's edits change what the adapter shows.
		return this.list;
	}
	
	/**
	 * Caches the row's child views in the row's tag so each view is looked up only once.
	 */
	public class ViewHolder {
		private MyGridView gv;
		private RelativeLayout rl;
		public ImageView head_iv;
		public RatingBar stars_rb;
		public TextView user_tv;
		public TextView date_tv;
		public TextView content_tv;
		public TextView reply_tv;		
	}
}
