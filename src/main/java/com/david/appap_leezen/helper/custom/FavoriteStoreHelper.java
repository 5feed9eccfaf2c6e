/*
 * Keeps a list of favorite product ids as a JSON array in an app file that SysFile reads and
 * writes. Every call reads the file again: favoriteProduct loads the list, adds or removes one
 * trimmed id and writes the whole list back, while checkKProductIsFavorite loads it and searches
 * it. Reads never throw, because a missing or unreadable file gives an empty list.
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
import java.util.ArrayList;

public class FavoriteStoreHelper {
    private static final String FILE_NAME = "favorite_products.json";

    public static ArrayList<String> getFavoriteProducts(Context context) {
        File file = SysFile.getFile(context, FILE_NAME);
        String dataStr = "";
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            // The lines are joined with no separator before parsing, which leaves the JSON itself
            // unchanged.
            String line = bufferedReader.readLine();
            while (line != null) {
                dataStr += line;
                line = bufferedReader.readLine();
            }
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            bufferedReader.close();
            fileReader.close();
            if (dataStr.equals("")) {
                return new ArrayList<>();
            } else {
                return new Gson().fromJson(dataStr, type);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static void favoriteProduct(ActionType actionType, Context context, String productId) {
        ArrayList<String> productIdList = getFavoriteProducts(context);
        // Ids are trimmed before they are stored and matched; an id that trims to empty writes
        // nothing.
        productId = productId.trim();
        if (productIdList == null) {
            productIdList = new ArrayList<>();
        }
        if (!productId.equals("")) {
            int pos = getPos(productIdList, productId);
            switch (actionType) {
                case ADD:
                    // Adding an id that is already present leaves the list unchanged.
                    if (pos == -1) {
                        productIdList.add(productId);
                    }
                    break;
                case REMOVE:
                    if (pos != -1) {
                        productIdList.remove(pos);
                    }
                    break;
            }
            // The file is rewritten even when the list did not change.
            String productListJson = new Gson().toJson(productIdList);
            SysFile.writeTextInFile(context, FILE_NAME, productListJson);
        }
    }

    public static boolean checkKProductIsFavorite(Context context, String productId) {
        ArrayList<String> productIdList = getFavoriteProducts(context);
        // Unlike favoriteProduct, this compares the id as given, without trimming.
        int pos = getPos(productIdList, productId);
        if (pos != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan that keeps the last match; -1 means the id is absent.
     */
    private static int getPos(ArrayList<String> productIdList, String productId) {
        int pos = -1;
        for (int i = 0; i < productIdList.size(); i++) {
            if (productIdList.get(i).equals(productId)) {
                pos = i;
            }
        }
        return pos;
    }

    public enum ActionType {
        ADD, REMOVE
    }
}
