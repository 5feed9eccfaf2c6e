package com.david.appap_leezen.type;

import java.util.Arrays;
import java.util.List;

/**
 * 付款方式類別
 */
public enum PaymentType {
    /**
     * LINE Pay
     */
    LINE_PAY("LINE Pay"),
    /**
     * Pi Pay
     */
    PI_PAY("Pi Pay"),
    /**
     * 信用卡
     */
    CREDIT_CARD("信用卡"),
    /**
     * 悠遊卡
     */
    EASY_CARD("悠遊卡"),
    /**
     * 臨櫃結帳
     */
    CASH("臨櫃結帳"),
    /**
     * 自家品牌付款
     */
    MWD_PAY("示範Pay"),
    /**
     * 悠遊付
     */
    Easy_Wallet("悠遊付"),
    /**
     * Apple Pay
     */
    APPLE_PAY("Apple Pay"),
    /**
     * Google Pay
     */
    GOOGLE_PAY("Google Pay"),
    /**
     * NCCC 悠遊卡
     */
    NCCC_EASY_CARD("NCCC悠遊卡"),
    /**
     * NCCC 一卡通
     */
    NCCC_IPASS("NCCC一卡通"),
    /**
     * NCCC iCash
     */
    NCCC_ICASH("NCCC iCash"),
    /**
     * NCCC 有錢卡
     */
    NCCC_HAPPY_CASH("NCCC有錢卡"),
    /**
     * 現金
     */
    CASH_CAR("現金"),
    /**
     * 簽帳
     */
    CHARGE_CARD("簽帳"),
    /**
     * 車隊
     */
    MOTORCADE("車隊"),
    /**
     * 信用卡
     */
    CREDIT_CARD_CAR("信用卡"),
    /**
     * 中信卡
     */
    CTBC_CARD("中信卡"),
    /**
     * 條碼支付
     */
    BARCODE_PAY("條碼支付"),
    /**
     * 台灣 Pay
     */
    TAIWAN_PAY("台灣 Pay");

    private final String value;

    PaymentType(String value){
        this.value = value;
    }

    /**
     * Display values are not unique: CREDIT_CARD and CREDIT_CARD_CAR both return "信用卡". Identify a
     * payment by name(), not by this value.
     */
    public String getValue(){
        return value;
    }

    public String getName(){
        return name();
    }

    /**
     * 取得付款方式
     */
    public static List<PaymentType> getPayments(){
        // Fixed-size list in declaration order. add and remove throw.
        return Arrays.asList(values());
    }
}
