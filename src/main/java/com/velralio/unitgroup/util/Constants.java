/*
 * Holds the server endpoint URLs as static strings built once, when the class is initialized.
 * SERVER comes from the system property shop.server and falls back to a built-in default. HTTP
 * adds the API page and an open act= query, and almost every endpoint appends its action name to
 * HTTP. The two product-parameter pages extend SERVER directly, and the feedback URL is built from
 * MORE_URL with the API path written out again. Because the values are fixed at class
 * initialization, shop.server has to be set before any code first touches Constants; setting it
 * later changes nothing.
 */
package com.velralio.unitgroup.util;

/**
 * 所有数据的url地址
 */
public class Constants {

	/**
	 * Private and never called here, so no other class can create an instance. The class only
	 * holds static fields, which callers read as Constants.NAME.
	 */
	private Constants() {
	};

	// 服务器地址，可由系统属性 shop.server 指定
	public static final String SERVER = System.getProperty("shop.server", "http://shop.example/");

	/**
	 * Every endpoint built on HTTP ends inside the query string, right after act=, so callers add
	 * further parameters with a leading '&', as DataSource does with startRow and endRow. SERVER
	 * is joined without a separator, so a shop.server value must end with '/'. For a server value
	 * S ending in '/', HTTP is S + "api/appapi.aspx?act=" and GOOD_LIST_URL is that plus
	 * "querygoods"; without the slash, "api" would be glued onto the last path segment. Editing
	 * this line moves every HTTP-based endpoint at once, but not the feedback URL, which spells
	 * out its own path.
	 */
	public static final String HTTP = SERVER + "api/appapi.aspx?act=";

	/**
	 * 商品
	 */
	// 商品首页上面广告
	public static final String GOOD_LIST_ADV_URL = HTTP + "querygoodsadvert";
	// 获取商品分类列表
	public static final String GOOD_CATEGORY_URL = HTTP + "querygoodtypebypid";
	// 获取商品列表
	public static final String GOOD_LIST_URL = HTTP + "querygoods";
	// 获取商品详情
	public static final String GOOD_DETAIL_URL = HTTP + "querygoodinfo";
	// 获取商品参数
	public static final String GOOD_PARAMTER_URL = SERVER + "goodshow.aspx";
	// 获取商品评论列表
	public static final String GOOD_COMMENTS_URL = HTTP + "querygoodcomment";
	// 获取商品评论数量
	public static final String GOOD_COMMENTS_COUNT_URL = HTTP
			+ "querygoodcommentcount";
	// 添加商品收藏
	public static final String GOOD_COLLECT_URL = HTTP + "addgoodfavorite";

	/**
	 * 首页
	 */
	// 首页分类详情界面跳转分类界面
	public static final String HOME_CATEGORY_DETAIL_URL = HTTP
			+ "querygoodtype";
	// 首页广告
	public static final String HOME_ADVERT_URL = HTTP + "queryad";
	// 首页返回热搜
	public static final String HOME_SEARCH_HOT_URL = HTTP + "rmss";
	// 首页限时抢购
	public static final String HOME_TIME_LIMITED_URL = HTTP + "xsqg";
	// 首页热销商品
	public static final String HOME_HOT_SALE_URL = HTTP + "rxsp";

	/**
	 * 娱乐
	 */
	// 获取娱乐项目分类列表
	public static final String ENTERTAINMENT_CATEGORY_URL = HTTP
			+ "queryentertainmenttypebypid";
	// 获取娱乐项目列表
	public static final String ENTERTAINMENT_LIST_URL = HTTP
			+ "queryentertainments";
	// 获取娱乐项目详情
	public static final String ENTERTAINMENT_DETAIL_URL = HTTP
			+ "queryentertainmentinfo";
	// 获取娱乐项目评论列表
	public static final String ENTERTAINMENT_COMMENTS_URL = HTTP
			+ "queryentertainmentcomment";
	// 获取娱乐项目评论数量
	public static final String ENTERTAINMENT_COMMENTS_COUNT_URL = HTTP
			+ "queryentertainmentcommentcount";
	// 提交娱乐预订订单
	public static final String ENTERTAINMENT_ORDER_URL = HTTP
			+ "addentertainmentorder";

