/*
 * Keeps a small string-to-string map as JSON text in the app file "line_pay_cache.json" through
 * SysFile, and uses it to hold the transaction id of a LINE Pay order. getLinePayCache reads the
 * whole file back into a map. setLinePayCache reads that map, changes one key and writes the whole
 * map back. getLinePayTransactionId reads one entry from that map. clearLinePayCacheData writes
 * empty text to the file, and the next read turns that into an empty map.
 */
package com.david.appap_leezen.helper.custom;

import android.content.Context;

import com.david.appap_leezen.model.sys_file.SysFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

//紀錄line pay交易 用
public class LinePayOrderCacheHelper {
    private static final String FILE_NAME = "line_pay_cache.json";

    /**
     * Key under which setLinePayCache callers store the transaction id, and which
     * getLinePayTransactionId reads back.
     */
    public static String LINE_PAY_TRANSACTION_ID = "transaction_id";
    /**
     * 取出line pay暫存檔案資訊
     */
    public static HashMap<String, String> getLinePayCache(Context context){
        File file = SysFile.getFile(context, FILE_NAME);

        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String strValue = br.readLine();
            // Lines are joined with no separator. JSON spread over several lines still parses,
            // because line breaks between tokens are only whitespace.
            String cacheJson ="";
            while (strValue!=null) {
                cacheJson += strValue;
                strValue = br.readLine();
            }

            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            br.close();
            fr.close();
            // After clearLinePayCacheData the file holds "". That case returns a new empty map
            // instead of passing empty text to Gson.
            if(cacheJson.equals("")){return new HashMap<>();}
            Gson gson = new Gson();
            return gson.fromJson(cacheJson, type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new HashMap<>();
        } catch (IOException e){
            e.printStackTrace();

            return new HashMap<>();
        }
    }

    /**
     * 寫入line pay暫存檔案資訊
     */
    public static void setLinePayCache(Context context, String key, String value){
        // Read-modify-write of the whole file. Other keys already stored are kept, and an existing
        // value for the same key is replaced. key and value are trimmed, so neither may be null.
        HashMap<String, String> recordHash = getLinePayCache(context);
        String k = key.trim();
        String v = value.trim();

        if(recordHash==null){
            recordHash = new HashMap<>();
        }

        recordHash.put(k,v);

        Gson gson = new Gson();
        //寫到檔案
        SysFile.writeTextInFile(context, FILE_NAME, gson.toJson(recordHash));
    }

    /**
     * 暫存的最後一次下單transaction_id
     */
    public static String getLinePayTransactionId(Context context){
        HashMap<String, String> cacheMap = LinePayOrderCacheHelper.getLinePayCache(context);
        if(cacheMap!=null && cacheMap.get(LINE_PAY_TRANSACTION_ID)!=null){
            return cacheMap.get(LINE_PAY_TRANSACTION_ID);
        }

        // "" means no transaction id is stored, either because the key is absent or because the
        // file was cleared.
        return "";
    }

    /**
     * 清除line pay暫存檔案資訊
     */
    public static void clearLinePayCacheData(Context context){
        SysFile.writeTextInFile(context, FILE_NAME, "");
    }
}
