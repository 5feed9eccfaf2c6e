/*
 * Static registry of server addresses: fixed base URLs for production, test and QA, plus mutable
 * endpoint URLs built by appending paths to a current base. The endpoint strings are computed
 * once, during class initialization, from WEB_URL, WEB_URL_OLD_VER, OTHER_URL and the payment
 * bases, so changing a base field alone does not update them. setWebUrl, setLinePayUrl and
 * setPiPayUrl each replace one base and rebuild the endpoints derived from it, so they must run
 * before any code copies an endpoint string. Type keys for the login and verification screens are
 * kept here as well.
 */
package com.david.appap_leezen.entity.global;

public class GlobalValue {
        /**
         * Not final and not initialized, so it holds false until assigned. The two payment base
         * URLs read it only during class initialization; assigning it later does not change them.
         */
        public static  boolean isDebug;

    //正式站群
    public static final String WEB_URL_PRODUCTION = "https://paygw.alpha.example";
    /**
     * Fixed production addresses. Only WEB_URL_PRODUCTION and WEB_URL_PRODUCTION_OLD_VER feed the
     * initial base values here; the payment bases are picked by isDebug.
     */
    public static final String WEB_URL_PRODUCTION_OLD_VER = "https://app.beta.example/app";
    public static final String PI_PAY_PRODUCTION = "https://app.beta.example/app/webservice/pi";
    public static final String LINE_PAY_BASE_URL_PRODUCTION = "https://app.beta.example/app/webservice/line/";



    //測試站群
    public static final String WEB_URL_TEST_PRODUCTION = "http://pay-test.alpha.example";

    /**
     * Test and QA addresses are not applied automatically. A caller switches environments by
     * passing one of them to the matching setter.
     */
    public static final String WEB_URL_TEST_PRODUCTION_OLD_VER = "https://app.beta.example/apptest";
    public static final String PI_PAY_TEST = "https://app.beta.example/apptest/webservice/pi";
    public static final String LINE_PAY_BASE_URL_TEST_PRODUCTION = "https://app.beta.example/apptest/webservice/line/";

     public static final String WEB_URL_TEST = "http://omni1.gamma.example:8090";

    //QA站群
    public static final String WEB_URL_QA = "http://omni2.gamma.example";

    //QA舊站
    public static final String LINE_PAY_BASE_URL_GRAY = "https://www.gamma.example/kiosk/app_gray/webservice/line/";
    public static final String LINE_PAY_BASE_URL_QA = "https://kiosk.gamma.example/kiosk/app_qa/webservice/line/";
    public static final String LINE_PAY_BASE_URL_TEST = "https://kiosk.gamma.example/kiosk/apptest/webservice/line/";



    /**
     * The current base for most endpoints. Reassigning this field directly leaves every derived
     * URL on the old base; use setWebUrl instead.
     */
    public static String WEB_URL = WEB_URL_PRODUCTION;
    public static String WEB_URL_OLD_VER = WEB_URL_PRODUCTION_OLD_VER;
    /**
     * Base for the donation and phone carrier endpoints only. No setter here rebuilds them, so
     * they keep this address.
     */
    public static String OTHER_URL = "https://omni.gamma.example:8087";


    public static String appKey = "YOUR_APP_KEY";
    public static String accKey = "";


