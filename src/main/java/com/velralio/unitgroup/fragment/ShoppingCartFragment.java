/*
 * Shows the user's shopping cart, lets them tick goods for checkout or for bulk favouriting and
 * removal, and passes the ticked goods to the order screen. Each onResume forces buy mode through
 * the "edit" preference, clears the list and reloads it from the server from a short-lived worker
 * thread. If the server returns no items, a recommendations strip is shown instead. buySum and
 * editSum recompute the select-all flags and totals after select-all clicks and whenever an intent
 * with action ShoppingAdapter or ShoppingAdapter2 arrives. Checkout first fetches an integer from
 * the server, then packs the ticked goods, their cart ids and the total read back from the price
 * label into the order intent; every Volley request is tagged with the fragment so onDestroy can
 * cancel those still pending.
 */
package com.velralio.unitgroup.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.home.adapter.TimeLimitedBuyAdapter;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.shopping.activity.ShoppingOrderActivity;
import com.velralio.unitgroup.shopping.adapter.ShoppingAdapter;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.SpanBuilderText;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.HorizontalListView;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the footer, title-bar and empty-view controls, and
 * onClick dispatches on view id.
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener
{
	
	/**
	 * Inflated once per onCreateView; initViews looks everything up through it, so it must run
	 * after inflation.
	 */
	private View rootView;
	private ListView lv;
	// 定位控件
	private LinearLayout allBuyLl,editLl;
	private RelativeLayout allEditRl,buyRl;
	private ImageView allBuyIv, allEditIv;
	private TextView buyTv, priceTv, rightTv;
	/**
	 * Copy of the "edit" preference: 0 means buy mode with the checkout footer, 1 means edit mode
	 * with the favourite/delete footer.
	 */
	private int edit_b_e;
	// 变量
	private Boolean stateBuy = true, stateEdit = true;
	/**
	 * Accumulator for buySum, zeroed after each display, so outside that method the current total
	 * exists only in priceTv's text.
	 */
	private double buySum;
	/**
	 * Count of buy-ticked goods, filled and then zeroed inside each buySum call; initShoppingCart
	 * relies on it being 0 to show a count of zero.
	 */
	private int stateBuyAll = 0;
	/**
	 * Count of edit-ticked goods, filled and zeroed inside each editSum call.
	 */
	private int stateEditAll = 0;
	/**
	 * Integer parsed from the msg field of the SHOPPINGCART_YUNFEI_URL response and forwarded to
	 * the order screen as the yunfei extra.
	 */
	private int yunfei;
	// 空购物车
	private HorizontalListView hlv;
	private RelativeLayout emptyRl;
	private Button goBtn;
	private TextView collectTv, deleteTv;
	// 列表
	private ShoppingAdapter sAdapter;
	/**
	 * list backs lv and is replaced with an empty list before every reload because
	 * initShoppingCart appends to it; list2 gathers the buy-ticked goods for the order; likeList
	 * backs the empty-cart strip hlv.
	 */
	private List<Good> list, list2, likeList;
	/**
	 * Comma-joined cart ids of edit-ticked goods, rebuilt from scratch on each favourite or delete
	 * click.
	 */
	private String deleteNum = "";
	/**
	 * Comma-joined cart ids of buy-ticked goods, rebuilt in the checkout response handler.
	 */
	private String buyNum = "";
	// toast工具类
	private ToastUtil toastUtil;
	private UserUtil u;
	private ProgressDialog progress;
	/**
	 * Assigned only in onCreateView, so the list, favourites and recommendation URLs use the id
	 * read at view creation.
	 */
	private int userid;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
			{
		super.onCreate( savedInstanceState );
			}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		Log.i( "test", "ShoppingcartFragment----onCreateView" );
		
		rootView = LayoutInflater.from( getActivity( ) ).inflate(
				R.layout.fragment_shoppingcart, null );
		progress = new MyProgressDialog( getActivity( ) );
		toastUtil = new ToastUtil( getActivity( ) );
		u = new UserUtil( getActivity( ) );
		userid = u.getUser( ).getUserid( );
		
		initViews( );
		
		setOnClicks( );
		
		// 通过广播动态设置购物车底部的合计文字
		IntentFilter filter = new IntentFilter( "ShoppingAdapter" );
		// Both receivers go on the application context, and onDestroyView unregisters exactly
		// these two, so registering and unregistering must stay paired in these two lifecycle
		// methods.
		getActivity( ).getApplicationContext( ).registerReceiver(
				broadcastReceiver, filter );
		
		IntentFilter filter2 = new IntentFilter( "ShoppingAdapter2" );
		getActivity( ).getApplicationContext( ).registerReceiver(
				broadcastReceiver2, filter2 );
		return rootView;
	}
	
	@Override
	public void onDestroyView( )
	{
		super.onDestroyView( );
		// 视图销毁时注销onCreateView中注册的广播
		getActivity( ).getApplicationContext( ).unregisterReceiver(
				broadcastReceiver );
		getActivity( ).getApplicationContext( ).unregisterReceiver(
				broadcastReceiver2 );
	}
	
	@Override
	public void onDestroy( )
	{
		// Every request built here is tagged with this fragment, so cancelAll(this) drops any that
		// have not yet answered and their listeners are not called.
		super.onDestroy( );
		// 取消本页面发出的所有网络请求
		VolleyUtil.getQueue( getActivity( ) ).cancelAll( this );
	}
	
	/**
	 * For intents with action ShoppingAdapter, the int extra edit picks the recount: 0 or absent
	 * runs buySum, any other value runs editSum.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver( )
	{
		@Override
		public void onReceive( Context arg0, Intent intent )
		{
			
			// This local shadows the field of the same name; the field keeps its value.
			int edit_b_e = intent.getIntExtra( "edit", 0 );
			if ( edit_b_e == 0 )
			{
				buySum( );
			}
			else
			{
				editSum( );
			}
			
		}
	};
	
	/**
	 * Intents with action ShoppingAdapter2 always recompute the buy totals, whatever the mode.
	 */
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver( )
	{
		@Override
		public void onReceive( Context arg0, Intent arg1 )
		{
			buySum( );
		}
	};
	
	/**
	 * Sums price times quantity over buy-ticked goods, shows the count on the checkout button and
	 * the total on the price label, and sets stateBuy false only when every good is ticked.
	 * Example: 10.5 x 2 ticked and 3.0 x 1 unticked give 21.0, 去结算(1) and 合计：￥21.0; since 1 < 2,
	 * stateBuy becomes true.
	 */
	public void buySum( )
	{
		for ( int i = 0; i < list.size( ); i++ )
		{
			Good good = list.get( i );
			if ( good.getStateBuy( ) )
			{
				buySum += good.getGoodprice( ) * good.getGoodnumber( );
				stateBuyAll++;
			}
		}
		// The text must keep the form 去结算(n), because the checkout click reads n back by cutting
		// off the first four characters and the last one.
		SpannableStringBuilder spanBuilder = SpanBuilderText.change(
				getActivity( ), R.color.white, "去结算(" + stateBuyAll + ")", Typeface.NORMAL,
				27, 3, 0 );
		buyTv.setText( spanBuilder );
		
		// With an empty list the count 0 equals the size, so the else branch runs and stateBuy
		// ends false.
		if ( stateBuyAll < list.size( ) )
		{
			if ( !stateBuy )
			{
				stateBuy = !stateBuy;
			}
			allBuyIv.setSelected( stateBuy );
		}
		else
		{
			if ( stateBuy )
			{
				stateBuy = stateBuy ? false : true;
			}
			allBuyIv.setSelected( stateBuy );
		}
		// The four-character prefix 合计：￥ must stay, because getYunfei parses the total back with
		// substring(4).
		priceTv.setText( "合计：￥" + buySum );
		// Reset so the next call starts from zero.
		buySum = 0;
		stateBuyAll = 0;
	}
	
	/**
	 * Counts edit-ticked goods, sets stateEdit false only when all are ticked and true otherwise,
	 * and mirrors it on the edit select-all icon; unlike buySum it changes no text.
	 */
	public void editSum( )
	{
		for ( int i = 0; i < list.size( ); i++ )
		{
			Good good = list.get( i );
			if ( good.getStateEdit( ) )
			{
				stateEditAll++;
			}
		}
		if ( stateEditAll < list.size( ) )
		{
			if ( !stateEdit )
			{
				stateEdit = stateEdit ? false : true;
			}
			allEditIv.setSelected( stateEdit );
		}
		else
		{
			if ( stateEdit )
			{
				stateEdit = stateEdit ? false : true;
			}
			allEditIv.setSelected( stateEdit );
		}
		stateEditAll = 0;
	}
	
	private void initViews( )
	{
		lv = (ListView)rootView.findViewById( R.id.shoppingcart_lv );
		emptyRl = (RelativeLayout)rootView.findViewById( R.id.empty );
		hlv = (HorizontalListView)rootView.findViewById( R.id.empty_like_hlv );
		goBtn = (Button)rootView.findViewById( R.id.empty_go_btn );
		allBuyIv = (ImageView)rootView
				.findViewById( R.id.shoppingcart_buy_all_iv );
		allEditIv = (ImageView)rootView
				.findViewById( R.id.shoppingcart_edit_all_iv );
		allBuyLl = (LinearLayout)rootView
				.findViewById( R.id.shoppingcart_buy_all_ll );
		allEditRl = (RelativeLayout)rootView
				.findViewById( R.id.shoppingcart_edit_all_rl );
		priceTv = (TextView)rootView.findViewById( R.id.shoppingcart_buy_price_tv );
		buyTv = (TextView)rootView.findViewById( R.id.shoppingcart_buy_sum_tv );
		rightTv = (TextView)rootView.findViewById( R.id.tv_titlebar_right );
		buyRl = (RelativeLayout)rootView.findViewById( R.id.shoppingcart_buy_rl );
		editLl = (LinearLayout)rootView.findViewById( R.id.shoppingcart_edit_ll );
		collectTv = (TextView)rootView
				.findViewById( R.id.shoppingcart_edit_attention );
		deleteTv = (TextView)rootView.findViewById( R.id.shoppingcart_edit_delete_tv );
	}
	
	/**
	 * Each control listed here routes to onClick, so a new clickable control needs both a line
	 * here and a case there.
	 */
	private void setOnClicks( )
	{
		allBuyLl.setOnClickListener( this );
		allEditRl.setOnClickListener( this );
		buyTv.setOnClickListener( this );
		rightTv.setOnClickListener( this );
		collectTv.setOnClickListener( this );
		deleteTv.setOnClickListener( this );
		goBtn.setOnClickListener( this );
		
		// 购物车商品ListView的点击事件
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position,
					long id )
			{
				// position indexes list directly, which matches the adapter built from list when
				// loading succeeds.
				Intent intent = new Intent( getActivity( ),
						ProductsDetailActivity.class );
				intent.putExtra( "type", "cart" );// 从购物车传递商品的类型产品
				intent.putExtra( "goodid", list.get( position ).getGoodid( ) );// 传递商品的ID参数
				startActivity( intent );
			}
		} );
		
		hlv.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position,
					long id )
			{
				// Taps on the strip read likeList, the same list given to the strip's adapter, and
				// mark the source as product.
				Intent intent = new Intent( getActivity( ),
						ProductsDetailActivity.class );
				intent.putExtra( "type", "product" );
				intent.putExtra( "goodid", likeList.get( position ).getGoodid( ) );// 传递商品的ID参数
				startActivity( intent );
			}
		} );
	}
	
	@Override
	public void onClick( View v )
	{
		switch ( v.getId( ) )
		{
			// 全选（购买）
			case R.id.shoppingcart_buy_all_ll:
				// stateBuy is stored inverted relative to the goods: each good's flag becomes
				// !stateBuy, so stateBuy true means nothing is ticked. Example: from the initial
				// true, a click makes stateBuy false and ticks every good; buySum then finds all
				// ticked and keeps it false.
				stateBuy = !stateBuy;
				allBuyIv.setSelected( stateBuy );
				for ( int i = 0; i < list.size( ); i++ )
				{
					Good good = list.get( i );
					good.setStateBuy( !stateBuy );
				}
				buySum( );
				sAdapter.notifyDataSetChanged( );
				break;
			// 全选（编辑）
			case R.id.shoppingcart_edit_all_rl:
				// Same inverted scheme for edit mode: stateEdit true leaves every good's edit flag
				// cleared.
				stateEdit = !stateEdit;
				allEditIv.setSelected( stateEdit );
				for ( int i = 0; i < list.size( ); i++ )
				{
					Good good = list.get( i );
					good.setStateEdit( !stateEdit );
				}
				editSum( );
				sAdapter.notifyDataSetChanged( );
				break;
			// 购买
			case R.id.shoppingcart_buy_sum_tv:
				// 判断是否选择了商品
				int sum = Integer.valueOf( buyTv.getText( ).toString( )
						.substring( 4, buyTv.getText( ).toString( ).length( ) - 1 ) );
				// sum is read back from buySum's button text: for 去结算(3) the prefix 去结算( is four
				// characters and the bracket one, so substring(4, length-1) yields 3.
				if ( sum <= 0 )
				{
					toastUtil.showToast( "您还未选择商品！" );
				}
				else
				{
					// Checkout continues only when checkUser passes; otherwise the login screen
					// opens and nothing is requested.
					if ( u.checkUser( ) )
					{
						getYunfei( );
					}
					else
					{
						Intent intent = new Intent( getActivity( ),
								LoginActivity.class );
						startActivity( intent );
					}
				}
				
				break;
			// 收藏
			case R.id.shoppingcart_edit_attention:
				// Builds a trailing-comma id list from edit-ticked goods; ids 5 and 9 give "5,9,",
				// which is cut to "5,9" before the request.
				deleteNum = "";
				for ( int i = 0; i < list.size( ); i++ )
				{
					Good good = list.get( i );
					if ( good.getStateEdit( ) )
					{
						deleteNum += good.getCartid( ) + ",";
					}
				}
				// An empty string here means no good is edit-ticked, which gets the same toast as
				// checkout with nothing ticked.
				if ( deleteNum != null && !deleteNum.equals( "" )
						&& deleteNum.length( ) > 0 )
				{
					if ( u.checkUser( ) )
					{
						addFavorites( deleteNum.substring( 0,
								deleteNum.length( ) - 1 ) );// 去除最后一个逗号
					}
					else
					{
						Intent intent = new Intent( getActivity( ),
								LoginActivity.class );
						startActivity( intent );
					}
				}
				else
				{
					toastUtil.showToast( "您还未选择商品！" );
				}
				
				break;
			// 删除
			case R.id.shoppingcart_edit_delete_tv:
				// Same id collection as favouriting, but the joined ids go to deleteCart.
				deleteNum = "";
				for ( int i = 0; i < list.size( ); i++ )
				{
					Good good = list.get( i );
					if ( good.getStateEdit( ) )
					{
						deleteNum += good.getCartid( ) + ",";
					}
				}
				if ( deleteNum != null && !deleteNum.equals( "" )
						&& deleteNum.length( ) > 0 )
				{
					if ( u.checkUser( ) )
					{
						deleteCart( deleteNum.substring( 0, deleteNum.length( ) - 1 ) );// 去除最后一个逗号
					}
					else
					{
						Intent intent = new Intent( getActivity( ),
								LoginActivity.class );
						startActivity( intent );
					}
				}
				else
				{
					toastUtil.showToast( "您还未选择商品！" );
				}
				
				break;
			// 去逛逛
			case R.id.empty_go_btn:
				// Switches the main activity's static tab host to its first tab.
				MainActivity.mTabHost.setCurrentTab( 0 );
				break;
			// 编辑
			case R.id.tv_titlebar_right:
				// The mode toggle acts only on a non-empty cart; an empty one just re-shows the
				// empty view and hides both footers.
				if ( list.size( ) != 0 && list != null )
				{
					// The preference, not the label text, decides the current mode; the new value
					// is written and read back so edit_b_e matches it.
					edit_b_e = PreferenceUtils.getPrefInt( getActivity( ), "edit", 0 );
					if ( edit_b_e == 0 )
					{
						rightTv.setText( "完成" );
						buyRl.setVisibility( View.GONE );
						editLl.setVisibility( View.VISIBLE );
						PreferenceUtils.setPrefInt( getActivity( ), "edit", 1 );
						edit_b_e = PreferenceUtils.getPrefInt( getActivity( ), "edit",
								0 );
					}
					else
					{
						rightTv.setText( "编辑" );
						buyRl.setVisibility( View.VISIBLE );
						editLl.setVisibility( View.GONE );
						PreferenceUtils.setPrefInt( getActivity( ), "edit", 0 );
						edit_b_e = PreferenceUtils.getPrefInt( getActivity( ), "edit",
								0 );
					}
					sAdapter.notifyDataSetChanged( );
				}
				else
				{
					emptyRl.setVisibility( View.VISIBLE );
					buyRl.setVisibility( View.GONE );
					editLl.setVisibility( View.GONE );
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * On success opens the order screen with the buy-ticked goods; when success is false or any
	 * step throws, the exception is caught with no action and nothing opens.
	 */
	private void getYunfei( )
	{
		// 拼接请求地址
		String shoppingCartYunfeiUrl = Constants.SHOPPINGCART_YUNFEI_URL;
		Log.i( "test", "shoppingCartYunfeiUrl==" + shoppingCartYunfeiUrl );
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl( shoppingCartYunfeiUrl ), null,
				new Response.Listener<JSONObject>( )
				{
					@Override
					public void onResponse( JSONObject response )
					{
						try
						{
							Log.i( "test", "JSONObject==" + response );
							// 获得返回结果，当前请求是否执行成功
							boolean isOK = Boolean.valueOf( response
									.getString( "success" ) );
							if ( isOK )
							{
								// msg must hold an integer string, otherwise parsing throws and
								// the handler ends without opening the order screen.
								yunfei = Integer
										.valueOf( response.getString( "msg" ) );
								list2 = new ArrayList<Good>( );
								buyNum = "";
								// Ticked goods are gathered at response time, so ticks changed
								// while the request was pending are included.
								for ( int i = 0; i < list.size( ); i++ )
								{
									Good good = list.get( i );
									if ( good.getStateBuy( ) )
									{
										buyNum += good.getCartid( ) + ",";
										list2.add( good );
									}
								}
								Intent intent = new Intent( getActivity( ),
										ShoppingOrderActivity.class );
								intent.putExtra( "type", "buy" );
								// The total comes from the label because the buySum field was
								// zeroed after display: 合计：￥21.0 minus its four-character prefix
								// gives 21.0.
								intent.putExtra(
										"buySum",
										Double.valueOf( priceTv
												.getText( )
												.toString( )
												.substring(
														4,
														priceTv.getText( )
																.toString( )
																.length( ) ) ) );// 传递当前购物车里选中商品的总价
								intent.putExtra( "buyNum", buyNum.substring( 0,
										buyNum.length( ) - 1 ) );// 传递当前购物车里选中商品的id拼成的字符串（用，隔开，末尾无，）
								// The list travels as a Serializable extra, so its Good elements
								// must be serializable too.
								intent.putExtra( "list", (Serializable)list2 );
								intent.putExtra( "yunfei", yunfei );
								startActivity( intent );
							}
						}
						catch ( Exception e )
						{
						}
					}
				}, new Response.ErrorListener( )
				{
					@Override
					public void onErrorResponse( VolleyError arg0 )
					{
						if ( arg0 != null )
						{
							toastUtil.showToast( "运费获取失败,请查看网络是否畅通！" );
						}
						progress.dismiss( );
					}
				} );
		request.setTag( this );
		VolleyUtil.getQueue( getActivity( ) ).add( request );
	}
	
	/**
	 * Sends userid and the cart ids as query parameters; on success the cart is reloaded from the
	 * server rather than edited in place.
	 */
	private void addFavorites( String cartids )
	{
		// 拼接请求地址
		String shoppingCartAddFavoritesUrl = Constants.SHOPPINGCART_ADDFAVORITES_URL + "&userid="
				+ userid + "&cartids=" + cartids;
		Log.i( "test", "shoppingCartAddFavoritesUrl==" + shoppingCartAddFavoritesUrl );
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl( shoppingCartAddFavoritesUrl ), null,
				new Response.Listener<JSONObject>( )
				{
					@Override
					public void onResponse( JSONObject response )
					{
						try
						{
							Log.i( "test", "JSONObject==" + response );
							// 获得返回结果，当前请求是否执行成功
							boolean isOK = Boolean.valueOf( response
									.getString( "success" ) );
							if ( isOK )
							{
								toastUtil.showToast( "收藏成功！" );
								// A fresh list is needed before reloading because initShoppingCart
								// appends into list.
								list = new ArrayList<Good>( );
								getShoppingCart( );
							}
						}
						catch ( Exception e )
						{
						}
					}
				}, new Response.ErrorListener( )
				{
					@Override
					public void onErrorResponse( VolleyError arg0 )
					{
						if ( arg0 != null )
						{
							toastUtil.showToast( "收藏失败,请查看网络是否畅通！" );
						}
					}
				} );
		request.setTag( this );
		VolleyUtil.getQueue( getActivity( ) ).add( request );
	}
	
	/**
	 * Same flow as addFavorites, but the URL carries only the cart ids, not the userid.
	 */
	private void deleteCart( String cartids )
	{
		// 拼接请求地址
		String shoppingCartDeleteUrl = Constants.SHOPPINGCART_DELETE_URL + "&cartids="
				+ cartids;
		Log.i( "test", "shoppingCartDeleteUrl==" + shoppingCartDeleteUrl );
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl( shoppingCartDeleteUrl ), null,
				new Response.Listener<JSONObject>( )
				{
					@Override
					public void onResponse( JSONObject response )
					{
						try
						{
							Log.i( "test", "JSONObject==" + response );
							// 获得返回结果，当前请求是否执行成功
							boolean isOK = Boolean.valueOf( response
									.getString( "success" ) );
							if ( isOK )
							{
								toastUtil.showToast( "移除成功！" );
								list = new ArrayList<Good>( );
								getShoppingCart( );
							}
						}
						catch ( Exception e )
						{
						}
					}
				}, new Response.ErrorListener( )
				{
					@Override
					public void onErrorResponse( VolleyError arg0 )
					{
						if ( arg0 != null )
						{
							toastUtil.showToast( "购物车移除失败,请查看网络是否畅通！" );
						}
					}
				} );
		request.setTag( this );
		VolleyUtil.getQueue( getActivity( ) ).add( request );
	}
	
	/**
	 * Shows the dialog, then from a new thread prepares a Looper, queues the list request, asks
	 * for a safe quit and enters the loop; with the quit already requested, the loop returns once
	 * no due messages remain, so the thread ends soon after.
	 */
	private void getShoppingCart( )
	{
		progress.show( );
		new Thread( new Runnable( )
		{
			@Override
			public void run( )
			{
				Looper.prepare( );
				initShoppingCart( );
				Looper.myLooper( ).quitSafely( );
				Looper.loop( );
			}
		} ).start( );
	}
	
	/**
	 * Gson parses the response into MsgList<Good>; items are appended to list, and the footers and
	 * empty view are set from whether any arrived.
	 */
	private void initShoppingCart( )
	{
		// 拼接请求地址
		String shoppingCarListUrl = Constants.SHOPPINGCART_LIST_URL + "&userid="
				+ userid;
		Log.i( "test", "shoppingCarListUrl==" + shoppingCarListUrl );
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl( shoppingCarListUrl ), null,
				new Response.Listener<JSONObject>( )
				{
					@Override
					public void onResponse( JSONObject response )
					{
						Type type = new TypeToken<MsgList<Good>>( )
						{}.getType( );
						
						Log.i( "test", "shoppingCarListJSONObject==" + response );
						List<Good> list3 = new ArrayList<Good>( );
						Gson gson = new Gson( );
						MsgList<Good> msgList = gson
								.fromJson( response.toString( ), type );
						try
						{
							if ( msgList.isSuccess( ) )
							{
								list3 = msgList.getItems( );
								// Each loaded good starts unticked in both modes, matching
								// stateBuy and stateEdit being set true below under their inverted
								// meaning.
								for ( Good good : list3 )
								{
									good.setStateBuy( false );
									good.setStateEdit( false );
									list.add( good );
								}
								sAdapter = new ShoppingAdapter( getActivity( ),
										list, 0 );
								lv.setAdapter( sAdapter );
								sAdapter.notifyDataSetChanged( );
							}
							else
							{
								// When success is false the adapter gets list3, which is still the
								// empty list created above.
								sAdapter = new ShoppingAdapter( getActivity( ),
										list3, 0 );
								lv.setAdapter( sAdapter );
								sAdapter.notifyDataSetChanged( );
							}
							if ( list3.size( ) != 0 && list3 != null )
							{
								emptyRl.setVisibility( View.GONE );
								
								buyRl.setVisibility( View.VISIBLE );
								// editLl is shown here and may be hidden again below; the mode
								// branch decides which footer stays.
								editLl.setVisibility( View.VISIBLE );
								// 读取缓存，根据不同state值进入不同状态
								edit_b_e = PreferenceUtils.getPrefInt( getActivity( ),
										"edit", 0 );
								if ( edit_b_e == 0 )
								{
									rightTv.setText( "编辑" );
									buyRl.setVisibility( View.VISIBLE );
									editLl.setVisibility( View.GONE );
								}
								else
								{
									rightTv.setText( "完成" );
									buyRl.setVisibility( View.GONE );
									editLl.setVisibility( View.VISIBLE );
								}
								// Selected icons with both flags true describe the all-unticked
								// state the loop above just set.
								allBuyIv.setSelected( true );
								allEditIv.setSelected( true );
								stateBuy = true;
								stateEdit = true;
								// Both accumulators are normally 0 here, so the footer shows
								// 去结算(0) and 合计：￥0.0.
								SpannableStringBuilder spanBuilder = SpanBuilderText
										.change( getActivity( ), R.color.white,
												"去结算(" + stateBuyAll + ")", 0,
												27, 3, 0 );
								buyTv.setText( spanBuilder );
								priceTv.setText( "合计：￥" + buySum );
								buySum = 0;
								stateBuyAll = 0;
							}
							else
							{
								emptyRl.setVisibility( View.VISIBLE );
								buyRl.setVisibility( View.GONE );
								editLl.setVisibility( View.GONE );
								// Only an empty cart loads the strip; that request dismisses the
								// dialog again when it answers.
								initLike( );
							}
							// Reached only when nothing above threw; an exception skips the
							// dismiss.
							progress.dismiss( );
							
						}
						catch ( Exception e )
						{
						}
					}
				}, new Response.ErrorListener( )
				{
					@Override
					public void onErrorResponse( VolleyError arg0 )
					{
						if ( arg0 != null )
						{
							toastUtil.showToast( "商品列表获取失败,请查看网络是否畅通！" );
						}
						progress.dismiss( );
					}
				} );
		request.setTag( this );
		VolleyUtil.getQueue( getActivity( ) ).add( request );
	}
	
	/**
	 * Loads the recommended goods for userid into likeList and binds them to hlv; when success is
	 * false the empty list is bound, which clears the strip.
	 */
	private void initLike( )
	{
		// 拼接请求地址
		String likeListUrl = Constants.SHOPPINGCART_LIKE_LIST_URL + "&userid="
				+ userid;
		Log.i( "test", "likeListUrl==" + likeListUrl );
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl( likeListUrl ), null,
				new Response.Listener<JSONObject>( )
				{
					@Override
					public void onResponse( JSONObject response )
					{
						Type type = new TypeToken<MsgList<Good>>( )
						{}.getType( );
						
						Log.i( "test", "likeListJSONObject==" + response );
						likeList = new ArrayList<Good>( );
						Gson gson = new Gson( );
						MsgList<Good> msgList = gson
								.fromJson( response.toString( ), type );
						try
						{
							if ( msgList.isSuccess( ) )
							{
								likeList = msgList.getItems( );
								hlv.setAdapter( new TimeLimitedBuyAdapter(
										getActivity( ), likeList, 0 ) );
							}
							else
							{
								hlv.setAdapter( new TimeLimitedBuyAdapter(
										getActivity( ), likeList, 0 ) );
							}
							progress.dismiss( );
						}
						catch ( Exception e )
						{
						}
					}
				}, new Response.ErrorListener( )
				{
					@Override
					public void onErrorResponse( VolleyError arg0 )
					{
						if ( arg0 != null )
						{
							toastUtil.showToast( "商品列表获取失败,请查看网络是否畅通！" );
						}
						progress.dismiss( );
					}
				} );
		request.setTag( this );
		VolleyUtil.getQueue( getActivity( ) ).add( request );
	}
	
	@Override
	public void onResume( )
	{
		// Every return to this page resets to buy mode and reloads the cart from the server.
		super.onResume( );
		//每次进入的时候设置为非编辑状态
		PreferenceUtils.setPrefInt( getActivity( ), "edit", 0 );
		TitleBarStyle.setStyle( getActivity( ), View.GONE, "购物车", "编辑" );
		// Replaced before the reload because initShoppingCart appends; keeping the old list would
		// show each good twice.
		list = new ArrayList<Good>( );
		getShoppingCart( );
	}
}