	/**
	 * 酒店
	 */
	// 获取酒店列表
	public static final String HOTEL_LIST_URL = HTTP + "queryhotels";
	// 获取酒店详情
	public static final String HOTEL_DETAIL_URL = HTTP + "queryhotelinfo";
	// 获取酒店环境配置
	public static final String HOTEL_ENVIRONMENT_URL = HTTP + "queryhotelhj";
	// 提交酒店预订订单
	public static final String HOTEL_ORDER_URL = HTTP + "addhotelorder";
	// 获取酒店评论列表
	public static final String HOTEL_COMMENTS_URL = HTTP + "queryhotelcomment";
	// 获取酒店评论数量
	public static final String HOTEL_COMMENTS_COUNT_URL = HTTP
			+ "queryhotelcommentcount";

	/**
	 * 用户模块
	 */
	// 用户登录
	public static final String USER_LOGIN_URL = HTTP + "login";
	// 用户获取验证码
	public static final String USER_REGISTER_VERIFICATION_URL = HTTP
			+ "sendcode";
	// 用户手机验证码验证
	public static final String USER_PWD_VERIFICATION_URL = HTTP + "findpass";
	// 用户注册
	public static final String USER_REGISTER_URL = HTTP + "register";
	// 找回密码
	public static final String USER_PWD_NEW_URL = HTTP + "findpasstochange";
	// 修改邮箱
	public static final String USER_EMAIL_URL = HTTP + "editemail";
	// 修改昵称
	public static final String USER_NICKNAME_URL = HTTP + "editname";
	// 修改性别
	public static final String USER_SEX_URL = HTTP + "editgender";
	// 修改生日
	public static final String USER_BIRTHDAY_URL = HTTP + "editbirthday";
	// 获取用户信息
	public static final String USER_INFO_URL = HTTP + "queryuser";
	// 获取用户订单
	public static final String USER_ORDER_URL = HTTP + "queryuserorder";
	// 获取用户订单数量
	public static final String USER_ORDER_COUNT_URL = HTTP + "queryordercount";
	// 获取用户收藏
	public static final String USER_FAVORITES_URL = HTTP + "queryfavorites";
	// 获取用户余额
	public static final String USER_MONEY_URL = HTTP + "queryaccount";
	// 获取用户消息内容
	public static final String MESSAGE_URL = HTTP + "queryts";
	// 添加用户签到信息
	public static final String USER_SIGN_URL = HTTP + "sign";
	// 用户修改手机号
	public static final String USER_TEL_URL = HTTP + "editmobile";
	// 用户修改头像
	public static final String USER_HEAD_URL = HTTP + "editphoto";
	// 用户修改密码
	public static final String USER_PWD_URL = HTTP + "editpass";
	// 删除用户收藏
	public static final String USER_FAVORITES_CANCEL_URL = HTTP
			+ "canclefavorite";
	// 删除用户订单
	public static final String USER_ORDER_CANCEL_URL = HTTP + "cancleuserorder";
	// 评论用户订单
	public static final String USER_ORDER_COMMENT_URL = HTTP + "commentorder";
	// 获取用户订单详情
	public static final String USER_ORDER_DETAIL_URL = HTTP + "queryorderinfo";
	// 提交用户确认收货
	public static final String USER_ORDER_RECEIVE_URL = HTTP + "confirmorder";
	// 支付用户订单
	public static final String USER_ORDER_PAY_URL = HTTP + "payorder";

	/**
	 * 购物车
	 */
	// 获取购物车列表
	public static final String SHOPPINGCART_LIST_URL = HTTP + "querycart";
	// 获取买过该商品的人喜欢的购物车列表
	public static final String SHOPPINGCART_LIKE_LIST_URL = HTTP + "querycnxh";
	// 提交购物车商品至订单
	public static final String SHOPPINGCART_ADDORDER_URL = HTTP + "addorder";
	// 加入购物车
	public static final String SHOPPINGCART_ADD_URL = HTTP + "addcart";
	// 获取购物车运费信息
	public static final String SHOPPINGCART_YUNFEI_URL = HTTP + "queryyunfei";
	// 更新购物车数量
	public static final String SHOPPINGCART_UPDATE_URL = HTTP + "updatecart";
	// 删除购物车商品
	public static final String SHOPPINGCART_DELETE_URL = HTTP + "deletecart";
	// 加入收藏
	public static final String SHOPPINGCART_ADDFAVORITES_URL = HTTP
			+ "addfavorites";

