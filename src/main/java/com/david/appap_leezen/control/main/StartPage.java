/*
 * Serves as the launch screen. It loads the stored acc key into GlobalValue, runs AppInfoHelper,
 * and when loading is done builds one intent and closes itself. A link passed in the extras as
 * link_url takes priority over the intent's data; a link_type matching the external string opens
 * the link with ACTION_VIEW, and any other case passes the link on to MainActivity, which reads it
 * as a deep link.
 */
package com.david.appap_leezen.control.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.AppInfoHelper;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StartPage extends ACappActivity {

    /*****
     * 程序介面相關
     *****/

    private DbHelper dbHelper;             // 本地端資料處理

    private ImageView imBackground;        // 線上啟動圖

    private LoadDialog loadDialog;         // 讀取中 Dialog

    /*****
     * 宣告參數設置
     *****/

    private final String accKeyStr = "";

    private final ArrayList<HashMap<String, String>> cityList = new ArrayList<>();

    private final int areaArrayPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_page);

        dbHelper = getDbHelper();

        init();
        setView();

    }

    private void init() {

        imBackground = findViewById(R.id.im_start_page_bg);

        // The stored key is read before setView starts AppInfoHelper.
        GlobalValue.accKey = SharedPrefUtils.getStringData(StartPage.this, SharedPrefUtils.valueList.accKey.name());

    }

    /*****
     * 設置 ContentView 所有 View Events
     ****
     */

    private void setView() {

        new AppInfoHelper.Builder()
                .setActivity(this)
                .setDbHelper(dbHelper)
                .setLoadDialog(loadDialog)
                .setOnInfoLoadDoneListener(new AppInfoHelper.OnInfoLoadDoneListener() {
                    @Override
                    public void loadAppInfoDone() {

                        Intent intent = new Intent();

                        Uri uri = getIntent().getData();

                        Bundle bundle = getIntent().getExtras();

                        String linkType;

                        String linkStr = "";

                        if (bundle != null) {
                            // A missing link_type becomes "", which never matches the external
                            // string, so the link goes to MainActivity.
                            linkType = bundle.getString("link_type") == null ? "" : bundle.getString("link_type");
                            // When link_url is absent this gives "null", but the next line parses
                            // it only when link_url is present.
                            linkStr = "" + bundle.getString("link_url");

                            uri = bundle.getString("link_url") != null ? Uri.parse(linkStr) : uri;

                            intent.setData(uri);

                            if (linkType.equals(getString(R.string.external))) {
                                // No class is set here, so the system chooses the app that handles
                                // the link.
                                intent.setAction(Intent.ACTION_VIEW);
                            } else {
                                intent.setClass(getApplicationContext(), MainActivity.class);
                            }
                        } else {
                            intent.setData(uri);
                            intent.setClass(getApplicationContext(), MainActivity.class);

                        }

                        startActivity(intent);

                        // Finishing removes the start page from the back stack, so Back from the
                        // next screen does not return to it.
                        finish();

                    }
                }).start();

    }

}