    public static String baseSettingURL = WEB_URL + "/v1/basic/settings";
    public static String getOrderTime = WEB_URL + "/v1/available_time";
    public static String getOrderTypeURL = WEB_URL + "/v1/sale_method";
    public static String sendSmsURL = WEB_URL + "/v1/verification/send";
    public static String confirmSmsCodeURL = WEB_URL + "/v1/verification/confirm";
    public static String memberForgetPwReSetURL = WEB_URL + "/v1/forget_password";
    public static String memberBaseRegisterURL = WEB_URL + "/v1/user";
    public static String memberLoginURL = WEB_URL + "/v1/user/login";
    public static String memberInfoUrl = WEB_URL + "/v1/user";
    public static String authLoginURL = WEB_URL + "/v2/auth/login";
    public static String getCityURL = WEB_URL + "/v1/cities";
    public static String getStoreURL = WEB_URL + "/v1/stores";
    public static String getTermsURL = WEB_URL + "/v1/web_pages";
    public static String getMwdCardListURL = WEB_URL + "/v1/payment/mwd/credit_cards";
    public static String getMwdCardDefaultCardURL = WEB_URL + "/v1/payment/mwd/default_credit_card";
    public static String delMwdCardURL = WEB_URL + "/v1/payment/mwd/credit_card/auth";
    public static String mwdPayPasswordURL = WEB_URL + "/v1/payment_password";
    public static String setDefaultMwdCardURL = WEB_URL + "/v1/payment/mwd/default_credit_card";
    /**
     * Ends with a slash, unlike most endpoints, so a value appended to it forms the next path
     * segment.
     */
    public static String getStoreInfoURL = WEB_URL + "/v1/store/";
    public static String getProductClassificationURL = WEB_URL + "/v1/product/category";
    public static String getProductsURL = WEB_URL + "/v1/products";
    public static String getCombo = WEB_URL + "/v1/combos";
    public static String getTaste = WEB_URL + "/v1/product/taste";
    public static String getPackage = WEB_URL + "/v1/packs";
    public static String getRecommendProducts = WEB_URL + "/v1/recommend_products";
    public static String createOrderURL = WEB_URL + "/v1/order";
    /**
     * Also ends with a slash, so text appended directly forms a new path segment.
     */
    public static String getOrderInfoURL = WEB_URL + "/v1/order/";
    /**
     * Rebuilt by setWebUrl like the other endpoints.
     */
    public static String getNews = WEB_URL + "/v2/basic/news";
    public static String getOrderHistoryURL = WEB_URL + "/v1/orders";
    public static String ecAuthURL = WEB_URL + "/v1/payment/mwd/pay";
    /**
     * Built from WEB_URL_OLD_VER, which has no setter here, so setWebUrl leaves this address
     * unchanged.
     */
    public static String getAppVersion = WEB_URL_OLD_VER + "/webservice/basic/";

    /**
     * Chosen from isDebug once, during class initialization; after that only setPiPayUrl changes
     * it.
     */
    public static String PI_PAY_BASE_URL = isDebug ? PI_PAY_TEST : PI_PAY_PRODUCTION;
    public static String PI_PAY_URL = PI_PAY_BASE_URL + "/pay.php";


    /**
     * Chosen from isDebug once, during class initialization; after that only setLinePayUrl changes
     * it.
     */
    public static String LINE_PAY_BASE_URL = isDebug ? LINE_PAY_BASE_URL_TEST : LINE_PAY_BASE_URL_PRODUCTION;
    public static String LINE_PAY_ORDER_URL = LINE_PAY_BASE_URL + "reserve.php";
    public static String LINE_PAY_CONFIRM_URL = LINE_PAY_BASE_URL + "confirm.php";
    public static String easyWalletURL = WEB_URL + "/v1/payment/online/easy/pay";


    public static String modifyMemberPwURL = WEB_URL + "/v1/user_password";
    /**
     * These two are built from OTHER_URL instead of WEB_URL, so changing the web base does not
     * move them.
     */
    public static String donateURL = OTHER_URL + "/v1/receipt/donor_organization";
    public static String checkPhoneCarrierURL = OTHER_URL + "/v1/phone_carrier/check";
    public static String payTypeURL = WEB_URL + "/v1/payments";
    public static String defaultStoreURL = WEB_URL + "/v1/default_store";
    public static String bannerURL = WEB_URL + "/v1/banners";
    public static String orderCancelURL = WEB_URL + "/v1/order/cancel";
    public static String orderPickUp = WEB_URL + "/v1/order/pickup";
    public static String getPayCodeURL = WEB_URL + "/v1/payment/mwd/barcode";
    public static String getTicketURL = WEB_URL + "/v1/tickets";
    public static String useTicketURL = WEB_URL + "/v1/tickets/use";
    public static String useTicketHistoryURL = WEB_URL + "/v1/tickets_usage_records";
    public static String getNewsURL = WEB_URL + "/v1/news";
    public static String mwdPayHistory = WEB_URL + "/v1/payment/mwd/order";
    public static String checkMemberStatusURL = WEB_URL + "/v1/member_status";
    public static String sendRegisteredURL = WEB_URL + "/v1/verification";
    public static String getPointHistoryURL = WEB_URL + "/v1/points_usage_records";
    public static String getMessageURL = WEB_URL + "/v1/messages";
    public static String orderConfirmURL = WEB_URL + "/v1/order/confirm";
    public static String getCardPageURl = WEB_URL + "/v1/payment/mwd/card_page";

