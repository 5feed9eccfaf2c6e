/*
 * Keeps member values that are not held in the database, such as the phone carrier, the EDM
 * subscription and the invitation code, as a JSON string map in "member_cache_data.json" through
 * SysFile. getMemberCacheData reads the whole file and returns an empty map when the file is
 * missing, unreadable or empty. setMemberCacheData trims the key and value, puts them into the map
 * just read, and writes the whole map back. getMemberCacheValue returns "" for an absent key and
 * also writes that empty entry into the file.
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

public class MemberCacheDataHelper {
    /**
     * The JSON file that getMemberCacheData reads and setMemberCacheData rewrites as a whole.
     */
    private static final String FILE_NAME = "member_cache_data.json";
    public static final String PHONE_CARRIER = "phone_carrier";//租別
    public static final String SUBSCRIPTION_EDM = "subscription_edm";//訂閱EDM
    public static final String INVITATION_CODE = "invitation_code";//推薦碼

    /**
     * 取出member current data
     */
    public static HashMap<String, String> getMemberCacheData(Context context){
        File file = SysFile.getFile(context, FILE_NAME);

        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String strValue = br.readLine();
            String cacheJson ="";
            while (strValue!=null) {
                cacheJson += strValue;
                strValue = br.readLine();
            }

            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            br.close();
            fr.close();
            // An empty file returns a new map, so callers get a map instead of what Gson gives for
            // empty text.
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
     * 寫入member current data
     */
    public static void setMemberCacheData(Context context, String key, String value){
        // The whole map is rewritten on each call, so two calls for different keys both persist
        // only if they run one after the other.
        HashMap<String, String> recordHash = getMemberCacheData(context);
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
     * 取得會員電信商來源
     */
    public static String getMemberPhoneCarrier(Context context){
        return getMemberCacheValue(context, PHONE_CARRIER);
    }

    /**
     * Reading an absent key also writes it with "" through setMemberCacheData. A first call for
     * PHONE_CARRIER therefore returns "" and leaves {"phone_carrier":""} in the file.
     */
    public static String getMemberCacheValue(Context context, String key){
        String value = "";
        HashMap<String, String> memberHash = MemberCacheDataHelper.getMemberCacheData(context);
        if(memberHash!=null && memberHash.get(key)!=null){
            value = memberHash.get(key);
        }else{
            MemberCacheDataHelper.setMemberCacheData(context, key, "");
        }
        return value;
    }

}
