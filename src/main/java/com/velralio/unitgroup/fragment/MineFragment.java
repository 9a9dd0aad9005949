/*
 * Shows the user's profile screen: avatar, nickname, balances, points, sign-in total and
 * pending-order counts. Taps on each row open other screens, or the login screen when no user is
 * logged in. onCreateView inflates the layout once and keeps it. onResume then redraws the profile
 * with checkUser, asks UserUtil for fresh user info and fetches the order counts. Network work
 * starts on short-lived worker threads: the avatar is read from a plain URL stream, sign-in and
 * order counts go through the shared Volley queue tagged with this fragment, and the avatar upload
 * is an AsyncHttpClient post. The progress dialog, the user field and the UserUtil instance are
 * shared by all these paths.
 */
package com.velralio.unitgroup.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entity.HeadUrl;
import com.velralio.unitgroup.entity.OrderCount;
import com.velralio.unitgroup.entity.User;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.home.activity.IntegralExchangeActivity;
import com.velralio.unitgroup.mine.activity.AddressManageActivity;
import com.velralio.unitgroup.mine.activity.MyFavoritesActivity;
import com.velralio.unitgroup.mine.activity.MyMoneyActivity;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.mine.activity.UnOrderActivity;
import com.velralio.unitgroup.mine.activity.UserInfoActivity;
import com.velralio.unitgroup.util.ImageUtil;
import com.velralio.unitgroup.util.PhotoUtil;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.CustomDialog;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener, PhotoUtil.CaptureImageAction {

	private View rootView;

	private TextView rightTv;

	// 用户栏
	private RelativeLayout userRl;
	private ImageView headIv;
	private LinearLayout userInfoRl;
	private TextView nameTv;
	private TextView moneyTv;
	private TextView redPackageTv;
	private TextView integerTv;
	private TextView signSumTv;

	// 订单栏
	private TextView payTv;
	private TextView receiveTv;
	private TextView commentTv;

	// 二栏
	private LinearLayout infoLl;
	private LinearLayout collectionLl;
	private LinearLayout signLl;
	private RelativeLayout integralExRl;
	private RelativeLayout redPackageRl;

	// 三栏
	private RelativeLayout orderRl;
	private RelativeLayout payRl;
	private RelativeLayout receiveRl;
	private RelativeLayout commentRl;
	private RelativeLayout integralRl;
	private RelativeLayout addressRl;
	private RelativeLayout shareRl;

	// 四栏
	private Button outBtn;

	/**
	 * In-memory copy of the user read from UserUtil. checkUser replaces it and the upload path
	 * edits its photo URL, so each request uses whatever it held last.
	 */
	private User user;

	/**
	 * Handles camera and gallery selection. The fragment is passed in twice, both as the host and
	 * as the CaptureImageAction whose onCaptureImage receives the chosen image.
	 */
	private PhotoUtil photoUtil;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancel;
	private TextView pop_take;
	private TextView pop_photos;

	/**
	 * Kept in a field so the confirm listener created along with it can dismiss the same dialog.
	 */
	private CustomDialog dialog;

	/**
	 * Created once in onCreateView. The login checks in onClick, checkUser and onResume all go
	 * through this instance.
	 */
	private UserUtil u;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("test", "MineFragment----onCreateView");
		// A kept rootView means the helpers, popup and listeners already exist, so the view only
		// needs detaching from its old parent before it is returned again.
		if (rootView != null) {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Runs on first creation only. The helpers are built before initViews, initPops and
			// setOnClicks, because the popup and click listeners set up there use photoUtil,
			// progress and the views that initViews looks up.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);

			progress = new MyProgressDialog(getActivity());
			photoUtil = new PhotoUtil(getActivity(), this, this);
			toastUtil = new ToastUtil(getActivity());

			u = new UserUtil(getActivity());
			user = u.getUser();

			initViews();
			initPops();
			setOnClicks();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every Volley request tagged with this fragment, which covers the sign-in and
		// order-count requests queued by userSign and initOrderCount.
		VolleyUtil.getQueue(getActivity()).cancelAll(this);
	}

	/**
	 * Redraws the profile from the stored user only when UserUtil reports a login. On the
	 * logged-out path it changes nothing, so resetting the views is left to the sign-out dialog.
	 */
	private void checkUser() {

		if (u.checkUser()) {
			user = u.getUser();

			// When logged in, the avatar is pinned to the top centre of its row and the info block
			// below it is shown. Sign-out moves the avatar back to the centre of the parent.
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			headIv.setLayoutParams(rllp);
			userInfoRl.setVisibility(View.VISIBLE);
			// Starts the avatar download before the text fields are filled. The image is set later
			// on the UI thread, once the download thread finishes.
			getUserHeadImage();
			nameTv.setText(user.getNickname());
			moneyTv.setText("账户余额：" + user.getBalance() + "元");
			redPackageTv.setText("红包余额：" + user.getGrab() + "元");
			integerTv.setText("积分：" + user.getUserpoint());
			signSumTv.setText("总签到：" + user.getSigncount() + "天");

		}
	}

	private void getUserHeadImage() {

		// Decoding from a URL stream blocks, so it runs on its own thread and hands the bitmap
		// back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				try {
					// Any exception here, such as a bad URL or a network error, is caught below
					// and only printed, which leaves the previous avatar in place.
					final Bitmap mbmp = BitmapFactory.decodeStream(new URL(user.getUserphoto()).openStream());

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							headIv.setImageBitmap(ImageUtil.toRoundBitmap(mbmp));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Quitting before loop() makes loop() return once the queue is empty, so the
				// thread ends right after the download attempt.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initViews() {
		rightTv = (TextView) rootView.findViewById(R.id.tv_titlebar_right);

		// 用户栏
		userRl = (RelativeLayout) rootView.findViewById(R.id.mine_user_rl);
		headIv = (ImageView) rootView.findViewById(R.id.mine_iv);
		userInfoRl = (LinearLayout) rootView.findViewById(R.id.mine_user_info_rl);
		nameTv = (TextView) rootView.findViewById(R.id.mine_name_tv);
		moneyTv = (TextView) rootView.findViewById(R.id.mine_money_tv);
		redPackageTv = (TextView) rootView.findViewById(R.id.mine_redpackage_tv);
		integerTv = (TextView) rootView.findViewById(R.id.mine_integer_tv);
		signSumTv = (TextView) rootView.findViewById(R.id.mine_sign_sum_tv);

		// 订单栏
		payTv = (TextView) rootView.findViewById(R.id.mine_pay_tv);
		receiveTv = (TextView) rootView.findViewById(R.id.mine_receive_tv);
		commentTv = (TextView) rootView.findViewById(R.id.mine_comment_tv);

		// 二栏
		infoLl = (LinearLayout) rootView.findViewById(R.id.mine_information_ll);
		collectionLl = (LinearLayout) rootView.findViewById(R.id.mine_collection_ll);
		signLl = (LinearLayout) rootView.findViewById(R.id.mine_sign_ll);
		integralExRl = (RelativeLayout) rootView.findViewById(R.id.mine_integral_exchange_rl);
		redPackageRl = (RelativeLayout) rootView.findViewById(R.id.mine_red_package_rl);

		// 三栏
		orderRl = (RelativeLayout) rootView.findViewById(R.id.mine_order_rl);
		payRl = (RelativeLayout) rootView.findViewById(R.id.mine_pay_rl);
		receiveRl = (RelativeLayout) rootView.findViewById(R.id.mine_receive_rl);
		commentRl = (RelativeLayout) rootView.findViewById(R.id.mine_comment_rl);
		integralRl = (RelativeLayout) rootView.findViewById(R.id.mine_integral_rl);
		addressRl = (RelativeLayout) rootView.findViewById(R.id.mine_address_rl);
		shareRl = (RelativeLayout) rootView.findViewById(R.id.mine_share_rl);

		// 四栏
		outBtn = (Button) rootView.findViewById(R.id.mine_signout_btn);
	}

	private void initPops() {

		// The popup is built once and reused for every avatar tap. The final true argument makes
		// it focusable.
		mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_pop_photo, null);
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_cancel = (TextView) mPopView.findViewById(R.id.photo_pop_cancel);
		pop_take = (TextView) mPopView.findViewById(R.id.photo_pop_take);
		pop_photos = (TextView) mPopView.findViewById(R.id.photo_pop_photos);
		pop_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// Each choice dismisses the popup first and then starts the camera or gallery flow in
		// photoUtil.
		pop_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photoUtil.takePhoto();
			}
		});
		pop_photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photoUtil.selectPhoto();
			}
		});
	}

	/**
	 * All rows share this fragment as their listener, and onClick tells them apart by view id.
	 */
	private void setOnClicks() {

		rightTv.setOnClickListener(this);

		userRl.setOnClickListener(this);
		moneyTv.setOnClickListener(this);

		infoLl.setOnClickListener(this);
		collectionLl.setOnClickListener(this);
		signLl.setOnClickListener(this);
		integralExRl.setOnClickListener(this);
		redPackageRl.setOnClickListener(this);

		orderRl.setOnClickListener(this);
		payRl.setOnClickListener(this);
		receiveRl.setOnClickListener(this);
		commentRl.setOnClickListener(this);
		integralRl.setOnClickListener(this);
		addressRl.setOnClickListener(this);
		shareRl.setOnClickListener(this);

		outBtn.setOnClickListener(this);
	}

	/**
	 * Most cases check the login through UserUtil first and open LoginActivity when it fails. The
	 * balance line, points exchange, both share rows and sign-out skip that check.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// When logged in, this case does nothing further; only the logged-out path leads anywhere.
		case R.id.tv_titlebar_right: // 设置

			if (!u.checkUser()) {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}

			break;

		case R.id.mine_user_rl: // 用户头像部分 头像

			if (u.checkUser()) { // 更改头像

				// A background drawable is set before the popup is shown. The animation,
				// outside-touch and focus settings that follow are applied afterwards by update().
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
				mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
				mPopupWindow.setAnimationStyle(R.style.pop_anim);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setFocusable(true);
				mPopupWindow.update();
				mPopupWindow.showAsDropDown(mPopView);

			} else { // 登录
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}

			break;

		case R.id.mine_information_ll: // 二栏 我的信息
			if (u.checkUser()) {
				intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_money_tv: // 余额明细
			startActivity(new Intent(getActivity(), MyMoneyActivity.class));
			break;

		case R.id.mine_collection_ll: // 二栏 关注的商品
			if (u.checkUser()) {
				intent = new Intent(getActivity(), MyFavoritesActivity.class);
				intent.putExtra("title", "关注的商品");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_sign_ll: // 二栏 签到
			if (u.checkUser()) {
				// postSign shows the progress dialog and queues the sign-in request from a worker
				// thread.
				postSign();
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_integral_exchange_rl: // 三栏 积分兑换
			Intent intent2 = new Intent(getActivity(), IntegralExchangeActivity.class);
			startActivity(intent2);
			break;

		case R.id.mine_red_package_rl: // 三栏 红包

			// 初始化sdk
			ShareSDK.initSDK(getActivity());

			// ShareSDK is initialised on every tap, then a fresh OnekeyShare is filled field by
			// field. show() opens the share picker over the activity.
			OnekeyShare oks = new OnekeyShare();

			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			getString(R.string.app_name);
			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(getString(R.string.app_name));

			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl("http://shop.example/activity/");
			// text是分享文本，所有平台都需要这个字段
			oks.setText("指尖红包等你来抢哦！");
			// imageUrl是图片的网络地址
			oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_12169362_1444699030/96");
			// url仅在微信（包括好友和朋友圈）中使用
			oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");

			// 启动分享GUI
			oks.show(getActivity());

			break;

		case R.id.mine_order_rl: // 三栏 订单
			if (u.checkUser()) {
				intent = new Intent(getActivity(), MyOrderActivity.class);
				intent.putExtra("type", "good");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		// The four pending-order rows all open UnOrderActivity; the "title" extra is the only
		// difference between their intents.
		case R.id.mine_pay_rl: // 三栏 待付款
			if (u.checkUser()) {
				intent = new Intent(getActivity(), UnOrderActivity.class);
				intent.putExtra("title", "待付款");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_receive_rl: // 三栏 待收货
			if (u.checkUser()) {
				intent = new Intent(getActivity(), UnOrderActivity.class);
				intent.putExtra("title", "待收货");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_comment_rl: // 三栏 待评价
			if (u.checkUser()) {
				intent = new Intent(getActivity(), UnOrderActivity.class);
				intent.putExtra("title", "待评价");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_integral_rl: // 三栏 积分订单
			if (u.checkUser()) {
				intent = new Intent(getActivity(), UnOrderActivity.class);
				intent.putExtra("title", "积分订单");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;

		case R.id.mine_address_rl: // 三栏 地址管理
			if (u.checkUser()) {
				intent = new Intent(getActivity(), AddressManageActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		case R.id.mine_share_rl: // 三栏 分享APP
			// 初始化sdk
			ShareSDK.initSDK(getActivity());

			// Same share flow as the red-package row, but with different title link and text. The
			// text also carries the download address that is set as the url.
			OnekeyShare oks2 = new OnekeyShare();
			// 关闭sso授权
			oks2.disableSSOWhenAuthorize();

			getString(R.string.app_name);
			// title标题，微信、QQ和QQ空间等平台使用
			oks2.setTitle(getString(R.string.app_name));
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks2.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// text是分享文本，所有平台都需要这个字段
			oks2.setText("我在用玖酒网APP订购自己喜爱的酒水，20分钟到货。下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine。");
			// imageUrl是图片的网络地址
			oks2.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_12169362_1444699030/96");
			// url仅在微信（包括好友和朋友圈）中使用
			oks2.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks2.setComment("我是测试评论文本");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks2.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks2.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");

			// 启动分享GUI
			oks2.show(getActivity());

			break;

		case R.id.mine_signout_btn: // 四栏 退出登录
			// The confirm listener clears the stored login, then resets the header by hand,
			// because checkUser only ever draws the logged-in state.
			dialog = new CustomDialog(getActivity(), R.style.dialog_style,
					R.layout.layout_custom_dialog, "退出提示", "您确认退出当前账号吗？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserUtil u = new UserUtil(getActivity());
							u.clearUser();

							// Reverses checkUser's layout: the avatar is cleared and centred in
							// its parent, the info block is hidden, and the sign-in total and
							// three order counts are set to 0.
							headIv.setImageBitmap(null);
							RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
							headIv.setLayoutParams(rllp);
							userInfoRl.setVisibility(View.GONE);
							signSumTv.setText("总签到：" + 0 + "天");
							payTv.setText("0");
							receiveTv.setText("0");
							commentTv.setText("0");
							dialog.dismiss();
						}
					});

			dialog.show();

			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to photoUtil; no request code is checked here.
		photoUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCaptureImage(Bitmap bmp) {
		// The bitmap only serves as a presence check. The upload in updateUserHead sends
		// photoUtil.cropFile, not this bitmap.
		if (bmp == null) {
			toastUtil.showToast("请选择照片");
			return;
		}
		postHead();
	}

	/**
	 * AsyncHttpClient delivers callbacks on the looper of the thread that makes the call. So the
	 * worker prepares a looper, posts the request, then blocks in loop() until onFinish quits it.
	 */
	private void postHead() {

		progress.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				updateUserHead();

				Looper.loop();
			}
		}).start();
	}

	private void updateUserHead() {

		// A multipart POST carrying act, userid and the cropped image file as the photo part.
		String url = Constants.MORE_URL + "api/appapi.aspx";
		RequestParams params = new RequestParams();
		params.add("act", "editphoto");
		params.add("userid", user.getUserid() + "");

		// This only logs whether the cropped file exists. A missing file makes params.put throw
		// FileNotFoundException below, which is caught, so the post is still sent without a photo
		// part.
		if (!photoUtil.cropFile.exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}

		try {
			params.put("photo", photoUtil.cropFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("test", content);

				// The body is parsed as Msg<HeadUrl>. On success the new photo URL replaces the
				// one in user, the avatar is reloaded, and UserUtil is asked to refresh the stored
				// profile.
				Gson gson = new Gson();
				Type headType = new TypeToken<Msg<HeadUrl>>() {
				}.getType();
				try {
					Msg<HeadUrl> msg = gson.fromJson(content, headType);
					Log.i("test", msg.getItems()+"--"+msg.getMsg());

					if (msg.isSuccess()) {
						user.setUserphoto(msg.getItems().getUserphoto());
						getUserHeadImage();
						toastUtil.showToast("图片上传成功!");
						u.getUserInfo(user.getUserid(), 1);
					}else {
						toastUtil.showToast(msg.getMsg());
					}

				} catch (Exception e) {
				}
				// This sits after the try block, so a parse error, which is swallowed, still
				// closes the dialog.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				toastUtil.showToast("图片上传失败，请查看网络连接！");
				progress.dismiss();
			}

			// The answer is handled on this worker's looper; once it is, the worker ends.
			@Override
			public void onFinish() {
				Looper.myLooper().quitSafely();
			}
		});
	}

	private void postSign() {
		progress.show();

		// The worker only builds and queues the request in userSign. It then quits its looper, so
		// loop() returns at once and the thread ends without waiting for the answer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				userSign();

				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void userSign() {
		// The user id is appended to the sign-in URL, which then passes through StringUtil.preUrl.
		// The tag set below lets onDestroy cancel the request.
		String url = Constants.USER_SIGN_URL + "&userid=" + user.getUserid();
		Log.i("test", "userSignUrl==" + url);
		JsonObjectRequest jor = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject==" + response);
					// The "success" field is read as a string and parsed with Boolean.valueOf. So
					// "true" in any letter case counts as success, and any other value, for
					// example "1", counts as failure.
					if(Boolean.valueOf(response.getString("success"))){
						// The count shown is the stored signcount plus one before the refreshed
						// profile arrives: a stored 5 displays as "总签到：6天".
						signSumTv.setText("总签到：" + (user.getSigncount() + 1) + "天");
						//刷新本地缓存个人信息
						u.getUserInfo(user.getUserid(), 1);
						//稍后重新读取个人信息
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								checkUser();
							}
						}, 1000);
					}
					// The server's msg is shown whether or not the sign-in succeeded.
					toastUtil.showToast(response.getString("msg"));
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast appears only for a non-null error, but the dialog is closed either
				// way.
				if (error != null) {
					toastUtil.showToast("签到失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		jor.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(jor);
	}

	/**
	 * Same worker pattern as postSign: the thread only queues the Volley request and ends at once.
	 */
	private void getOrderCount() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				initOrderCount();

				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initOrderCount() {

		String url = Constants.USER_ORDER_COUNT_URL + "&userid=" + user.getUserid();
		Log.i("test", "orderCountUrl=="+url);

		JsonObjectRequest jor = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("test", "orderCountJSONObject=="+response);

				Type orderCountType = new TypeToken<Msg<OrderCount>>(){}.getType();
				Gson gson = new Gson();
				// Gson maps the whole response into Msg<OrderCount>. The three counts then fill
				// the pay, receive and comment badges, in that order.
				Msg<OrderCount> msg = gson.fromJson(response.toString(), orderCountType);
				try {
					if (msg.isSuccess()) {
						OrderCount orderCount = msg.getItems();

						payTv.setText(orderCount.getDfkcount() + "");
						receiveTv.setText(orderCount.getDshcount() + "");
						commentTv.setText(orderCount.getDpjcount() + "");
					}
					// The dialog closes whether or not the server reported success. When success
					// is false, the counts already shown stay as they were.
					progress.dismiss();
				} catch (Exception e) {
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					toastUtil.showToast("订单数据获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});

		jor.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(jor);
	}

	@Override
	public void onResume() {
		super.onResume();
		TitleBarStyle.setStyle(getActivity(), View.GONE, "我的指尖", "");
		// The first checkUser draws from the stored user at once. The second runs after
		// getUserInfo has been called. Order counts are fetched only when a user is logged in.
		checkUser();
		if (u.checkUser()) {
			u.getUserInfo(u.getUser().getUserid(), 1);
			checkUser();
			getOrderCount();
		}
	}
}
