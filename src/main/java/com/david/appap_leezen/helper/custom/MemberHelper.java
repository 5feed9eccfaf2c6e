/*
 * Manages the logged-in member's state in three stores: the acckey in "member.json" through
 * SysFile, the single member row in the SQLite table custom_member through DbMethod, and accKey in
 * GlobalValue and SharedPrefUtils. addMemberData maps the server's member JSON onto the table's
 * columns, then inserts the row when the table is empty or updates the existing row otherwise. It
 * also records a non-empty acckey in all three places. clearMemberTable empties every one of these
 * stores, and checkMemberLogin treats any row in custom_member as logged in.
 * createModifyMemberJson turns a field map into the JSON body for a member update.
 */
package com.david.appap_leezen.helper.custom;

import android.content.Context;
import android.database.Cursor;

import com.david.appap_leezen.entity.dto.DBConnect;
import com.david.appap_leezen.entity.dto.MemberDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.sys_file.SysFile;
import com.david.appap_leezen.utill.SharedPrefUtils;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.sql.DbMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MemberHelper implements DBConnect {
    private static final String FILE_NAME = "member.json";
    /**
     * One DbMethod instance is shared by every static method here.
     */
    private static final DbMethod dbMethod = new DbMethod();

    public static final String MEMBER_ACCKEY = "member_acckey";

    /**
     * 取出member acckey
     */
    public static HashMap<String, String> getMemberOption(Context context){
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
            // An empty member.json, for example after clearFile, is read as an empty map.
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
     * 取得acckey
     */
    public static String getAcckey(Context context){
        String acocunt = "";
        HashMap<String, String> memberHash = MemberHelper.getMemberOption(context);
        // Returns "" when no acckey has been stored.
        if(memberHash!=null && memberHash.get(MEMBER_ACCKEY)!=null){
            acocunt = memberHash.get(MEMBER_ACCKEY);
        }
        return acocunt;
    }

    /**
     * 寫入acckey
     */
    public static void setAcckey(Context context, String acckey){
        // Only MEMBER_ACCKEY is replaced. Any other keys already in member.json are kept. acckey
        // must not be null because it is trimmed.
        HashMap<String, String> recordHash = getMemberOption(context);
        String acc = acckey.trim();

        if(recordHash==null){
            recordHash = new HashMap<>();
        }

        recordHash.put(MEMBER_ACCKEY,acc);

        Gson gson = new Gson();
        //寫到檔案
        SysFile.writeTextInFile(context, FILE_NAME, gson.toJson(recordHash));
    }

    /**
     * 取出member資料
     */
    public static Cursor getMember(DbHelper dbHelper){
        String sql = "select * from custom_member";
        return dbMethod.customSearchConditionTable(dbHelper, sql);
    }

    /**
     * 從資料庫檢查會員是否有登入
     */
    public static boolean checkMemberLogin(DbHelper dbHelper){
        // The member counts as logged in when custom_member has at least one row, no matter what
        // that row holds.
        int count = 0;
        Cursor cursor = getMember(dbHelper);
        count = cursor.getCount();
        cursor.close();

        return count>0;
    }

    /**
     * 清除所有會員資料 登出清除用
     */
    public static void clearMemberTable(Context context, DbHelper dbHelper){
        //清sql member資料
        dbMethod.deleteTableData(dbHelper, "custom_member");
        //清member檔案
        SysFile.clearFile(context, FILE_NAME);

        //清除accKey global value
        GlobalValue.accKey = "";
        // accKey is blanked in SharedPrefUtils, GlobalValue and member.json, so every later read
        // of the acckey returns "".
        SharedPrefUtils.saveData(context, SharedPrefUtils.valueList.accKey.name(), "");
    }

    /**
     * 新增會員人資料
     */
    public static void addMemberData(Context context, DbHelper dbHelper, String acckey, String dataJson){
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> dataHash = jsonToData.jsonObjectToData(dataJson);

        // If the JSON yields no fields, nothing is written to the database or to any store.
        if(dataHash.keySet().size()>0) {
            Cursor searchCursor = null;
            try {
                //取得db欄位
                ArrayList<String> dbColumn = dbMethod.getDBColumnAll(dbHelper, "custom_member");

                //確認是否有資料的原始物件
                searchCursor = dbMethod.searchTable(dbHelper, "custom_member");
                int count = searchCursor.getCount();

                //塞入值
                HashMap<String, String> insertHash = new HashMap<>();
                for (String column : dbColumn) {
                    switch(column){
                        case "birthday":{
                            //判斷西元年
                            String birthday = dataHash.get("birthday");;
                            // A missing birthday, or one containing "0001-01-01", is stored as "".
                            if(birthday==null || birthday.indexOf("0001-01-01")>-1){
                                birthday = "";
                            }
                            insertHash.put(column, birthday);
                        }
                        break;
                        // acc_key is never taken from the JSON. It is set below only from the
                        // acckey argument.
                        case "acc_key":{
                            //這裡自己產生acckey
                        }
                        break;
                        case "extension_number":{
                            // "#" characters are removed, so "#123" becomes "123". If the JSON has
                            // no extension_number, the call throws and the catch below ends the
                            // method without saving the row.
                            String exNum = dataHash.get(column).replace("#","");
                            insertHash.put(column, exNum);
                        }
                        break;
                        // phone_carrier goes to MemberCacheDataHelper's file and is not put into
                        // insertHash, so the database column for it gets no value from this
                        // method.
                        case "phone_carrier":{
                            //暫存
                            MemberCacheDataHelper.setMemberCacheData(context, MemberCacheDataHelper.PHONE_CARRIER, dataHash.get(column));
                        }
                        break;
                        case "invitation_code":{
                            // The value is read from the JSON key "Invitation_code", with a
                            // capital I, and stored in the invitation_code column.
                            insertHash.put(column, dataHash.get("Invitation_code"));
                        }
                        break;
                        case "sex":{
                            String sex = dataHash.get("sex");
                            // A missing sex is stored as "unknown".
                            if(sex==null || sex.equals("unknown")){
                                sex = "unknown";
                            }
                            insertHash.put(column, sex);
                        }
                        break;
                        default:{
                            insertHash.put(column, dataHash.get(column));
                        }
                    }
                }

                //紀錄acckey
                if (!acckey.equals("")) {
                    insertHash.put("acc_key", acckey);
                    MemberHelper.setAcckey(context, acckey);
                    SharedPrefUtils.saveData(context, SharedPrefUtils.valueList.accKey.name(), acckey);

                    //global value
                    GlobalValue.accKey = acckey;

                }

                // When the table is empty, a row is inserted. Otherwise the row the search cursor
                // points at is updated by its id.
                if (count == 0) {
                    searchCursor.close();
                    //新增member資料
                    dbMethod.addSQL(dbHelper, "custom_member", insertHash);
                } else {
                    //更新member資料
                    String memberId = searchCursor.getString(searchCursor.getColumnIndex("id"));
                    searchCursor.close();
                    dbMethod.updateSQL(dbHelper, "custom_member", "id", memberId, insertHash);
                }
            } catch (Exception e) {
                if (searchCursor != null && !searchCursor.isClosed()) {
                    searchCursor.close();
                }
            }
        }
    }

    /**
     * 會員更新 新的 資料傳回server
     */
    public static String createModifyMemberJson(HashMap<String, String> dataHash){
        // Fields missing from dataHash stay null, and Gson leaves null fields out of the JSON by
        // default. edm_subscription_enabled is always sent as false.
        MemberDto memberDto = new MemberDto();
        memberDto.name = dataHash.get("name");
        memberDto.email = dataHash.get("email");
        memberDto.birthday = dataHash.get("birthday");
        memberDto.sex = dataHash.get("sex");
        memberDto.area_code = dataHash.get("area_code");;
        memberDto.tel = dataHash.get("tel");
        memberDto.extension_number = dataHash.get("extension_number");
        memberDto.city = dataHash.get("city");
        memberDto.district = dataHash.get("district");
        memberDto.address = dataHash.get("address");;
        memberDto.phone_carrier = dataHash.get("phone_carrier");
        memberDto.edm_subscription_enabled = false;

        Gson gson = new Gson();
        return gson.toJson(memberDto);
    }
}
