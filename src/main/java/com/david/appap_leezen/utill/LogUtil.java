/*
 * Writes a long message to the Android error log in chunks of up to 2000 characters, each tagged
 * "LogUtil " plus the title.
 */
package com.david.appap_leezen.utill;

import android.util.Log;

/**
 * log길이 제한 대응한 Util
 */

public class LogUtil {
    private static int LOG_MAXLENGTH = 2000;
    public static void e(String title, String message) {

        int strLength = message.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        // The loop stops after 100 chunks, so text past 200,000 characters is not logged. For
        // example, 4500 characters logs 0–2000, then 2000–4000, then 4000–4500.
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.e("LogUtil " + title , message.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.e("LogUtil " + title , message.substring(start, strLength));
                break;
            }
        }

    }

}
