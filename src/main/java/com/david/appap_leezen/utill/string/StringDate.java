/*
 * Converts between timestamps, held as strings of seconds since the epoch, and formatted date
 * strings, using SimpleDateFormat with the default time zone and locale. Conversions to text
 * multiply the seconds by 1000 to get the milliseconds that Date needs. Conversions from text
 * divide getTime() by 1000 and drop the remainder.
 */
package com.david.appap_leezen.utill.string;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 時間轉換成各種格式
 */
public class StringDate {
    
    public String ccToDate(String datestamp, String datetype) {
        SimpleDateFormat sdf = new SimpleDateFormat(datetype);
        // Long.valueOf throws NumberFormatException for any input that is not a whole number.
        long ln_datestamp = Long.valueOf(datestamp);
        Date date = new Date(ln_datestamp * 1000);
        String sd = sdf.format(date);
        return sd;
    }

    public String getStrTimeDash(String datestamp) {
        // The pattern puts a newline and spaces between the date and the time, so the result spans
        // two lines.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd \n HH:mm");
        long ln_datestamp = Long.valueOf(datestamp);
        Date date = new Date(ln_datestamp * 1000);
        String sd = sdf.format(date);
        return sd;
    }

    public ArrayList<Integer> getStrDate(String datestamp) {
        ArrayList<Integer> puu = new ArrayList<Integer>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long ln_datestamp = Long.valueOf(datestamp);
        Date date = new Date(ln_datestamp * 1000);
        String sd = sdf.format(date);
        // Splitting the yyyy-MM-dd text on '-' gives the year, month and day in that order, with
        // months counted from 1.
        String[] s = sd.split("-");
        for (int i = 0; i < s.length; i++) {
            puu.add(Integer.valueOf(s[i]));
        }
        return puu;
    }

    public String dateStrToCC(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long l = date.getTime() / 1000;
        String stp = String.valueOf(l);
        return stp;
    }

    public String dateStrToCCInSql(String str, String strType) {
        SimpleDateFormat sdf = new SimpleDateFormat(strType);
        // "0" is returned when parsing fails, after the stack trace is printed.
        String stp = "0";
        try {
            long l = sdf.parse(str).getTime() / 1000;
            stp = String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stp;
    }

    public String stringArrayToString(){
        return "";
    }



}
