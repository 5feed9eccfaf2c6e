package com.david.appap_leezen.utill.string;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用於搜尋array內製定的資料
 */
public class SearchArrayList {
    /**
     * 依序以每個key搜尋, 回傳第一筆該key的值等於setPrams的資料
     * @param needCheckArray 需要搜尋的hashmapArray
     * @param conditions 查詢的keys
     * @param setPrams 設定value
     * @return 符合的資料, 無則回傳空的HashMap
     */
    public HashMap<String, Object> SearchCondition(ArrayList<HashMap<String, Object>> needCheckArray , String[] conditions , String setPrams){
        // Keys are tried in array order, so a row matching an earlier key wins over one matching
        // only a later key. Missing keys give null, which never equals setPrams.
        for (int z=0;z<conditions.length;z++){
            for (int k=0;k<needCheckArray.size();k++){
                if (setPrams.equals(needCheckArray.get(k).get(conditions[z]))){
                    return needCheckArray.get(k);
                }
            }
        }
        return new HashMap<>();
    }


}
