/*
 * Runs read queries on the local custom_city table, which AppInfoHelper fills, and hands back the
 * raw Cursor from DbMethod for the caller to use and close. Values are put straight into the SQL
 * text after their quotes are doubled.
 */
package com.david.appap_leezen.helper.custom;

import android.database.Cursor;

import com.david.appap_leezen.entity.dto.DBConnect;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.utill.sql.DbMethod;

public class CityHelper implements DBConnect {
    private static final DbMethod dbMethod = new DbMethod();

    public static Cursor getAllCity(DbHelper dbHelper){
        String SQL = "select * from custom_city";
        return dbMethod.customSearchConditionTable(dbHelper,SQL);
    }

    public static Cursor searchCityByAreaName(DbHelper dbHelper,String areaID,String name){
        // A null name becomes empty, so the pattern is '%%' and matches every city in the area,
        // sorted by position.
        if (name == null){ name = "";}
        String SQL = "select * from custom_city where area_id='"+escapeSql(areaID)+"' and name like '%"+escapeSql(name)+"%' order by position";
        return dbMethod.customSearchConditionTable(dbHelper,SQL);
    }

    public static Cursor findCityByName(DbHelper dbHelper,String name){
        if (name == null){ name = "";}
        // Matches any city whose name contains the text, across all areas, in no set order.
        String SQL = "select * from custom_city where name like '%"+escapeSql(name)+"%' ";
        return dbMethod.customSearchConditionTable(dbHelper,SQL);
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
