/*
 * Builds JSON request bodies for member updates from the member row currently stored in
 * custom_member. getMemberData copies every column of that row into a map and normalises some of
 * them: edm_subscription_enabled becomes a boolean, birthday is passed through StringDate and
 * "0001-01-01" is blanked, acc_key is left out, and a missing sex becomes "unknown". Each public
 * builder takes that map, overwrites the fields being changed, and serialises the whole map with
 * Gson. The server therefore receives the full stored profile plus the new values.
 */
package com.david.appap_leezen.helper.custom;

import android.database.Cursor;

import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.utill.sql.DbMethod;
import com.david.appap_leezen.utill.string.StringDate;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberInfoHelper {
    private static final DbMethod dbMethod = new DbMethod();

    /**
     * 取得memberdata from sql
     */
    private static HashMap<String, Object> getMemberData(DbHelper dbHelper){
        // Column names come from the table itself, so adding a column to custom_member adds it to
        // the JSON without changing this code.
        ArrayList<String> dbColumn = dbMethod.getDBColumnAll(dbHelper, "custom_member");
        Cursor cursor = MemberHelper.getMember(dbHelper);

        HashMap<String, Object> dataHash = new HashMap<>();
        for(String column : dbColumn){
            switch (column){
                case "edm_subscription_enabled":{
                    String isWrite = cursor.getString(cursor.getColumnIndex(column));
                    // Only null, "" or "false" become false. Any other text, such as "true" or
                    // "1", becomes true.
                    if(isWrite==null || isWrite.equals("false") || isWrite.equals("")){
                        dataHash.put(column, false);
                    }else{
                        dataHash.put(column, true);
                    }
                }break;
                case "birthday":{
                    String temp = cursor.getString(cursor.getColumnIndex("birthday"));
                    // No birthday stored (NULL or "") is sent as "" without parsing.
                    if(temp==null || temp.equals("")){ dataHash.put(column, ""); break; }
                    // A stored date is converted to its 民國年 form and back again with the same
                    // pattern. A result that is null or contains "0001-01-01" is sent as "".
                    String ccBirthday = new StringDate().dateStrToCCInSql(temp, "yyyy-mm-dd");//民國年
                    String birthday = new StringDate().ccToDate(ccBirthday, "yyyy-mm-dd");
                    if(birthday==null || birthday.indexOf("0001-01-01")>-1){
                        birthday = "";
                    }
                    dataHash.put(column, birthday);//西元年
                }break;
                // acc_key is left out of the map, so it never appears in the update JSON.
                case "acc_key":{
                }break;
                case "sex":{
                    String sex = cursor.getString(cursor.getColumnIndex("sex"));
                    if(sex==null || sex.equals("unknown")){
                        sex = "unknown";
                    }
                    dataHash.put(column, sex);
                }break;
                default:{
                    // Every other column is copied as its stored text, and a NULL column becomes a
                    // null value that Gson leaves out.
                    dataHash.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
            }
        }
        cursor.close();

        return dataHash;
    }

    /**
     * 會員更新 新的 資料傳回server
     */
    public static String createModifyMemberInfoJson(DbHelper dbHelper, String name, String email, String birthday){
        // The stored row supplies every field. Only name, email and birthday are then replaced by
        // the arguments, and birthday is sent exactly as the caller gives it.
        HashMap<String, Object> dataHash = getMemberData(dbHelper);
        dataHash.put("name",name);
        dataHash.put("email",email);
        dataHash.put("birthday",birthday);

        Gson gson = new Gson();
        return gson.toJson(dataHash);
    }

    /**
     * 更新custome member phone_carrier
     */
    public static String createMemberModifyPhoneCarrier(DbHelper dbHelper, String phoneCarrier){
        HashMap<String, Object> dataHash = getMemberData(dbHelper);

        // Only phone_carrier is replaced. Every other field is resent as stored.
        dataHash.put("phone_carrier",phoneCarrier);

        Gson gson = new Gson();
        return gson.toJson(dataHash);
    }

}
