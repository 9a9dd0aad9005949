/*
 * Builds and runs a home screen with a banner carousel, a fixed grid of eight categories, a
 * horizontal strip of flash-sale goods and a paged grid of hot-selling goods. onCreateView
 * inflates the layout once, finds the views, shows a progress dialog and fires three Volley
 * requests whose callbacks fill the carousel and the two goods lists, while the category grid is
 * filled locally. Item clicks turn a tapped position into an Intent for another screen, and
 * swipe-to-refresh and the more button reuse the same loaders. The page counter is shared by the
 * more button, refresh and the hot-sale callbacks, and every request is tagged with this fragment
 * so onDestroy can cancel them together.
 */
package com.velralio.unitgroup.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entertainment.activity.EntertainmentMainActivity;
import com.velralio.unitgroup.entity.Advert;
import com.velralio.unitgroup.entity.Category;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.home.activity.HomeMoreActivity;
import com.velralio.unitgroup.home.activity.SearchActivity;
import com.velralio.unitgroup.home.adapter.CategoryAdapter;
import com.velralio.unitgroup.home.adapter.HotSalesAdapter;
import com.velralio.unitgroup.home.adapter.TimeLimitedBuyAdapter;
import com.velralio.unitgroup.hotels.activity.HotelsMainActivity;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.products.activity.ProductsMainActivity;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.HorizontalListView;
import com.velralio.unitgroup.view.ImageCycleView;
import com.velralio.unitgroup.view.MyGridView;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreations so the screen is inflated and loaded only once per fragment
     * instance; onCreateView returns this same object every time.
     */
    private View rootView;
    private TextView leftTv;
    private ImageView rightIv, leftIv;
    private SwipeRefreshLayout srl;

    private ImageCycleView imageCycleView;
    private MyGridView categoryGv, hotSaleGv;
    private HorizontalListView timeLimitedLv;
    private RelativeLayout moreRl;

    /**
     * Banner picture URLs in the same order as advertlist; both are replaced as a whole when an
     * advert response reports success.
     */
    private List<String> advImageUrl = new ArrayList<String>();
    private List<Advert> advertlist = new ArrayList<Advert>();
    /**
     * Built by initCategory; the category click handler depends on the exact order of its eight
     * entries.
     */
    private List<Category> categoryList;
    /**
     * Replaced by the server lists on success; the click handlers index into these by adapter
     * position, so each must be the very list its current adapter shows.
     */
    private List<Good> timeLimitedList = new ArrayList<Good>();
    private List<Good> hotSaleList = new ArrayList<Good>();

    private ProgressDialog progress;
    private ToastUtil toastUtil;
    /**
     * One-based hot-sale page, where page n covers rows (n-1)*10+1 to n*10. The more button raises
     * it, refresh resets it and initHotSale lowers it again on failure.
     */
    private int page = 1;
    private Gson gson = new Gson();
    private HotSalesAdapter hAdapter;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("test", "HomeFragment----onCreateView");
        // On a repeat call the cached view may still be attached to the old container, and
        // detaching it first avoids returning a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent(); // 将缓存的视图从父布局中移除
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First call only. imageLoader must exist before initAdv because the carousel listener
            // uses it when images are drawn, and initViews must run before setOnClicks attaches
            // listeners to the found views.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
            toastUtil = new ToastUtil(getActivity());
            progress = new MyProgressDialog(getActivity());
            imageLoader = ToolImage.initImageLoader(getActivity());
            initViews();
            // Only initHotSale's callbacks dismiss this dialog, on success, on a no-success reply
            // or on error.
            progress.show();
            initAdv();
            initCategory();
            initFlashSale();
            initHotSale();
            setOnClicks();
        }
        return rootView;
    }

    private void initViews() {
        rightIv = (ImageView) rootView.findViewById(R.id.iv_titlebar_right);
        leftTv = (TextView) rootView.findViewById(R.id.tv_titlebar_left);
        leftIv = (ImageView) rootView.findViewById(R.id.iv_titlebar_left);
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.home_swipeRefreshLayout);
        imageCycleView = (ImageCycleView) rootView.findViewById(R.id.adv_cycle_view);
        categoryGv = (MyGridView) rootView.findViewById(R.id.home_category_gv);
        timeLimitedLv = (HorizontalListView) rootView.findViewById(R.id.home_time_limited_hlv);
        hotSaleGv = (MyGridView) rootView.findViewById(R.id.home_hot_sale_gv);
        moreRl = (RelativeLayout) rootView.findViewById(R.id.home_more_rl);
    }

    private void setOnClicks() {
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        moreRl.setOnClickListener(this);

        categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = categoryList.get(position);
                Intent intent = null;
                // Names, not positions, pick the hotel, entertainment and more screens; every
                // other name opens the product list with extra data.
                if (category.getName().equals("酒店住宿")) {
                    intent = new Intent(getActivity(), HotelsMainActivity.class);
                } else if (category.getName().equals("休闲娱乐")) {
                    intent = new Intent(getActivity(), EntertainmentMainActivity.class);
                } else if (category.getName().equals("更多")) {
                    intent = new Intent(getActivity(), HomeMoreActivity.class);
                } else {
                    intent = new Intent(getActivity(), ProductsMainActivity.class);
                    intent.putExtra("title", category.getName());
                    // 跳过酒店住宿和休闲娱乐两项，换算为商品分类序号
                    if (position > 3 && position < 7) {
                        position = position - 2;
                    }
                    // Worked case: the fifth entry, at position 4, becomes 2 and is sent with
                    // typeid "3"; the first entry, at 0, stays 0 with typeid "1". Positions 2, 3
                    // and 7 never reach this branch.
                    intent.putExtra("first", position);
                    intent.putExtra("typeid", position+1+"");
                }
                startActivity(intent);
            }
        });
        // Both goods grids open the same detail screen with the tapped good's id and a type
        // string, discount here and hot below, marking which list it came from.
        timeLimitedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                intent.putExtra("type", "discount");
                intent.putExtra("goodid", timeLimitedList.get(position).getGoodid());
                startActivity(intent);
            }
        });
        hotSaleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                intent.putExtra("type", "hot");
                intent.putExtra("goodid", hotSaleList.get(position).getGoodid());
                startActivity(intent);
            }
        });

        // Reloads ads, flash sale and the first hot-sale page, leaving the static categories
        // alone. The swipe spinner is stopped right after the requests are queued, and the
        // progress dialog stays up until the hot-sale reply arrives.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // With page at 1 the hot-sale reply replaces the list instead of appending to it.
                page = 1;
                progress.show();
                initAdv();
                initFlashSale();
                initHotSale();
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_more_rl:
            // Each tap advances to the next block of ten. initHotSale steps page back if the
            // server reports no success or the request fails.
            page++;
            progress.show();
            initHotSale();
            break;
        case R.id.iv_titlebar_left:
        case R.id.tv_titlebar_left:
            Intent intent1 = new Intent(getActivity(), SearchActivity.class);
            // Request code 100; onActivityResult tests the result code against 100, not this
            // request code.
            startActivityForResult(intent1, 100);
            break;
        case R.id.iv_titlebar_right:
            // The SDK is initialised on every tap, before the share panel is configured and shown.
            ShareSDK.initSDK(getActivity());
            OnekeyShare oks = new OnekeyShare();
            // 关闭sso授权
            oks.disableSSOWhenAuthorize();

            getString(R.string.app_name);
            // title标题
            oks.setTitle(getString(R.string.app_name));
            // titleUrl跳转链接
            oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
            // text是分享文本
            oks.setText("指尖频道");
            // imageUrl网络图片
            oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_12169362_1444699030/96");
            // url分享链接
            oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
            // comment是对这条分享的评论
            oks.setComment("我是测试评论文本");
            // site是分享此内容的网站名称
            oks.setSite(getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
            // 启动分享GUI
            oks.show(getActivity());
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the returned result code is 100, and data and its extras must then be
        // non-null or the reads below throw.
        if (resultCode == 100) {
            Bundle data2 = data.getExtras();
            String search = data2.getString("search");
        }
    }

    /**
     * Created with the fragment but reads imageLoader only when the carousel draws an image, by
     * which time onCreateView has set it. The same default drawable is passed for all three
     * display options.
     */
    private ImageCycleView.ImageCycleViewListener advCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            imageLoader.displayImage(imageURL, imageView, ToolImage.getFadeOptions(R.drawable.ic_default_big,
                    R.drawable.ic_default_big, R.drawable.ic_default_big));
        }
    };

    /**
     * 初始化广告数据
     */
    private void initAdv() {
        String homeAdvertUrl = Constants.HOME_ADVERT_URL;
        Log.i("test", "homeAdvertUrl==" + homeAdvertUrl);
        // Volley delivers onResponse and onErrorResponse on the main thread, so the callbacks
        // update views directly.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(StringUtil.preUrl(homeAdvertUrl), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Type advertType = new TypeToken<MsgList<Advert>>() {
                        }.getType();
                        MsgList<Advert> advMsg = gson.fromJson(response.toString(), advertType);
                        try {
                            Log.i("test", "homeAdvertJSONObject==" + response);
                            // Only a successful reply replaces the lists; otherwise the banners
                            // already shown stay.
                            if (advMsg.isSuccess()) {
                                advertlist = advMsg.getItems();
                                advImageUrl = new ArrayList<String>();
                                for (Advert adv : advertlist) {
                                    advImageUrl.add(adv.getAdvertpic());
                                }
                                imageCycleView.setImageScaleType(ImageView.ScaleType.FIT_XY);
                                imageCycleView.setImageResources(advImageUrl, advCycleViewListener);
                                // Ten seconds between slides (1000 ms times 10).
                                imageCycleView.setBroadcastTimeIntevel(1000 * 10);
                            }
                        } catch (Exception exception) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Tagging with the fragment lets onDestroy cancel every pending request in one call.
        jsonRequest.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(jsonRequest);
    }

    /**
     * 初始化分类数据
     */
    private void initCategory() {
        // A new list each call; the adapter receives this exact instance, and the click handler
        // reads from the same field.
        categoryList = new ArrayList<Category>();
        categoryList.add(new Category("体育器材", R.drawable.ic_sports));
        categoryList.add(new Category("日用家居", R.drawable.ic_furniture));
        categoryList.add(new Category("酒店住宿", R.drawable.ic_hotel));
        categoryList.add(new Category("休闲娱乐", R.drawable.ic_entertainment));
        categoryList.add(new Category("服饰鞋包", R.drawable.ic_seafood));
        categoryList.add(new Category("精选食品", R.drawable.ic_specialties));
        categoryList.add(new Category("化妆品", R.drawable.ic_baby));
        categoryList.add(new Category("更多", R.drawable.ic_other));
        CategoryAdapter categoryAdapter = new CategoryAdapter(categoryList, getActivity());
        categoryGv.setAdapter(categoryAdapter);
    }

    /**
     * 初始化限时抢购数据
     */
    private void initFlashSale() {
        String homeTimeLimitedUrl = Constants.HOME_TIME_LIMITED_URL;
        Log.i("test", "homeTimeLimitedUrl==" + homeTimeLimitedUrl);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(StringUtil.preUrl(homeTimeLimitedUrl), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Type goodType = new TypeToken<MsgList<Good>>() {
                        }.getType();
                        MsgList<Good> goodMsg = gson.fromJson(response.toString(), goodType);
                        try {
                            Log.i("test", "homeTimeLimitedJSONObject==" + response);
                            if (goodMsg.isSuccess()) {
                                // The server list becomes the field and a fresh adapter is set, so
                                // tapped positions match the goods shown.
                                timeLimitedList = goodMsg.getItems();
                                timeLimitedLv.setAdapter(new TimeLimitedBuyAdapter(getActivity(), timeLimitedList, 0));
                            }
                        } catch (Exception exception) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsonRequest.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(jsonRequest);
    }

    /**
     * 初始化热销商品数据
     */
    private void initHotSale() {
        // Worked case: page 1 asks for rows 1 to 10, page 3 for rows 21 to 30.
        int startRow = (page - 1) * 10 + 1;
        int endRow = page * 10;
        String homeHotSaleUrl = Constants.HOME_HOT_SALE_URL + "&startRow=" + startRow + "&endRow="
                + endRow;
        Log.i("test", "homeHotSaleUrl==" + homeHotSaleUrl);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(StringUtil.preUrl(homeHotSaleUrl), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Type goodType = new TypeToken<MsgList<Good>>() {
                        }.getType();
                        MsgList<Good> goodMsg = gson.fromJson(response.toString(), goodType);
                        try {
                            Log.i("test", "homeHotSaleJSONObject==" + response);
                            if (goodMsg.isSuccess()) {
                                // Page 1 replaces the list; later pages append to it so the grid
                                // keeps growing.
                                if (page == 1) {
                                    hotSaleList = goodMsg.getItems();
                                } else {
                                    hotSaleList.addAll(goodMsg.getItems());
                                }
                                // A new adapter over the same list is set on every reply, then
                                // notifyDataSetChanged redraws it.
                                hAdapter = new HotSalesAdapter(getActivity(), hotSaleList);
                                hotSaleGv.setAdapter(hAdapter);
                                hAdapter.notifyDataSetChanged();
                            } else {
                                // A reply without success is taken to mean no more goods, so the
                                // increment is undone and the next tap asks for the same page
                                // again.
                                page--;
                                toastUtil.showToast("商品已加载完毕！");
                            }
                            progress.dismiss();
                        } catch (Exception exception) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request also undoes the increment. After a refresh this takes
                        // page from 1 to 0, and the next more tap brings it back to 1, which again
                        // replaces the list.
                        page--;
                        toastUtil.showToast("首页信息失败,请查看网络是否畅通！");
                        progress.dismiss();
                    }
                });
        jsonRequest.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(jsonRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarStyle.setStyleWithSearch(getActivity(), R.drawable.ic_screening_search, "搜索", "指尖频道",
                R.drawable.ic_share_xh);
        // Started on every resume and paired with pushImageCycle in onPause.
        imageCycleView.startImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        imageCycleView.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged in initAdv, initFlashSale and initHotSale; Volley delivers
        // no callback for cancelled requests, so none of them touches the views after destroy.
        VolleyUtil.getQueue(getActivity()).cancelAll(this);
    }
}
