/*
 * Holds a DbHelper and a new DbMethod for language text lookups; no methods use them.
 */
package com.david.appap_leezen.helper.custom;

import com.david.appap_leezen.entity.dto.DBConnect;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.utill.sql.DbMethod;

/**
 * 轉換語系文字
 */
public class TextLan implements DBConnect {
    private final DbHelper dbHelper;
    private final DbMethod dbMethod;

    public TextLan(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
        dbMethod = new DbMethod();
    }


}