    /**
     * Derived from WEB_URL like the endpoints above. Any new WEB_URL endpoint must also be added
     * to setWebUrl, or it keeps the initial base.
     */
    public static String setLogUrl = WEB_URL + "/v1/basic/log";

    //crop key
    public static String CROP_KEY = "image";

    //rsa public key
    public static String PUBLIC_KEY_FILE = "rsa_public_key.pem";

    //apk file
    public static String APK_FILE = "sunshine-pay.apk";

    //mwd folder
    public static String DCIM_PACKAGE = "mwd/";

    //cache folder
    public static String CACHE_PACKAGE = "qpay/cache/";

    //登入/忘記密碼/驗證 mainView type
    public static final String LOGIN_VERIFICATION_VIEW_TYPE_REGISTERED = "verification_type_registered";
    /**
     * Screen type keys that tell the shared login and verification view which flow it is serving:
     * registration, forgotten password phone check, its code check, or the payment password reset
     * check.
     */
    public static final String LOGIN_VERIFICATION_VIEW_TYPE_FORGET_PW_PHONE_CHECK = "verification_type_forget_pw_phone_check";
    public static final String LOGIN_VERIFICATION_VIEW_TYPE_FORGET_PW_PHONE_VERIFICATION_CHECK = "verification_type_forget_pw_phone_verification_check";
    public static final String LOGIN_VERIFICATION_VIEW_TYPE_MWD_FORGET_PW_PHONE_VERIFICATION_CHECK = "verification_type_mwd_forget_pw_phone_verification_check";

