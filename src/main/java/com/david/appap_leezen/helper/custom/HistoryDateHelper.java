/*
 * Computes the date range for a history search that ends now and starts three, seven or thirty
 * days back. The range comes in two forms: full timestamps for queries and date-only strings for
 * display.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.utill.date.GetDate;

import java.io.Serializable;

public class HistoryDateHelper {

    public enum DateType {
        ThreeDays, SevenDays, ThirtyDays
    }

    public static HistoryDateDto getSearchHistoryDate(DateType dateType) {
        HistoryDateDto historyDateDto = new HistoryDateDto();

        historyDateDto.endDate = new GetDate().getNowTime("yyyy-MM-dd HH:mm:ss");
        historyDateDto.showEndDate = new GetDate().getNowTime("yyyy-MM-dd");
        // ThreeDays keeps this default, since the switch has no case for it.
        int startDay = -3;
        switch (dateType) {
            case SevenDays:
                startDay = -7;
                break;
            case ThirtyDays:
                startDay = -30;
                break;
        }
        historyDateDto.showStartDate = new GetDate().getNotNowTime("yyyy-MM-dd", startDay);
        // The start is midnight of the start day, so the first day is covered in full; the end
        // keeps the current time.
        historyDateDto.startDate = historyDateDto.showStartDate + " 00:00:00";
        return historyDateDto;
    }


    /**
     * Serializable, so it can be put into a Bundle or Intent.
     */
    public static class HistoryDateDto implements Serializable {
        public String startDate = "", showStartDate = "";
        public String endDate = "", showEndDate = "";
    }
}
