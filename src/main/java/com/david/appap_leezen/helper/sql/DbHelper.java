package com.david.appap_leezen.helper.sql;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file copied from the assets instead of a schema built in onCreate. The
 * version kept in the default shared preferences decides when the file is replaced.
 */
public class DbHelper extends SQLiteOpenHelper {

    private final static String TAG = "Database";

    //The Android's default system path of your application database.
    public String DATABASE_PATH;

    private static final String DATABASE_NAME = "pos.db";
    private static final String SP_KEY_DB_VER = "db_ver";
    private static final int DATABASE_VERSION = 5;
    /**
     * If the preference was never written, an existing file counts as version 4. It then differs
     * from 5 and gets replaced.
     */
    private static final int OLD_DATABASE_VERSION = 4;

    private static boolean mainTmpDirSet = false;

    private SQLiteDatabase myDataBase;

    private final Context mContext;



    public DbHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.mContext = context;

        DATABASE_PATH = mContext.getDatabasePath(DATABASE_NAME).getPath();

        initialize();
    }



    /**
     * Deletes an outdated database and copies the bundled one from the assets if none exists.
     * */
    private void initialize() {



        if (databaseExists()) {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);

            int existingDbVersion = prefs.getInt(SP_KEY_DB_VER,
                    OLD_DATABASE_VERSION);

            // Any mismatch, older or newer, deletes the file so the check below copies a fresh
            // one. If the delete fails, the old file stays and is not recopied.
            if (DATABASE_VERSION != existingDbVersion) {
                if (!mContext.getDatabasePath(DATABASE_NAME).delete()) {
                    Log.w(TAG, "Unable to update database");
                }
            }
        }

        // This is a second check rather than an else, so that a file deleted just above is
        // recreated.
        if (!databaseExists()) {
            createDatabase();
        }
    }



    /**
     * Check if the database exists to avoid re-creating it.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {

        return mContext.getDatabasePath(DATABASE_NAME).exists();
    }



    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     * */
    private void createDatabase() {

        String parentPath = mContext.getDatabasePath(DATABASE_NAME).getParent();
        String path = mContext.getDatabasePath(DATABASE_NAME).getPath();

        File file = new File(parentPath);

        if (!file.exists()) {

            // mkdir creates only the last path element. If its parent is also missing, this fails
            // and nothing is copied.
            if (!file.mkdir()) {

                Log.w(TAG, "Unable to create database directory");

                return;
            }
        }


        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {



            inputStream = mContext.getAssets().open(DATABASE_NAME);

            outputStream = new FileOutputStream(path);



            byte[] buffer = new byte[1024];

            int length;

            while ((length = inputStream.read(buffer)) > 0) {

                outputStream.write(buffer, 0, length);
            }



            outputStream.flush();

            // The version is stored only after the whole asset was written. An IOException skips
            // this, so a partly copied file with no stored version is deleted and copied again on
            // the next start.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            editor.putInt(SP_KEY_DB_VER, DATABASE_VERSION);

            editor.apply();
        }
        catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (inputStream != null) {

                try {

                    inputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }

            if (outputStream != null) {

                try {

                    outputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }
        }
    }


    /**
     * Left empty because the schema arrives with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    /**
     * Upgrades happen by replacing the file in initialize(), not here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



    public void openDatabase() throws SQLException {

        mContext.getFilesDir();

        // This handle is separate from the one SQLiteOpenHelper manages,
        // which is why closeDataBase closes both.
        myDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }



    public synchronized void closeDataBase() throws SQLException {

        if (myDataBase != null) {

            myDataBase.close();
        }

        super.close();
    }


    // On first use, points SQLite's temporary storage to a directory next to the database file.
    @Override
    public SQLiteDatabase getReadableDatabase() {

        if(!mainTmpDirSet){
            // "main" is appended straight to the file path, giving for example
            // ".../databases/pos.dbmain", a sibling of the file.
            File file = new File(DATABASE_PATH+"main");
            file.mkdir();
            super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '"+DATABASE_PATH+"main'");

            mainTmpDirSet = true;

            return super.getReadableDatabase();
        }
        return super.getReadableDatabase();
    }

}
