/*
 * Keeps up to ten recent store search keys as a Gson JSON array in one local file. Each add reads
 * the list, moves or inserts the key at the front, trims it to ten and writes the whole list back.
 */
package com.david.appap_leezen.helper.custom;

import android.content.Context;

import com.david.appap_leezen.entity.dto.SearchHistoryKeyDto;
import com.david.appap_leezen.model.sys_file.SysFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchStoreHistoryHelper {
    private final static String FILE_NAME = "searchStoreKey.json";

    /**
     * A missing file or a read error gives an empty list, as does an empty file.
     */
    public static ArrayList<SearchHistoryKeyDto> getSearchKeyList(Context context) {
        File file = SysFile.getFile(context, FILE_NAME);
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String line;
            String jsonStr = "";

            line = br.readLine();
            while (line != null) {
                // Lines are joined without separators, which JSON parsing does not need.
                jsonStr += line;
                line = br.readLine();
            }

            // Using TypeToken
            Type token = new TypeToken<ArrayList<SearchHistoryKeyDto>>() {
            }.getType();
            br.close();
            fr.close();

            if (jsonStr.equals("")) {
                return new ArrayList<>();
            } else {
                // Convert json to Java objects
                return new Gson().fromJson(jsonStr, token);
            }


        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();


            return new ArrayList<>();
        } catch (IOException ioException) {
            ioException.printStackTrace();


            return new ArrayList<>();
        }
    }

    public static void addStoreSearchKey(Context context, String key) {
        ArrayList<SearchHistoryKeyDto> list = getSearchKeyList(context);
        // key must not be null, since trim is called on it before any check.
        key = key.trim();
        // Covers file content that Gson parses to null.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!key.equals("")) {
            int findNum = searchArray(list, key);

            //刪除重複的 key
            if (findNum != -1) {
                // searchArray returns the index of the last match, so one existing copy is removed
                // before the key goes back to the front.
                list.remove(findNum);
            }

            SearchHistoryKeyDto searchHistoryKeyDto = new SearchHistoryKeyDto();
            searchHistoryKeyDto.key = key;
            list.add(0, searchHistoryKeyDto);
            //刪除最後一個
            if (list.size() > 10) {
                // Only one key is added per call, so removing index 10 is enough: a full list of
                // ten plus a new key drops its oldest entry.
                list.remove(10);
            }
            //寫入檔案
            SysFile.writeTextInFile(context, FILE_NAME, new Gson().toJson(list));
        }


    }


    /**
     * 找出資料
     *
     * @param list 陣列
     * @param key  關鍵字
     * @return 找到第幾比 ，沒找到則回傳 -1
     */
    private static int searchArray(ArrayList<SearchHistoryKeyDto> list, String key) {
        int findNum = -1;
        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i).key;
            // Keys match exactly and case-sensitively, and the trimmed input is what is compared.
            if (text.equals(key)) {
                findNum = i;
            }
        }
        return findNum;
    }
}
