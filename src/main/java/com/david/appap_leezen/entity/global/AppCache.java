/*
 * Shared string constants for the app: tab titles, side menu keys, and the code values used for
 * discounts, invoices, payments, point records, order statuses, meal pickup modes, deep link
 * hosts, and the modes of the card list and payment password screens. Because this is an
 * interface, every field is implicitly public, static and final, so callers read them as
 * AppCache.X or by implementing it. The values are plain strings, so anything matched against them
 * depends on exact spelling and case.
 */
package com.david.appap_leezen.entity.global;

import com.david.appap_leezen.type.FlavorType;

public interface AppCache {

    String TAB_HOME_TITLE = "首頁";
    String TAB_ORDER_TITLE = "我要點餐";
    /**
     * Resolved once, when the interface is first initialized, by comparing the declared enum name
     * of the bafang constant with mwd. The chosen title cannot change later at runtime.
     */
    String TAB_ORDER_HISTORY_TITLE = FlavorType.bafang.name().equals("mwd") ? "追蹤訂餐" : "訂單詳情";
    String TAB_SHOPPING="線上購物";
    String TAB_SEARCH_STORE_TITLE = "門市搜尋";
    String TAB_MEMBER_TITLE = "會員中心";


    /**
     * Keys naming the two discount kinds: a cash ticket, and a discount amount paid with points.
     */
    String DISCOUNT_TICKET = "CASH_TICKET";
    String DISCOUNT_POINT = "POINT_DISCOUNT_AMOUNT";

    /**
     * Side menu entries are identified by lowercase keys; only some carry a note on what they
     * open.
     */
    String MENU_FB = "menu_fb";  //FB官網
    String MENU_TERMS = "menu_terms";  // 會員註冊條款
    String MENU_TICKET = "menu_ticket"; // 會員優惠券
    String MENU_MODIFY_URL = "menu_modify_url";  // 變更網址
    String MENU_PUSH_OPTION = "menu_push_option";
    String MENU_MEMBER_TERMS = "menu_member_terms"; //會員條款
    String MENU_SHARE_APP = "menu_share_app";  // APP分享
    String MENU_LOGOUT = "menu_logout";  //登出
    String MENU_MSG = "menu_msg";  //消息
    String MENU_ORDER_HISTORY = "menu_order_history";
    String MENU_ORDER_PICK_UP = "menu_order_pick_up";
    String MENU_OPEN_WEB = "menu_open_web"; //開啟視窗開啟網頁
    /**
     * These three package type values share the MENU prefix, but they are uppercase codes rather
     * than lowercase menu keys.
     */
    String MENU_PACKAGE_TYPE_ACCUMULATED = "ACCUMULATED";
    String MENU_PACKAGE_TYPE_SUPPLEMENT = "SUPPLEMENT";
    String MENU_PACKAGE_TYPE_TOTAL = "TOTAL";

    /**
     * Key for a cached package list; the constant's name is mixed case and must be referenced
     * exactly as written.
     */
    String Menu_PACKAGE_CACHE_LIST_KEY = "package_list";

    /**
     * Invoice kinds: a base invoice, a donation, a phone carrier, or a company invoice.
     */
    String INVOICE_TYPE_BASE = "base";
    String INVOICE_TYPE_DONATE = "donate";
    String INVOICE_TYPE_PHONE_VEHICLE = "phone_vehicle";
    String INVOICE_TYPE_COMPANY = "company";

    //訂單歷史畫面用來判斷是否要執行back動作
    //已經回上頁
    String ORDER_HISTORY_VIEW_BACK_TYPE_HAVE_BACK = "have_back";
    //原始畫面,或是第一次進入
    String ORDER_HISTORY_VIEW_BACK_TYPE_NO_BACK = "no_back";

    /**
     * Payment method codes; Easy_Wallet is mixed case while the others are uppercase, so it must
     * be matched with that exact casing.
     */
    String PAY_TYPE_LINE_PAY = "LINE_PAY";
    String PAY_TYPE_MWD_PAY = "MWD_PAY";
    String PAY_TYPE_PI_PAY = "PI_PAY";
    String PAY_TYPE_EASY_WALLET = "Easy_Wallet";



    /**
     * 會員紅利異動歷表
     * POINT_TYPE_exchange: 兌換    exchange_sell_back: 兌換銷退   new_consumption: 消費新增   sales_return_reduction: 銷退減少   transfer_in: 轉入     transfer_out: 轉出    ZERO: 點數歸零
     */
    String POINT_TYPE_EXCHANGE = "exchange";
    String POINT_TYPE_EXCHANGE_SELL_BACK = "exchange_sell_back";
    String POINT_TYPE_NEW_CONSUMPTION = "new_consumption";
    String POINT_TYPE_SALES_RETURN_REDUCTION = "sales_return_reduction";
    String POINT_TYPE_TRANSFER_IN = "transfer_in";
    String POINT_TYPE_TRANSFER_OUT = "transfer_out";
    String POINT_TYPE_ZERO = "zero";

