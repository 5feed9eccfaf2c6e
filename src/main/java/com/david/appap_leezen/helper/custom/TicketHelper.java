/*
 * Filters and checks coupon maps by comparing today with their begin_date, end_date and use_time.
 * Each date is turned into a number through StringDate, so numeric order stands for date order.
 * Any missing or unparsable date throws NumberFormatException.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.string.StringDate;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketHelper {


    /**
     * 刪除過期的優惠券
     */
    public static ArrayList<HashMap<String, String>> delUnUseTicket(ArrayList<HashMap<String, String>> cardList) {

        //取得現在時間
        String nowDate = new GetDate().getNowTime("yyyy-MM-dd");
        // Today is converted once and compared with every card.
        int nowDateInt = Integer.parseInt(new StringDate().dateStrToCC(nowDate));

        //過濾資料
        ArrayList<HashMap<String, String>> newCardList = new ArrayList<>();
        for (HashMap<String, String> cardData : cardList) {
            long begin = Long.parseLong(new StringDate().dateStrToCCInSql(cardData.get("begin_date"), "yyyy/MM/dd").trim());
            long end = Long.parseLong(new StringDate().dateStrToCCInSql(cardData.get("end_date"), "yyyy/MM/dd").trim());
            // A card stays while today is on or before its end date, so a card ending today is
            // still kept.
            if (nowDateInt <= end) {
                newCardList.add(cardData);
            }

        }

        return newCardList;
    }

    /**
     * 取得歷史的優惠券
     */
    public static ArrayList<HashMap<String, String>> addHistoryTicket(ArrayList<HashMap<String, String>> cardList) {

        //取得現在時間
        String nowDate = new GetDate().getNowTime("yyyy-MM-dd");
        int nowDateInt = Integer.parseInt(new StringDate().dateStrToCC(nowDate));

        //過濾資料
        ArrayList<HashMap<String, String>> newCardList = new ArrayList<>();
        for (HashMap<String, String> cardData : cardList) {
            long begin = Long.parseLong(new StringDate().dateStrToCCInSql(cardData.get("begin_date"), "yyyy/MM/dd").trim());
            long end = Long.parseLong(new StringDate().dateStrToCCInSql(cardData.get("end_date"), "yyyy/MM/dd").trim());
            long use = Long.parseLong(new StringDate().dateStrToCCInSql(cardData.get("use_time"), "yyyy/MM/dd").trim());
            // A card counts as history once today has reached its end date or its use_time;
            // use_time must parse here.
            if (nowDateInt >= end || (nowDateInt >= use)) {
                newCardList.add(cardData);
            }
        }

        return newCardList;
    }


    /**
     * 測試目前卡券能否被使用
     */
    public static boolean checkTicketCanUse(HashMap<String, String> ticketMap) {
        //取得現在時間
        String nowDate = new GetDate().getNowTime("yyyy-MM-dd");
        int nowDateInt = Integer.parseInt(new StringDate().dateStrToCC(nowDate));
        long begin = Long.parseLong(new StringDate().dateStrToCCInSql(ticketMap.get("begin_date"), "yyyy/MM/dd"));
        long end = Long.parseLong(new StringDate().dateStrToCCInSql(ticketMap.get("end_date"), "yyyy/MM/dd"));
        // True once today has reached begin_date.
        return nowDateInt >= begin;
    }
}
