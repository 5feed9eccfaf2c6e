/*
 * Stores string options in one JSON file, mwd_option.json. The whole file is read into a map on
 * every call, and setMwdOption rewrites the whole file. getMwdSettingStatus reads the mwd_status
 * flag and seeds it with "0" when it is absent.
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

public class MwdOptionHelper {
    private static final String FILE_NAME = "mwd_option.json";
    public static final String MWD_STATUS = "mwd_status";

    public static HashMap<String, String> getMwdOption(Context context) {

        File mwdOptionFile = SysFile.getFile(context, FILE_NAME);

        FileReader in = null;
        BufferedReader br = null;

        try {
            in = new FileReader(mwdOptionFile);
            br = new BufferedReader(in);
            String line = br.readLine();
            String content = "";
            // Lines are joined without separators, which is harmless for JSON because its line
            // breaks carry no meaning.
            while (line != null) {
                content += line;
                line = br.readLine();
            }

            // Set a type
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();

            br.close();
            in.close();

            // An empty file, and a missing or unreadable one below, yields an empty map rather
            // than null.
            if (content.equals("")) {
                return new HashMap<>();
            }

            // Parse Json
            return new Gson().fromJson(content, type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new HashMap<>();
        } catch (IOException e) {
            e.printStackTrace();
            return new HashMap<>();
        }

    }

    /**
     * Read-modify-write of the whole file. Key and value must be non-null because both are
     * trimmed, and an existing key is overwritten.
     */
    public static void setMwdOption(Context context, String key, String value) {
        HashMap<String, String> option = getMwdOption(context);

        key = key.trim();
        value = value.trim();

        // Gson returns null for content such as "null", so an empty map stands in.
        if (option == null) {
            option = new HashMap<>();
        }

        option.put(key, value);

        String json = new Gson().toJson(option);

        SysFile.writeTextInFile(context, FILE_NAME, json);

    }

    public static boolean getMwdSettingStatus(Context context) {
        HashMap<String, String> option = getMwdOption(context);

        // Only "1" means enabled and any other stored value reads as false. A missing key is
        // written as "0" before false is returned.
        if(option == null || option.get(MWD_STATUS) == null) {
            setMwdOption(context, MWD_STATUS, "0");
            return false;
        } else {
            return option.get(MWD_STATUS).equals("1");
        }

    }
}