    /**
     * Display titles paired one-to-one with the point record types above, in the same order, so
     * adding a type also needs a matching title.
     */
    String POINT_TYPE_EXCHANGE_TITLE = "點數兌換";
    String POINT_TYPE_EXCHANGE_SELL_BACK_TITLE = "點數兌換銷退";
    String POINT_TYPE_NEW_CONSUMPTION_TITLE = "消費新增";
    String POINT_TYPE_SALES_RETURN_REDUCTION_TITLE = "銷退減少";
    String POINT_TYPE_TRANSFER_IN_TITLE = "點數轉入";
    String POINT_TYPE_TRANSFER_OUT_TITLE = "點數轉出";
    String POINT_TYPE_ZERO_TITLE = "點數歸零";

    /**
     * 訂單狀態
     *
     * CREATED: 已建立訂單 尚未付款
     * ACCEPTED: 已確認訂單
     * PICKED_UP: 已取餐
     * COMPLETED: 訂單完成
     * CANCELLED: 訂單取消
     * ERROR: 異常
     */
    String ORDER_STATUS_CREATED = "CREATED";
    String ORDER_STATUS_ACCEPTED = "ACCEPTED";
    String ORDER_STATUS_PICKED_UP = "PICKED_UP";
    String ORDER_STATUS_COMPLETED = "COMPLETED";
    String ORDER_STATUS_CANCELLED = "CANCELLED";
    String ORDER_STATUS_ERROR = "ERROR";

    /**
     *  外送方式 type值
     * DEFAULT	不指定
     * PICK_UP	自取
     * DINE_IN	內用
     */
    String TAKE_MEAL_TYPE_DEFAULT = "DEFAULT";
    String TAKE_MEAL_TYPE_PICK_UP = "PICK_UP";
    String TAKE_MEAL_TYPE_DINE_IN = "DINE_IN";

    /**
     * 處理訂單流程
     */
    String ORDER_VIEW_ACTION_CONFIRM = "order_confirm";
    /**
     * The confirm action has the same string as DEEP_LINK_HOST_ORDER_CONFIRM (order_confirm), so
     * the two compare equal.
     */
    String ORDER_VIEW_ACTION_SHOW_INFO = "view_info";

    /**
     * 深層連結部分集中處理address
     */
    String DEEP_LINK_HOST_HONE = "home";
    String DEEP_LINK_HOST_ORDER = "order";
    String DEEP_LINK_HOST_MEMBER_CENTER = "member_center";
    String DEEP_LINK_HOST_ORDER_INFO = "order_info";
    String DEEP_LINK_HOST_ORDER_CONFIRM = "order_confirm";
    String DEEP_LINK_HOST_MEMBER_INFO = "member_info";

    /**
     * mwd credit card list type
     */
    String MWD_CARD_LIST_TYPE_EDIT = "mwd_card_edit";
    /**
     * Two modes for the card list: editing saved cards or selecting one.
     */
    String MWD_CARD_LIST_TYPE_SELECT = "mwd_card_select";

    /**
     * mwd pay password type
     */
    String MWD_PAY_PASSWORD_VIEW_FIRST_SET = "mwd_pay_password_view_first_set";
    /**
     * The first-set, modify and forget-password modes each have a matching _check mode; CHECK and
     * ORIGINAL_CHECK have no such pair.
     */
    String MWD_PAY_PASSWORD_VIEW_CHECK = "mwd_pay_password_view_check";
    String MWD_PAY_PASSWORD_VIEW_MODIFY = "mwd_pay_password_view_modify";
    String MWD_PAY_PASSWORD_VIEW_FORGET_PW = "mwd_pay_password_view_forget_pw";
    String MWD_PAY_PASSWORD_VIEW_FIRST_SET_CHECK = "mwd_pay_password_view_first_set_check";
    String MWD_PAY_PASSWORD_VIEW_ORIGINAL_CHECK = "mwd_pay_password_view_original_check";
    String MWD_PAY_PASSWORD_VIEW_MODIFY_CHECK = "mwd_pay_password_view_modify_check";
    String MWD_PAY_PASSWORD_VIEW_FORGET_PW_CHECK = "mwd_pay_password_view_forget_pw_check";

}
