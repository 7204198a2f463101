/*
 * Holds the server's base URL and the path segment of each API call. APIManager builds every
 * request address by appending one of these segments to mainUrl. For example, "login" becomes
 * mainUrl + "login". The request kind itself (GET, POST, PUT or DELETE) is chosen by whichever
 * APIManager method sends the call.
 */
package com.fenmebex.kyy.appConfig;

/**
 * 接口命令常量
 */
public class APIConst {

    // The system property kyy.mainUrl points the app at another server, e.g. the replacement in stubs/server.
    public static String mainUrl = System.getProperty("kyy.mainUrl", "http://203.0.113.10:8080/api/v1/");

    // 接口
    public static String get_code_action = "telcode";
    /**
     * Each value is appended straight after mainUrl with no separator, so the base URL must end in
     * a slash and these segments must not start with one.
     */
    public static String register_action = "register";
    public static String login_action = "login";
    public static String update_password_action = "update-password";
    public static String forget_password_action = "forget-password";

    public static String product_action = "product";

    public static String products_action = "products";
    public static String product_clear_action = "product-clear";

    public static String product_activation_action = "product-activation";
    public static String relation_action = "relation";
    /**
     * This holds the same segment as relation_action, so the two requests differ only in the HTTP
     * method the caller sends them with.
     */
    public static String relation_del_action = "relation";
    public static String relations_action = "relations";

    public static String monitor_data_action = "monitor-data";

    public static String monitor_data_day_action = "monitor-data-day";
    public static String monitor_data_week_action = "monitor-data-week";

    public static String monitor_data_month_action = "monitor-data-month";

    /**
     * The post, get and delete order constants all hold "order". Only the request method chosen by
     * the caller tells the three calls apart.
     */
    public static String order_post_action = "order";
    public static String order_get_action = "order";
    public static String order_del_action = "order";

    public static String orders_get_action = "orders";
    public static String user_info_get_action = "user";
    public static String update_bind_action = "update-bind";

    /**
     * The post, put and delete ship constants share the segment "ship", and are told apart by the
     * request method alone.
     */
    public static String ship_post_action = "ship";
    public static String ship_put_action = "ship";

    public static String ship_delete_action = "ship";

    public static String avatar_action = "avatar";
    public static String email_action = "email";
    public static String user_info_put_action = "user";

    public static String share_action = "share";

    public static String wxpay_post_action = "wxpay";
    public static String bind_wx_action = "wxbind";
    public static String ships_get_action = "ships";
    public static String carousel_pics_get_action = "carousel-pics";

    public static String popular_commoditys_action = "popular-commoditys";
    public static String articles_types_action = "article-types";

    public static String order_detail_action = "order-detail";
    public static String article_action = "article";
    public static String order_buy_post_action = "order-buy";
    public static String order_details_action = "order-details";
    public static String articles_action = "articles";
    public static String carousels_get_action = "carousels";


    public static String commoditys_action = "commoditys";
    public static String commodity_action = "commodity";

    public static String commodity_pics_action = "commodity-pics";

    public static String shopping_cart_action = "shopping-cart";
    public static String shopping_carts_action = "shopping-carts";
    public static String check_order_action = "check-order";
    public static String user_qrcode_action = "user-qrcode";

    /**
     * These share "shopping-cart" with shopping_cart_action, so for example the put variant is
     * meant to go through sendJsonRequest with method "put".
     */
    public static String shopping_cart_del_action = "shopping-cart";
    public static String shopping_cart_put_action = "shopping-cart";

    public static String messages_action = "messages";
    public static String message_action = "message";
}
