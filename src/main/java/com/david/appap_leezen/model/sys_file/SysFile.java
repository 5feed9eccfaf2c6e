/*
 * Reads and writes named files in the app's private internal storage. getFile resolves a name to a
 * File and creates an empty file when none exists. writeTextInFile replaces the whole content with
 * the text's bytes in the platform default charset. clearFile truncates the file by writing "".
 * I/O errors are printed and swallowed, so callers get no failure signal.
 */
package com.david.appap_leezen.model.sys_file;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 系統檔案
 */
public class SysFile {
    // 放在手機的私有檔案(Internal Storage)
    public static File getFile(Context context, String name){
        File file = context.getFileStreamPath(name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static void writeTextInFile(Context context, String name, String text) {
        File file = getFile(context, name);
        try {
            // A FileOutputStream opened without append truncates the file first, so earlier
            // content is always replaced.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(text.getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空檔案內容
     */
    public static void clearFile(Context context, String name) {
        writeTextInFile(context, name, "");
    }
}
