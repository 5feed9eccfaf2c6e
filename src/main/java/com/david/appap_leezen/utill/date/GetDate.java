/*
 * Turns the system clock into formatted strings and measures the gap between two timestamps given
 * as text. Each method builds its own SimpleDateFormat from the caller's pattern, so the pattern
 * must match the input strings, and no state is shared between calls. dateDiff and
 * differentDaysByMillisecond parse both strings, subtract their millisecond values and split the
 * difference into days, hours and minutes by integer division and remainder. dateDiff returns a
 * running total in one unit, while differentDaysByMillisecond returns readable text.
 */
package com.david.appap_leezen.utill.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <br>====================================================================================
 * <br> Title: GetDate
 * <br> Description:系統時間
 * <br>====================================================================================
 */
public class GetDate {

    /*取得現在時間*/
    public String getNowTime(String dateFormat){
        // No time zone or locale is set on the formatter, so the device defaults apply.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date date=new Date(System.currentTimeMillis());
        return formatter.format(date);
    }
    /*取得任何時間*/
    //第一個參數給一個日期格式
    //第二個參數給要取得幾個天的任何日期-10則取得10天前日期
    public String getNotNowTime(String dateFormat ,int addDate){
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date date=new Date(System.currentTimeMillis());
        //創建Calendar物件，用來裝Calendar所給的時間
        Calendar ca = new GregorianCalendar();
        // Calendar.add rolls over month and year boundaries, so an offset of -10 near the start of
        // a month lands in the previous month.
        ca.setTime ( date );
        //Calendar提供了add()，方法，來計算日期
        ca.add (Calendar.DATE, addDate); //整數表往後推,負數表往前移動
        //再把日期轉型為需要的格式
        Date setdate = ca.getTime ();
        return formatter.format(setdate);
    }

    /**
     * 日期差值
     * @param format 日期格式
     * @param diffMin "h" 回傳相差小時，否則回傳相差分鐘
     */
    public static long dateDiff(String startTime,
                                String endTime,
                                String format,
                                String diffMin) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        // 获得两个时间的毫秒时间差异
        try {
            // If either string fails to parse, control jumps to the catch block before any total
            // is set, and the method then returns 0 in either unit.
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // If endTime is before startTime the difference is negative, and because Java division
            // truncates toward zero every part comes out zero or negative.
            day = diff / nd;// 计算差多少天
            // Hours and minutes are running totals that include the whole days: a gap of 1 day 2 h
            // 30 min 15 s (95,415,000 ms) gives day 1, hour 2 + 24 = 26, min 30 + 1440 = 1470 and
            // sec 15.
            hour = diff % nd / nh + day * 24;// 计算差多少小时
            min = diff % nd % nh / nm + day * 24 * 60;// 计算差多少分钟
            sec = diff % nd % nh % nm / ns;// 计算差多少秒//输出结果
            // The printout subtracts the day share again, so for that gap it shows 1天2小時30分鐘15秒.
            System.out.println("時間相差:" + day + "天" + (hour - day * 24) + "小時"
                    + (min - day * 24 * 60) + "分鐘" + sec + "秒。");
            System.out.println("hour=" + hour + ",min=" + min);
            // Any value other than "h", in any letter case, selects minutes.
            if (diffMin.equalsIgnoreCase("h")) {
                return hour;
            } else {
                return min;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            if (diffMin.equalsIgnoreCase("h")) {
                return hour;
            } else {
                return min;
            }
        }
    }
        /*** 兩個時間之間差異 ***/
        public static String differentDaysByMillisecond(String startTime,String endTime,String format) {
            // The text stays empty when parsing fails or when every part is zero.
            String day = "";
            SimpleDateFormat sd = new SimpleDateFormat(format);
            long dayCount = 0, hourCount = 0, minCount = 0;
            try {
                //傳入字串類型
                Date date1 = sd.parse(startTime);
                Date date2 = sd.parse(endTime);

                long timediff = date2.getTime() - date1.getTime();//這樣得到的差值是毫秒級別
                 dayCount = (long)(timediff / (1000 * 60 * 60 * 24));//以天數為單位取整
                 hourCount = (long)((timediff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));//以小時為單位取整
                 minCount = (long)((timediff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60));//以分鐘為單位取整

                // Zero parts are left out and seconds are never shown: 1 day 0 h 5 min gives "1 天
                // 5 分鐘", 2 h 0 min 40 s gives "2 小時 ", and anything under one minute gives "".
                if(dayCount != 0){
                     day = dayCount + " 天 ";
                }
                if(hourCount != 0){
                    day += hourCount + " 小時 ";
                }
                if(minCount != 0){
                    day += minCount + " 分鐘";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return day;
        }

}
