/*
 * Holds the app's API endpoint addresses as string constants, each built by appending a path to
 * the shared API_URL base, so changing the base moves every endpoint at once. Screens pass these
 * constants to the HTTP request helper; the route-detail screen, for example, posts to
 * ALL_GET_DETAIL.
 */
package com.ralderex.dqc.http;

/**
 * url
 */
public class Urls {

    /**
     * 域名
     */
    public static final String API_URL = "https://api.app-server.example/app/";
    /**
     * 发送登录验证码
     */
    public static final String LOGIN_SMS_SEND = API_URL + "setting/send_coder";
    /**
     * 手机号登录
     */
    public static final String LOGIN_BY_PHONE = API_URL + "login/userlogin";
    /**
     * 获取个人信息
     */
    public static final String GET_USERINFO = API_URL + "login/get_userinfo";

    /**
     * 个人中心－地址
     */
    public static final String GET_ADDRESS = API_URL + "user/getcityinfo";

    /**
     * Resolves to the same requestinfo/hotel_details path as FYFB_GET_INFO, so both names reach
     * one endpoint and a change to one path should be mirrored in the other.
     */
    public static final String ZS_YD = API_URL + "requestinfo/hotel_details";

    public static final String TJ_GET = API_URL + "requestinfo/get_search_data";

    /**
     * Unlike its neighbours this sits under the gethome prefix rather than requestinfo.
     */
    public static final String NORMAL_GET = API_URL + "gethome/youngman";
    /**
     * Route list; ALL_GET_DETAIL below is its per-item counterpart, which BcDetailActivity posts
     * to with id and type parameters.
     */
    public static final String ALL_GET = API_URL + "requestinfo/route";

    /**
     * 发房分类
     */
    public static final String FYFB_GET_ATTR = API_URL + "requestinfo/get_hotel_matching_data";

    /**
     * 发房发布
     */
    public static final String FYFB = API_URL + "requestinfo/add_hotel_info";
    /**
     * 发房编辑
     */
    public static final String FYFB_EDIT = API_URL + "requestinfo/updata_room";

    /**
     * 发房详情
     */
    public static final String FYFB_GET_INFO = API_URL + "requestinfo/hotel_details";

    /**
     * 路线详细列表
     */
    public static final String ALL_GET_DETAIL = API_URL + "requestinfo/route_detail";

    /**
     * 汽车注册
     */
    public static final String CLZC_ATTR = API_URL + "requestinfo/get_car_matching_data";

    /**
     * 申请提现
     */
    public static final String SQTX = API_URL + "merchant/withdrawals";

    /**
     * 申请退款
     */
    public static final String CLDD = API_URL + "pay/shenqing_tuikuan";
    /**
     * 店铺设置
     */
    public static final String DPSZ = API_URL + "merchant/release_set";

    /**
     * 发布汽车
     */
    public static final String CLZC = API_URL + "merchant/car_reg";

    /**
     * 动态
     */
    public static final String YJ_GET = API_URL + "dynamic/lists";

    /**
     * 发布动态
     */
    public static final String PUBLISH_DYNAMIC = API_URL + "dynamic/create";

    /**
     * 房源管理
     */
    public static final String FYGL = API_URL + "merchant/room_guanli";

    /**
     * 房源－删除
     */
    public static final String FY_DELETE = API_URL + "merchant/room_del";

    /**
     * 客户评价
     */
    public static final String KHPJ = API_URL + "merchant/getreview";

    /**
     * 回复评论
     */
    public static final String HFPL = API_URL + "merchant/huifupl";

    // 商户认证
    public static final String DPRZ = API_URL + "merchant/shanghurenzheng";

    // 订单
    public static final String DD_GET = API_URL + "pay/orderlist";
    /**
     * Uses the company_orderlist path, separate from the orderlist path of DD_GET, so the two
     * order lists come from different endpoints.
     */
    public static final String DDGL_GET = API_URL + "pay/company_orderlist";

    // 消息
    public static final String MSG_GET = API_URL + "message/get_system_list";
    // 家人
    public static final String QR_GET = API_URL + "kinsfolk/get_kinsfolk";  //家人
    /**
     * The get, delete and add constants all share the kinsfolk prefix and differ only in the final
     * action segment.
     */
    public static final String QR_DELETE = API_URL + "kinsfolk/del_kinsfolk";  //删除
    public static final String QR_ADD = API_URL + "kinsfolk/add_kinsfolk";  //添加
    /**
     * Served from the merchant prefix although it is a search, not a merchant setting.
     */
    public static final String SEARCH_LIST = API_URL + "merchant/search_spot";
    /**
     * Upload and delete for pictures form a pair under merchant; keep their prefixes in step if
     * the server moves them.
     */
    public static final String USER_UPLOAD_PIC = API_URL + "merchant/add_pic_t";  //上传图片
    public static final String USER_DELETE_PIC = API_URL + "merchant/del_pic";  //删除图片
}