	/**
	 * 地址管理
	 */
	// 获取地址列表
	public static final String ADDRESS_LIST_URL = HTTP + "queryaddresslist";
	// 新增常用地址
	public static final String ADDRESS_ADD_URL = HTTP + "addaddress";
	//编辑常用地址
	public static final String ADDRESS_EDIT_URL = HTTP + "editaddress";
	//删除地址
	public static final String ADDRESS_DELETE_URL = HTTP + "deleteaddress";

	/**
	 * 积分商城
	 */
	// 获取商品列表
	public static final String INTEGRAL_LIST_URL = HTTP + "queryintegralgoods";
	// 获取积分商品详情
	public static final String INTEGRAL_DETAIL_URL = HTTP
			+ "queryintegralgoodinfo";
	// 获取积分商品参数
	public static final String INTEGRAL_PARAMTER_URL = SERVER + "jf/goodshow.aspx";
	// 获取积分商品评论列表
	public static final String INTEGRAL_COMMENTS_URL = HTTP
			+ "queryintegralgoodcomment";
	// 获取积分商品评论数量
	public static final String INTEGRAL_COMMENTS_COUNT_URL = HTTP
			+ "queryintegralgoodcommentcount";
	// 添加积分商品至积分购物车
	public static final String INTEGRALCART_ADD_URL = HTTP
			+ "addintegralcart";
	// 删除积分购物车商品
	public static final String INTEGRALCART_DELETE_URL = HTTP
			+ "deleteintegralcart";
	// 获取积分购物车列表
	public static final String INTEGRALCART_LIST_URL = HTTP
			+ "queryintegralcart";
	// 更新积分购物车寻购商品数量
	public static final String INTEGRALCART_UPDATE_URL = HTTP
			+ "updateintegralcart";
	// 提交积分购物车商品至订单
	public static final String INTEGRAL_ORDER_URL = HTTP + "addintegralorder";
	//评论积分商品
	public static final String INTEGRAL_ORDER_COMMENT_URL = HTTP+"commentintegralorder";
	
	/*
	 * 用户酒店订单页
	 */
	//获取用户酒店订单列表
	public static final String USER_HOTEL_ORDER_URL = HTTP+"queryuserhotelorder";
	//获取用户一条酒店订单信息
	public static final String USER_HOTEL_ORDER_DETAIL_URL = HTTP+"queryhotelorderinfo";
	//评论用户酒店订单
	public static final String USER_HOTEL_ORDER_COMMENT_URL = HTTP+"commenthotelorder";
	
	/*
	 * 用户娱乐订单页
	 */
	//获取用户娱乐订单列表
	public static final String USER_ENTERTAINMENt_ORDER_URL = HTTP+"queryuserentertainmentorder";
	//获取用户一条娱乐订单信息
	public static final String USER_ENTERTAINMENt_ORDER_DETAIL_URL = HTTP+"queryentertainmentorderinfo";
	//评论用户娱乐订单
	public static final String USER_ENTERTAINMENt_ORDER_COMMENT_URL = HTTP+"commententertainmentorder";
	//取消用户娱乐订单
	public static final String ENTERTAINMENT_ORDER_DELETE_URL = HTTP+"deleteentertainmentorder";
	/*
	 * 用户积分兑换订单页
	 */
	//获取用户积分兑换列表
	public static final String USER_INTEGRAL_ORDER_URL = HTTP+"queryuserintegralorder";
	//取消积分兑换订单的取消
	public static final String USER_INTEGRAL_ORDER_CANCEL_URL = HTTP+"cancleuserorder";
	/*
	 * 地区请求
	 */
	//获取地区列表
	public static final String AREA_URL=HTTP+"queryarea";
	
	/**
	 * MORE_URL is simply SERVER. MORE_FEEDBACK_URL writes the "api/appapi.aspx?act=" text out
	 * literally instead of using HTTP, so it equals HTTP + "feedback" only while HTTP keeps that
	 * exact path; edit both places together. USER_ORDER_CANCEL_URL and
	 * USER_INTEGRAL_ORDER_CANCEL_URL carry the same action, cancleuserorder, so they resolve to
	 * the identical URL.
	 */
	public static final String MORE_URL = SERVER;

	/*
	 * 意见反馈
	 */
	//意见反馈
	public static final String MORE_FEEDBACK_URL = MORE_URL+"api/appapi.aspx?act=feedback";

}
