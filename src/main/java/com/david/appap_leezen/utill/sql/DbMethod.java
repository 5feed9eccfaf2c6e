/*
 * Reads and writes SQLite tables reached through a DbHelper, and merges lists of incoming rows,
 * each a string map, into a table keyed by its "sid" column. The query helpers return cursors
 * already moved to the first row, and the column and sync methods read those cursors and then
 * close them. Each write helper opens a writable database, runs one insert, update or delete, and
 * closes it again. The sync methods store the helper, table, incoming rows and an optional filter
 * column/value in instance fields before calling checkSqlExist or delOldData, which read those
 * fields. An instance therefore holds the state of one sync at a time.
 */
package com.david.appap_leezen.utill.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.david.appap_leezen.helper.sql.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DbMethod  {
    private static final String TAG = SQLiteDatabase.class.getSimpleName();
    /**
     * Filter column for delOldData. An empty value makes delOldData scan the whole table, and a
     * non-empty one limits it to rows where this column equals myKeyValue.
     */
    private String myKey = "";
    private String myKeyValue = "";
    private DbHelper dbHelper;
    private ArrayList<HashMap<String,String>> myData;
    private String myTable;
    /**
     * These are final fields with constant initialisers, which makes them constant variables, so
     * they can be used as case labels in the switch of getDBColumnWithType.
     */
    private final int STRING_TYPE = Cursor.FIELD_TYPE_STRING;
    private final int INTEGER_TYPE = Cursor.FIELD_TYPE_INTEGER;


    /**
     * 查詢資料庫的欄位(所有)
     * */
    public ArrayList<String> getDBColumnAll(DbHelper helper , String tableName){
        ArrayList<String> columns = new ArrayList<String>();
        Cursor getColumn = searchTable(helper, tableName);
        // getColumnCount comes from the query's result columns, so the names are listed even when
        // the table has no rows.
        for (int i = 0; i < getColumn.getColumnCount(); i++) {
            columns.add(getColumn.getColumnName(i));
        }
        getColumn.close();
        return columns;
    }

    /**
     * 查詢資料庫的欄位(條件)
     * */
    public ArrayList<String> getDBColumnCondition(DbHelper helper , String tableName , String needRemoveColumnName ){
        ArrayList<String> columns = new ArrayList<String>();
        Cursor getColumn = searchTable(helper, tableName);
        for (int i = 0; i < getColumn.getColumnCount(); i++) {
            String name = getColumn.getColumnName(i);
            if( !name.equals(needRemoveColumnName) ){
                columns.add( name );
            }
        }
        getColumn.close();
        return columns;
    }

    /**
     * 查詢該欄位的型別
     * */
    public ArrayList<HashMap<String,String>> getDBColumnWithType(DbHelper helper , String tableName){
        ArrayList<HashMap<String,String>> columns = new ArrayList<HashMap<String,String>>();
        Cursor getColumn = searchTable(helper, tableName);
        for (int i = 0; i < getColumn.getColumnCount(); i++) {
            HashMap<String,String> data = new HashMap<String,String>();
            String columnName = getColumn.getColumnName(i);
            // The type is read from the first row, where searchTable left the cursor. With no
            // rows, FIELD_TYPE_NULL is used instead, because getType would have no row to read.
            int columnType = getColumn.getCount() > 0 ? getColumn.getType(i) : Cursor.FIELD_TYPE_NULL;
            data.put("name" , columnName);
            // Only TEXT and INTEGER values get a "type" entry. A float, blob or null value in the
            // first row, or an empty table, leaves the map holding just "name".
            switch (columnType){
                case STRING_TYPE:
                    data.put("type" , "string");
                    break;
                case INTEGER_TYPE:
                    data.put("type" , "integer");
                    break;
            }
            columns.add( data );
        }
        getColumn.close();
        return columns;
    }

    /**
     * 查詢資料表 Table 資料用
     */
    public Cursor searchTable( DbHelper helper , String tableName ) {

        // The table name is concatenated straight into the SQL, so it must be a real table name,
        // not user text. moveToFirst lets callers read row 0 without moving the cursor, and
        // callers must close the cursor.
        Cursor myResult = helper.getReadableDatabase().rawQuery("SELECT * FROM "  + tableName , null);
        myResult.moveToFirst();
        return myResult;
    }


    /**
     * 查詢欄位符合特定條件
     */
    public Cursor searchConditionTable( DbHelper helper , String tableName , String column , String sid ) {

        // Only the value is bound as a parameter. The table and column names are placed into the
        // SQL text as they are.
        Cursor myResult = helper.getReadableDatabase().rawQuery("SELECT * FROM "  + tableName  +" WHERE " + column + " = ?"  , new String[]{String.valueOf(sid)});
        myResult.moveToFirst();
        return myResult;
    }

    /**
     * 查詢欄位符合特定條件
     */
    public Cursor searchConditionTable( DbHelper helper , String tableName , String condition ) {

        // condition is pasted after WHERE verbatim, so it must already be valid SQL with any
        // literals quoted.
        Cursor myResult = helper.getReadableDatabase().rawQuery("SELECT * FROM "  + tableName  +" WHERE " + condition  , null);
        myResult.moveToFirst();
        return myResult;
    }

    /**
     * 自定義sql訊息
     */
    public Cursor customSearchConditionTable( DbHelper helper  ,  String sql) {
        Cursor myResult = helper.getReadableDatabase().rawQuery(sql, null);
        myResult.moveToFirst();
        return myResult;
    }

    /**
     * 新增 Table 資料用方法
     */
    public boolean addSQL( DbHelper helper , String mTable_name, HashMap<String, String> mHaspMap) {
        // Blank values go through setValue and become null, and checkString then turns null or the
        // text "null" into "". For example, "  " is stored as "" and "null" is stored as "". Keys
        // whose map value is null are left out, so those columns get their default.
        SQLiteDatabase db = helper.getWritableDatabase();

        // 建立準備輸入資料庫的資料內容
        ContentValues values = new ContentValues();

        for ( String key : mHaspMap.keySet() ) {

            String value = mHaspMap.get(key);
            if (value != null) {

                values.put(key, checkString(setValue(value)));
            }
        }

        long rowId = db.insert(mTable_name, null, values);

        db.close();
        // SQLiteDatabase.insert returns -1 when the insert fails, so false here means no row was
        // added.
        return rowId != -1;
    }

    private String checkString(String value) {

        if (value == null || value.equals("") || value.equals("null"))
            value = "";

        return value;
    }

    /**
     * 新增多筆 Table 資料用方法
     */
    public void addMulti( DbHelper helper , String mTable_name, ArrayList<HashMap<String, String>> mArrayList) {

        SQLiteDatabase db = helper.getWritableDatabase();

        if (mArrayList.size() != 0) {
            // Builds one multi-row INSERT statement. The column list comes from the first map, and
            // each row's values are written in the order its own map's keys iterate. All maps are
            // expected to hold the same keys. The database is opened even for an empty list, but
            // only that branch closes it.
            db.execSQL("INSERT INTO  " + mTable_name + " " + getColumnStr(mArrayList.get(0))
                    + " VALUES " + getMultiInsertValueStr(mArrayList) + ";");
            db.close();
        }
    }

    /**
     * 修改資料用方法
     */
    public void updateSQL( DbHelper helper , String mTable_name , String mColumn, String mValue, HashMap<String, String> mHaspMap) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (String key : mHaspMap.keySet()) {

            String value = mHaspMap.get(key);
            if (value != null) {

                // Unlike addSQL, blank strings stay null here, so an update writes SQL NULL into
                // those columns rather than "".
                values.put(key, setValue(value));
            }
        }

        db.update(mTable_name, values, " " + mColumn + " = ? ", new String[]{String.valueOf(mValue)});

        db.close();
    }

    /**
     * 修改資料用方法
     */
    public void updateSQL( DbHelper helper , String mTable_name , String mColumn, String mValue[], HashMap<String, String> mHaspMap) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (String key : mHaspMap.keySet()) {

            String value = mHaspMap.get(key);
            if (value != null) {

                values.put(key, setValue(value));
            }
        }
        // 設置更新條件
        if(mColumn != null && !mColumn.equals("") && mValue.length != 0){
            db.update(mTable_name, values, mColumn + " = ? ", mValue);
        }else {
            db.update(mTable_name, values, null , null);
        }

        db.close();
    }



    /**
     * 修改資料用方法
     */
    public void updateSQL( DbHelper helper , String mTable_name , String mValue, HashMap<String, String> mHaspMap) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        for (String key : mHaspMap.keySet()) {

            String value = mHaspMap.get(key);
            if (value != null) {

                values.put(key, setValue(value));
            }
        }

        // Updates the rows whose sid column equals mValue. The sync methods use this to overwrite
        // an existing row with all non-null fields of an incoming map.
        db.update(mTable_name, values, " sid = ? ", new String[]{String.valueOf(mValue)});

        db.close();
    }

    /**
     * 更新單一欄位用方法
     */
    public void updateSQL( DbHelper helper , String mTable_name , String mValue, String column, String mContent) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A blank mContent becomes null through setValue, so this clears the column rather than
        // writing an empty string.
        values.put(column, setValue(mContent));
        db.update(mTable_name, values, " sid = ? ", new String[]{String.valueOf(mValue)});
        db.close();
    }

    /**
     * 刪除指定 sid 的資料
     */
    public void deleteSQL( DbHelper helper , String mTable_name, Object mValue) {

        SQLiteDatabase db = helper.getWritableDatabase();

        // String.valueOf turns the Object into text for binding, so a number and its string form
        // match the same sid.
        db.delete(mTable_name, " sid = ? ", new String[]{String.valueOf(mValue)});
        db.close();
    }

    /**
     * 刪除多筆用方法(依 id 欄位)
     */
    public void deleteMulti( DbHelper helper , String mTable_name , ArrayList<String> mArr) {

        // 串接id參數佔位符
        StringBuilder ids = new StringBuilder();
        // Builds one "?" per id to match the bound arguments. For example, ids ["4","7","9"] give
        // " id in (?, ?, ?)" with args {"4","7","9"}. This method matches on the "id" column, not
        // "sid".
        String[] args = new String[mArr.size()];
        for (int i = 0; i < mArr.size(); i++) {
            if (i > 0) {
                ids.append(", ");
            }
            ids.append("?");
            args[i] = String.valueOf(mArr.get(i));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // 設計刪除的sqlite語法
        db.delete(mTable_name, " id in (" + ids + ")", args);
        db.close();
    }

    /**
     * 刪除資料用方法
     */
    public void deleteSQL( DbHelper helper , String mTable_name, String column, String mValue) {

        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete(mTable_name, column + " = ? ", new String[]{String.valueOf(mValue)});
        db.close();
    }

    /***
     * 自定義刪除語法
     */
    public void deleteCustom( DbHelper helper , String sql ){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Runs any SQL statement that returns no rows, not only deletes, as given.
        db.execSQL(sql);
        db.close();
    }

    /**
     * 刪除資料表所有資料且留下表頭
     */
    public void deleteTableData( DbHelper helper, String TableName ) {

        SQLiteDatabase db = helper.getWritableDatabase();
        // A null WHERE clause deletes every row while keeping the table and its columns.
        db.delete(TableName, null , null);
        db.close();
    }

    /**
     * 刪除所有資料並重新新增資料
     */
    public boolean clearAndInsertData( DbHelper helper , String tableName, ArrayList<HashMap<String, String>> mArr) {

        // Each addSQL call opens and closes the database itself. The result of each insert is not
        // checked, so the method returns true even if some rows failed.
        deleteTableData( helper, tableName );

        for (int i = 0; i < mArr.size(); i++) {

            addSQL( helper ,tableName, mArr.get(i));
        }

        return true;
    }

    /**
     * 建立新增多筆欄位語法
     */
    private String getColumnStr(HashMap<String, String> mHashMap) {

        String mStr = "";

        // 單身的新增語法只要列印column 一次就好
        for (String key : mHashMap.keySet()) {

            // An empty mStr marks the first column, which opens the list with "( ". Later keys are
            // prefixed with ", ". For keys a and b this gives "( a, b)". An empty map yields just
            // ")".
            if ("".equals(mStr)) {
                mStr = "( " + key;
            } else {
                mStr += ", " + key;
            }
        }

        // 將最後方的")" 補入 string的eqlite語法中
        mStr += ")";

        return mStr;
    }

    /**
     * 取得新增單筆資料內部語法
     */
    private String getSingleInsertValueStr(HashMap<String, String> mHaspMap) {

        String mStr = "";

        for (String key : mHaspMap.keySet()) {

            String mValue = mHaspMap.get(key);

            // Null and the text "null" are written as empty strings. Doubling each single quote
            // keeps a value such as O'Neil inside the quoted SQL literal, as 'O''Neil'.
            if (mValue == null || mValue.equals("null")) {
                mValue = "";
            }
            // 跳脫單引號
            mValue = mValue.replace("'", "''");

            if ("".equals(mStr)) {
                mStr = "('" + mValue + "'";
            } else {
                mStr += ",'" + mValue + "'";
            }
        }

        // 將最後方的)補入 string的eqlite語法中
        mStr += ")";

        return mStr;
    }

    /**
     * 建立新增多筆資料語法
     */
    private String getMultiInsertValueStr(
            ArrayList<HashMap<String, String>> mArrayList) {

        String mStr = "";

        // 將各筆資料的值語法串接起來
        for (HashMap<String, String> mHaspMap : mArrayList) {

            if ("".equals(mStr)) {
                // Row tuples are joined with commas. For example, two rows give
                // "('1','x'),('2','y')", which follows VALUES in addMulti.
                mStr = getSingleInsertValueStr(mHaspMap);
            } else {
                mStr += "," + getSingleInsertValueStr(mHaspMap);
            }
        }

        return mStr;
    }

    /**
     * 過濾空字串資料
     */
    public String setValue(String mValue) {

        // Whitespace-only input such as "  " returns null, and any other value is returned
        // unchanged. A null argument throws at trim, so callers pass only non-null values.
        if (mValue.trim().equals("") || mValue.isEmpty())
            mValue = null;

        return mValue;
    }

    /**
     * 自動新增條件用方法
     * 單欄位判斷用●如果本地方沒有資料直接新增
     */
    public void addAndUpdateNoKey(DbHelper dbHelper , String TableName , ArrayList<HashMap<String, String>> mData ) {

        // This cursor is used only to test whether the table is empty, and it is closed at the end
        // of the method.
        Cursor getCursor = searchTable(dbHelper, TableName);

        // On an empty table every incoming row is inserted directly, with no sid comparison and no
        // deletion.
        if (getCursor.getCount() == 0) {

            for (int i = 0; i < mData.size(); i++) {
                addSQL( dbHelper , TableName, mData.get(i));
            }

        } else {

            String VersionDate;
            updateVersion:
            {

                // An empty myKey makes delOldData treat the whole table as its scope, so any local
                // row whose sid is missing from mData is deleted. The fields must be set before
                // delOldData and checkSqlExist run, because both read them. A failure while
                // deleting is logged, and the merge still goes on.
                myKey = "";

                this.dbHelper = dbHelper;
                this.myData = mData;
                this.myTable = TableName;

                try {

                    delOldData();//先刪除

                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < mData.size(); i++) {

                    // 已資料表來判斷這筆指定條件 sid這個欄位 名字叫做sid 而key值是  mData.get(i).get("sid") 先去資料表裡面查詢有無這個 sid資料
                    if (checkSqlExist(TableName, "sid", mData.get(i).get("sid"))) {

                        // 以資料表來判斷 如果資料表裡面有這個 sid了  判斷這個候選人有無更新資料日期欄位 須他判斷此條件： 此筆更新日期和內本地日期更晚
                        Cursor getSingleCond = searchConditionTable(dbHelper, TableName, "sid", mData.get(i).get("sid"));
                        VersionDate = mData.get(i).get("updatedate");

                        // The incoming updatedate is compared as an integer with the stored one,
                        // and the row is updated only when the incoming value is larger. For
                        // example, incoming "20" against local 15 updates the row, while local 25
                        // leaves it alone. The text "null" forces an update. A value that is not a
                        // number, or a missing column, throws here and is logged, and that row is
                        // skipped.
                        if (!VersionDate.equals("null")) {

                            try {

                                // mData.get(i).get("updatedate") 這個是candidate資料 getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate") 這個是資料庫本機資料 的更新時間了
                                if (Integer.valueOf(mData.get(i).get("updatedate")) > getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate"))) {

                                    updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                        }
                        getSingleCond.close();

                        // 如果輸入的sid 資料不存在於本機資料表內的話我們就要將他新增到資料表內
                    } else {
                        addSQL( dbHelper , TableName, mData.get(i));
                    }
                }

                break updateVersion;// 跳出創造的標籤線路
            }
        }

        getCursor.close();
    }



    /**
     * 自動新增條件用方法
     */
    public void addAndUpdate(DbHelper dbHelper , String TableName , ArrayList<HashMap<String, String>> mData , String constraintTarget  , String mKeyValue ) {

        Cursor getCursor = searchTable(dbHelper, TableName);

        if (getCursor.getCount() == 0) {

            for (int i = 0; i < mData.size(); i++) {
                addSQL( dbHelper , TableName, mData.get(i));
            }

        } else {

            String VersionDate;
            updateVersion:
            {

                // Here delOldData limits deletion to local rows where constraintTarget equals
                // mKeyValue. Rows outside that subset are kept even when their sid is absent from
                // mData.
                myKey = constraintTarget;
                myKeyValue = mKeyValue;

                this.dbHelper = dbHelper;
                this.myData = mData;
                this.myTable = TableName;

                try {

                    delOldData();//先刪除

                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < mData.size(); i++) {


                    // 已資料表來判斷這筆指定條件 sid這個欄位 名字叫做sid 而key值是  mData.get(i).get("sid") 先去資料表裡面查詢有無這個 sid資料
                    if (checkSqlExist(TableName, "sid", mData.get(i).get("sid"))) {

                        // 以資料表來判斷 如果資料表裡面有這個 sid了  判斷這個候選人有無更新資料日期欄位 須他判斷此條件： 此筆更新日期和內本地日期更晚
                        Cursor getSingleCond = searchConditionTable(dbHelper, TableName, "sid", mData.get(i).get("sid"));
                        VersionDate = mData.get(i).get("updatedate");

                        if (!VersionDate.equals("null")) {

                            // Unlike addAndUpdateNoKey, a row whose stored updatedate is an empty
                            // string is never updated from a dated incoming row. Only
                            // NumberFormatException is caught, so other failures propagate to the
                            // caller.
                            if (getSingleCond.getString(getSingleCond.getColumnIndex("updatedate")).length() > 0) {

                                // mData.get(i).get("updatedate") 這個是candidate資料 getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate") 這個是資料庫本機資料 的更新時間了
                                try {
                                    if (Integer.valueOf(mData.get(i).get("updatedate")) > getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate"))) {

                                        updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                        }
                        getSingleCond.close();

                        // 如果輸入的sid 資料不存在於本機資料表內的話我們就要將他新增到資料表內
                    } else {
                        addSQL( dbHelper , TableName, mData.get(i));
                    }
                }

                break updateVersion;// 跳出創造的標籤線路
            }
        }

        getCursor.close();
    }


    /**
     * 自動新增條件用方法
     */
    public void addAndUpdateUnDel(DbHelper dbHelper , String TableName , ArrayList<HashMap<String, String>> mData , String constraintTarget  , String mKeyValue ) {

        Cursor getCursor = searchTable(dbHelper, TableName);

        if (getCursor.getCount() == 0) {

            for (int i = 0; i < mData.size(); i++) {

                addSQL( dbHelper , TableName, mData.get(i));
            }

        } else {

            String VersionDate;
            updateVersion:
            {

                // These filter fields are set, but this variant never calls delOldData, so local
                // rows missing from mData are kept. Only the update and insert logic of
                // addAndUpdate applies.
                myKey = constraintTarget;
                myKeyValue = mKeyValue;

                this.dbHelper = dbHelper;
                this.myData = mData;
                this.myTable = TableName;

                for (int i = 0; i < mData.size(); i++) {

                    // 已資料表來判斷這筆指定條件 sid這個欄位 名字叫做sid 而key值是  mData.get(i).get("sid") 先去資料表裡面查詢有無這個 sid資料
                    if (checkSqlExist(TableName, "sid", mData.get(i).get("sid"))) {

                        // 以資料表來判斷 如果資料表裡面有這個 sid了  判斷這個候選人有無更新資料日期欄位 須他判斷此條件： 此筆更新日期和內本地日期更晚
                        Cursor getSingleCond = searchConditionTable(dbHelper, TableName, "sid", mData.get(i).get("sid"));
                        VersionDate = mData.get(i).get("updatedate");

                        if (!VersionDate.equals("null")) {

                            if (getSingleCond.getString(getSingleCond.getColumnIndex("updatedate")).length() > 0) {

                                // mData.get(i).get("updatedate") 這個是candidate資料 getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate") 這個是資料庫本機資料 的更新時間了
                                try {
                                    if (Integer.valueOf(mData.get(i).get("updatedate")) > getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate"))) {

                                        updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {

                            updateSQL( dbHelper , TableName, mData.get(i).get("sid"), mData.get(i));
                        }
                        getSingleCond.close();

                        // 如果輸入的sid 資料不存在於本機資料表內的話我們就要將他新增到資料表內
                    } else {
                        addSQL( dbHelper ,TableName, mData.get(i));
                    }
                }

                break updateVersion;// 跳出創造的標籤線路
            }
        }

        getCursor.close();
    }


    /**
     * 自動新增條件用方法
     * 這方法不會刪除多餘的資料只會更新 或 新增
     */
    public void addAndUpdateUnDel(DbHelper dbHelper , String TableName , ArrayList<HashMap<String, String>> mData ) {

        Cursor getCursor = searchTable(dbHelper, TableName);

        if (getCursor.getCount() == 0) {

            for (int i = 0; i < mData.size(); i++) {
                addSQL( dbHelper , TableName, mData.get(i));
            }

        } else {

            String VersionDate;
            updateVersion:
            {

                // No filter field is set and delOldData is not called. The update rule matches
                // addAndUpdateNoKey, with any parse or column failure logged and the row skipped.
                this.dbHelper = dbHelper;
                this.myData = mData;
                this.myTable = TableName;

                for (int i = 0; i < mData.size(); i++) {


                    // 已資料表來判斷這筆指定條件 sid這個欄位 名字叫做sid 而key值是  mData.get(i).get("sid") 先去資料表裡面查詢有無這個 sid資料
                    if (checkSqlExist(TableName, "sid", mData.get(i).get("sid"))) {

                        // 以資料表來判斷 如果資料表裡面有這個 sid了  判斷這個候選人有無更新資料日期欄位 須他判斷此條件： 此筆更新日期和內本地日期更晚
                        Cursor getSingleCond = searchConditionTable( dbHelper , TableName, "sid", mData.get(i).get("sid"));
                        VersionDate = mData.get(i).get("updatedate");

                        if (!VersionDate.equals("null")) {

                            try {

                                // mData.get(i).get("updatedate") 這個是candidate資料 getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate") 這個是資料庫本機資料 的更新時間了
                                if (Integer.valueOf(mData.get(i).get("updatedate")) > getSingleCond.getInt(getSingleCond.getColumnIndex("updatedate"))) {

                                    updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            updateSQL( dbHelper ,TableName, mData.get(i).get("sid"), mData.get(i));
                        }
                        getSingleCond.close();

                        // 如果輸入的sid 資料不存在於本機資料表內的話我們就要將他新增到資料表內
                    } else {

                        addSQL( dbHelper , TableName, mData.get(i));
                    }
                }

                break updateVersion;// 跳出創造的標籤線路
            }
        }

        getCursor.close();
    }

    /**
     * 確認候選人ID是否存在本機資料庫
     */
    private boolean checkSqlExist(String TableName, String key, String mValue) {
        boolean isExist = false;

        // Reads the helper from the dbHelper field rather than a parameter, so a sync method must
        // assign that field before calling this.
        Cursor getCond = searchConditionTable( dbHelper , TableName, key, mValue);

        if (getCond.getCount() != 0) {
            isExist = true;
        }

        getCond.close();
        return isExist;
    }

    /***
     * 開始刪除舊資料
     */
    private void delOldData() throws Exception {
        Cursor getOldData;

        // The rows in scope are copied into maps (column name to text value) before the cursor is
        // closed. The deletes that follow then run on a database that deleteSQL opens and closes
        // itself.
        if (myKey.equals("")) {

            getOldData = searchTable( dbHelper , myTable);

        } else {

            getOldData = searchConditionTable( dbHelper , myTable, myKey, myKeyValue);
        }

        ArrayList<HashMap<String, String>> myOldData = new ArrayList<>();
        //獲取舊資料
        for (int i = 0; i < getOldData.getCount(); i++) {

            HashMap<String, String> oldItem = new HashMap<>();

            getOldData.moveToPosition(i);

            for (int j = 0; j < getOldData.getColumnCount(); j++) {

                oldItem.put(getOldData.getColumnName(j), getOldData.getString(j));

            }

            myOldData.add(oldItem);
        }

        getOldData.close();
        //將對應資料刪除
        for (int i = 0; i < myOldData.size(); i++) {

            boolean isExist = false;

            for (int j = 0; j < myData.size(); j++) {

                if (myOldData.get(i).get("sid").equals(myData.get(j).get("sid"))) {
                    isExist = true;
                }
            }

            if (!isExist) {
                deleteSQL( dbHelper , myTable, myOldData.get(i).get("sid").toString());
            }

        }
    }

    /**
     * 拼接完整的地址文字檔
     */
    public String muitAddressString(DbHelper dbHelper , String mTable , String merge , String adress) {

        // Self-joins the region table: the row whose sid equals merge is the area, and its
        // parent_sid row is the city. Single quotes in merge are doubled to keep it inside the
        // literal.
        Cursor getZoneSearch = customSearchConditionTable( dbHelper , "select\n" +
                "area.sid as sid,\n" +
                "area.post_code as post_code,\n" +
                "city.sid as parent_sid,\n" +
                "city.area_name as city,\n" +
                "area.area_name as area\n" +
                "from " + mTable + " area join " + mTable + " city \n" +
                "on area.parent_sid = city.sid\n" +
                "where area.sid ='" + String.valueOf(merge).replace("'", "''") + "'");

        String searchAddress = adress;

        // When the area is found, post code, city name, area name and the street text are joined
        // with no separators. For example, "100", "A City", "B District" and "1 Road" give "100A
        // CityB District1 Road". If not found, adress is returned unchanged.
        if (getZoneSearch.getCount() > 0) {
            searchAddress = getZoneSearch.getString(getZoneSearch.getColumnIndex("post_code")) + getZoneSearch.getString(getZoneSearch.getColumnIndex("city")) + getZoneSearch.getString(getZoneSearch.getColumnIndex("area")) + adress;
        }

        getZoneSearch.close();
        return searchAddress;
    }
}
