/*
 * Keeps the local message table in step with a JSON array of messages and answers queries on it.
 * The sync methods parse the JSON and read every stored id through getOldIdList. From those two
 * sets they work out which messages are new, which are inserted with renamed keys and unread,
 * undeleted flags, and which stored ids are missing from the JSON, which are deleted. Reading and
 * deleting a single message only set the is_read and is_del columns, and the list queries filter
 * on them. Methods returning a Cursor leave closing it to the caller.
 */
package com.david.appap_leezen.helper.custom;

import android.database.Cursor;

import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.sql.DbMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MessageHelper {
    private static final DbMethod dbMethod = new DbMethod();

    /**
     * Inserts only the messages whose id is not yet stored and never removes rows; unlike
     * addAndDeleteMessageData it calls addMulti even when that list is empty.
     */
    public static void addMessageData(DbHelper dbHelper, String json) {
        // 取得插入資料
        ArrayList<HashMap<String, String>> addList = getInsertDataList(dbHelper, json);

        dbMethod.addMulti(dbHelper, "message", addList);
    }

    public static void addAndDeleteMessageData(DbHelper dbHelper, String json) {
        // 取得插入資料
        ArrayList<HashMap<String, String>> addList = getInsertDataList(dbHelper, json);

        // 取得刪除資料
        ArrayList<String> delList = getDeleteDataList(dbHelper, json);

        // Both lists were built from the table as it stood before this insert, so rows added here
        // are never candidates for deletion; each step runs only when its list is non-empty.
        if (addList.size() > 0) {
            dbMethod.addMulti(dbHelper, "message", addList);
        }

        if (delList.size() > 0) {
            dbMethod.deleteMulti(dbHelper, "message", delList);
        }

    }

    /**
     * Drops each parsed message whose id is already stored, so a message is not inserted twice,
     * then reshapes the rest for the table. Subject becomes title, send_time becomes time, a
     * missing url becomes "", and is_read and is_del start at "0".
     */
    private static ArrayList<HashMap<String, String>> getInsertDataList(DbHelper dbHelper, String json) {
        ArrayList<HashMap<String, String>> sumList = new JsonToData().jsonArrayToArrayList(json);
        ArrayList<String> oldIdList = getOldIdList(dbHelper);
        // 排除現有資料
        if (oldIdList.size() != 0) {
            for (String OId : oldIdList) {
                // A result of -1 means not found; only one entry is removed per stored id, at the
                // position searchArray reports.
                int position = new ArrayListFunction().searchArray(sumList, "id", OId);
                if (position != -1) {
                    sumList.remove(position);
                }
            }
        }

        // 轉換Key
        for (int i = 0; i < sumList.size(); i++) {
            HashMap<String, String> map = sumList.get(i);
            map.put("title", map.get("subject"));
            map.put("is_read", "0");
            map.put("is_del", "0");
            map.put("time", map.get("send_time"));
            map.put("url", (map.get("url") != null) ? map.get("url") : "");

            map.remove("subject");
            map.remove("send_time");

            sumList.set(i, map);

        }
        return sumList;
    }

    /**
     * Starts from all stored ids and removes each one still present in the JSON, leaving the ids
     * the server no longer sends; stored 1,2,3 with JSON ids 2,3,4 gives [1]. The iterator's
     * remove lets the list shrink while it is being walked.
     */
    private static ArrayList<String> getDeleteDataList(DbHelper dbHelper, String json) {

        ArrayList<HashMap<String, String>> sumList = new JsonToData().jsonArrayToArrayList(json);
        ArrayList<String> oldIdList = getOldIdList(dbHelper);

        // 排除存在資料
        for (Iterator<String> iterator = oldIdList.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            if (new ArrayListFunction().searchArray(sumList, "id", id) != -1) {
                iterator.remove();
            }
        }

        return oldIdList;
    }

    /**
     * Counts the unread, undeleted rows and closes that cursor itself.
     */
    public static int getMessageUnReadCount(DbHelper dbHelper) {
        Cursor c = getUnReadMessage(dbHelper);
        int unreadCount = c.getCount();
        c.close();
        return unreadCount;
    }

    public static void clearMessageData(DbHelper dbHelper) {
        dbMethod.deleteTableData(dbHelper, "message");
    }

    public static Cursor getMessage(DbHelper dbHelper) {
        String query = "select * from message where is_del = 0 order by time desc";
        return dbMethod.customSearchConditionTable(dbHelper, query);
    }

    public static Cursor getLastCountMessage(DbHelper dbHelper, int count) {
        String query = "select * from message order by time desc";
        // A count of zero or less adds no limit; 5 appends " limit 5 ". Unlike getMessage, this
        // query does not filter on is_del.
        String letSql = (count > 0) ? (" limit " + count + " ") : "";
        query += letSql;

        return dbMethod.customSearchConditionTable(dbHelper, query);
    }

    public static Cursor getUnReadMessage(DbHelper dbHelper) {
        String query = "select * from message where is_read =0 and is_del = 0 order by time desc";
        return dbMethod.customSearchConditionTable(dbHelper, query);
    }

    // 取得目前所有訊息的 id
    private static ArrayList<String> getOldIdList(DbHelper dbHelper) {

        // Every row contributes its id, including rows flagged deleted, so flagged messages still
        // count as existing during sync.
        Cursor c = getAllMessage(dbHelper);
        ArrayList<String> oldIdList = new ArrayList<>();
        if (c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                oldIdList.add(c.getString(c.getColumnIndex("id")));
            }
        }

        c.close();

        return oldIdList;
    }

    public static Cursor getAllMessage(DbHelper dbHelper) {
        String query = "select * from message";

        return dbMethod.customSearchConditionTable(dbHelper, query);
    }

    /**
     * Sets is_del to "1" for the matching id. A null or empty id goes to updateSQL with a null
     * column and no values instead of an id match.
     */
    public static void delMessageById(DbHelper dbHelper, String delId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("is_del", "1");

        if (delId == null || delId.equals("")) {
            dbMethod.updateSQL(dbHelper, "message", null, new String[]{}, map);
        } else {
            dbMethod.updateSQL(dbHelper, "message", "id", new String[]{delId}, map);
        }
    }

    /**
     * Same pattern as delMessageById, but for is_read.
     */
    public static void setMessageRead(DbHelper dbHelper, String messageId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("is_read", "1");

        if (messageId == null || messageId.equals("")) {
            dbMethod.updateSQL(dbHelper, "message", null, new String[]{}, map);
        } else {
            dbMethod.updateSQL(dbHelper, "message", "id", new String[]{messageId}, map);
        }

    }
}
