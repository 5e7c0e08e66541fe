/*
 * Collects full web-page addresses that screens hand to HtmlActivity as its "url" extra, as the
 * merchant fragment does with WYTG_URL, CAR_INFO and DPRZ_URL. Unlike Urls, every constant here is
 * a complete absolute string rather than one built from a shared base, and the hosts differ
 * (YHXY_URL points at the api host), so a host change must be made constant by constant.
 */
package com.ralderex.dqc.http;

/**
 * url
 */
public class WapUrls {

    /**
     * 新手教程
     */
    public static final String HELP = "https://www.app-server.example/page.php?cid=8";
    /**
     * 注册车辆协议
     */
    public static final String ZCCLXY = "https://www.app-server.example/xieyi.php?cid=7";
    /**
     * 用户协议
     */
    public static final String YHXY_URL = "https://api.app-server.example/wap_new/static/reg.html";

    /**
     * Follows the same page.php?cid= pattern as the help and service pages, differing from them
     * only in the cid value.
     */
    public static final String YJ_URL = "https://www.app-server.example/page.php?cid=10";
    /**
     * 商家定价
     */
    public static final String SJDJ_URL = "https://www.app-server.example/page.php?cid=12";
    /**
     * 我要推广
     */
    public static final String WYTG_URL = "https://www.app-server.example/page.php?cid=11";
    /**
     * 客服热线
     */
    public static final String KF_URL = "https://www.app-server.example/page.php?cid=9";
    /**
     * 地址设置
     */
    public static final String ADDRESS_GET = "https://www.app-server.example/city/change.php";
    /**
     * 订单
     */
    public static final String ZDMX = "https://www.app-server.example/wapshop/m_order_show.php";
    /**
     * 店铺认证
     */
    public static final String DPRZ_URL = "https://www.app-server.example/dianpu.php";

    /**
     * 车辆认证
     */
    public static final String CAR_INFO = "https://www.app-server.example/car/show.php";
    /**
     * 关于我们
     */
    public static final String ABOUT = "https://www.app-server.example/page.php?cid=1";
    /**
     * 银行卡
     */
    public static final String CAR_CARD = "https://www.app-server.example/house/car_bank.php?action=bank";
}