    /**
     * Ignores null and empty input, leaving the current base in place. Otherwise it replaces
     * WEB_URL and reassigns each field built from WEB_URL, using the same paths as its
     * initializer. It does not touch WEB_URL_OLD_VER, OTHER_URL or the payment URLs.
     */
    public static void setWebUrl(String url) {
        if (url != null && !url.equals("")) {
            WEB_URL = url;
            GlobalValue.baseSettingURL = WEB_URL + "/v1/basic/settings";
            GlobalValue.getOrderTime = WEB_URL + "/v1/available_time";
            GlobalValue.getOrderTypeURL = WEB_URL + "/v1/sale_method";
            GlobalValue.sendSmsURL = WEB_URL + "/v1/verification/send";
            GlobalValue.confirmSmsCodeURL = WEB_URL + "/v1/verification/confirm";
            GlobalValue.memberForgetPwReSetURL = WEB_URL + "/v1/forget_password";
            GlobalValue.memberBaseRegisterURL = WEB_URL + "/v1/user";
            GlobalValue.memberLoginURL = WEB_URL + "/v1/user/login";
            GlobalValue.memberInfoUrl = WEB_URL + "/v1/user";
            GlobalValue.authLoginURL = WEB_URL + "/v2/auth/login";
            GlobalValue.getCityURL = WEB_URL + "/v1/cities";
            GlobalValue.getStoreURL = WEB_URL + "/v1/stores";
            GlobalValue.getTermsURL = WEB_URL + "/v1/web_pages";
            GlobalValue.getMwdCardListURL = WEB_URL + "/v1/payment/mwd/credit_cards";
            GlobalValue.getMwdCardDefaultCardURL = WEB_URL + "/v1/payment/mwd/default_credit_card";
            GlobalValue.delMwdCardURL = WEB_URL + "/v1/payment/mwd/credit_card/auth";
            GlobalValue.mwdPayPasswordURL = WEB_URL + "/v1/payment_password";
            GlobalValue.setDefaultMwdCardURL = WEB_URL + "/v1/payment/mwd/default_credit_card";
            GlobalValue.getStoreInfoURL = WEB_URL + "/v1/store/";
            GlobalValue.getProductClassificationURL = WEB_URL + "/v1/product/category";
            GlobalValue.getRecommendProducts = WEB_URL + "/v1/recommend_products";
            GlobalValue.getProductsURL = WEB_URL + "/v1/products";
            GlobalValue.getCombo = WEB_URL + "/v1/combos";
            GlobalValue.getTaste = WEB_URL + "/v1/product/taste";
            GlobalValue.getPackage = WEB_URL + "/v1/packs";
            GlobalValue.createOrderURL = WEB_URL + "/v1/order";
            GlobalValue.getOrderInfoURL = WEB_URL + "/v1/order/";
            GlobalValue.getOrderHistoryURL = WEB_URL + "/v1/orders";
            GlobalValue.ecAuthURL = WEB_URL + "/v1/payment/mwd/pay";

            GlobalValue.modifyMemberPwURL = WEB_URL + "/v1/user_password";
            GlobalValue.payTypeURL = WEB_URL + "/v1/payments";
            GlobalValue.defaultStoreURL = WEB_URL + "/v1/default_store";
            GlobalValue.bannerURL = WEB_URL + "/v1/banners";
            GlobalValue.orderCancelURL = WEB_URL + "/v1/order/cancel";
            GlobalValue.orderPickUp = WEB_URL + "/v1/order/pickup";
            GlobalValue.getPayCodeURL = WEB_URL + "/v1/payment/mwd/barcode";
            GlobalValue.getTicketURL = WEB_URL + "/v1/tickets";
            GlobalValue.useTicketURL = WEB_URL + "/v1/tickets/use";
            GlobalValue.useTicketHistoryURL = WEB_URL + "/v1/tickets_usage_records";
            GlobalValue.getNewsURL = WEB_URL + "/v1/news";
            GlobalValue.mwdPayHistory = WEB_URL + "/v1/payment/mwd/order";
            GlobalValue.checkMemberStatusURL = WEB_URL + "/v1/member_status";
            GlobalValue.sendRegisteredURL = WEB_URL + "/v1/verification";
            GlobalValue.getPointHistoryURL = WEB_URL + "/v1/points_usage_records";
            GlobalValue.getMessageURL = WEB_URL + "/v1/messages";
            GlobalValue.orderConfirmURL = WEB_URL + "/v1/order/confirm";
            GlobalValue.getCardPageURl = WEB_URL + "/v1/payment/mwd/card_page";
            GlobalValue.easyWalletURL = WEB_URL + "/v1/payment/online/easy/pay";
            GlobalValue.getNews = WEB_URL + "/v2/basic/news";
            GlobalValue.setLogUrl = WEB_URL + "/v1/basic/log";

        }
    }

    /**
     * Ignores null and empty input. Otherwise it replaces the Line Pay base and rebuilds the
     * reserve and confirm URLs by plain concatenation.
     */
    public static void setLinePayUrl(String url) {
        if (url != null && !url.equals("")) {
            LINE_PAY_BASE_URL = url;
            LINE_PAY_ORDER_URL = LINE_PAY_BASE_URL + "reserve.php";
            LINE_PAY_CONFIRM_URL = LINE_PAY_BASE_URL + "confirm.php";
        }
    }

    /**
     * Ignores null and empty input. Otherwise it replaces the Pi Pay base and rebuilds PI_PAY_URL
     * by adding /pay.php.
     */
    public static void setPiPayUrl(String url) {
        if (url != null && !url.equals("")) {
            PI_PAY_BASE_URL = url;
            PI_PAY_URL = PI_PAY_BASE_URL + "/pay.php";
        }
    }
}
