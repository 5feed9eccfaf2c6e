/*
 * Loads the app's startup data through a fixed chain of HTTP calls and saves the city list
 * locally. start opens a wait dialog if none was supplied, then sends the login request. Each
 * successful onResponse stores its result and calls getData for the next step: login, then terms,
 * then one city request per entry of CacheValue.areaArray. After the last area, the gathered
 * cities replace the custom_city table and the listener is told that loading is done. Connection
 * failures show an info dialog, and non-200 replies are passed to LogoutHelper.
 */
package com.david.appap_leezen.helper.custom;

import android.util.Log;

import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.TermsDto;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * It is its own HttpDataClient listener, so each reply to getData comes back through onResponse
 * with the tag it was sent with.
 */
public class AppInfoHelper implements OnClientListener {
    private final String TAG = "資料";
    /**
     * These are the request tags: getData builds a request from a tag, and onResponse uses the
     * same tag to pick the next step.
     */
    private final String DATA_AUTH_LOGIN = "authLogin";
    private final String DATA_GET_CITY = "get_city";
    private final String DATA_GET_STORE = "get_store";
    private final String DATA_GET_TERMS = "get_web_pages";
    private OnInfoLoadDoneListener onInfoLoadDoneListener;
    private ACappActivity activity;
    private DbHelper dbHelper;
    private LoadDialog loadDialog;
    /**
     * Collects cities across the per-area requests until the reply for the last area arrives.
     */
    private ArrayList<HashMap<String, String>> cityList = new ArrayList<>();
    /**
     * Index into CacheValue.areaArray of the area being requested; it is reset to 0 after login
     * and advanced by onResponse.
     */
    private int areaArrayPos = 0;
    public AppInfoHelper() {
    }

    public void setOnInfoLoadDoneListener(OnInfoLoadDoneListener onInfoLoadDoneListener) {
        this.onInfoLoadDoneListener = onInfoLoadDoneListener;
    }

    public void setActivity(ACappActivity activity) {
        this.activity = activity;
    }

    public void setDbHelper(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void setLoadDialog(LoadDialog loadDialog) {
        this.loadDialog = loadDialog;
    }

    /**
     * activity must be set before this runs, because it supplies the fragment manager and the
     * cached auth key.
     */
    public void start() {
        if (loadDialog == null) {
            loadDialog = LoadDialog.progressShow(activity.getSupportFragmentManager(),"請稍候" );
        }
        getData(DATA_AUTH_LOGIN);
    }

    /**
     * Builds and sends the request for one tag. Only the login case fills jsonMap, so only login
     * gets a JSON body and the other tags send none. The Authorization header is always added, so
     * the header branch always runs; for login it carries whatever key is cached before a token
     * arrives. Exceptions while building or starting the request are printed and swallowed, and
     * the chain then stops with no callback.
     */
    private void getData(String tag) {
        HttpDataClient.ClintType clintType = null;
        String url = "";
        HashMap<String, String> jsonMap = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        HashMap<String, String> getParamMap = new HashMap<>();
        JsonToData jtd = new JsonToData();
        HttpDataClient clint = new HttpDataClient();
        header.put("Authorization", "Bearer " + activity.getCacheValue().getAuthKey());
        switch (tag) {
            case DATA_AUTH_LOGIN:
                jsonMap.put("authkey", GlobalValue.appKey);
                jsonMap.put("acckey", GlobalValue.accKey);
                url = GlobalValue.authLoginURL;
                clintType = HttpDataClient.ClintType.POST;
                break;
            case DATA_GET_STORE:
                // The area for this request comes from the current areaArrayPos, which onResponse
                // advances between calls.
                getParamMap.put("area", CacheValue.areaArray[areaArrayPos]);
                url = clint.createGetParamURL(GlobalValue.getStoreURL, getParamMap);
                clintType = HttpDataClient.ClintType.GET;
                header.put("Authorization", "Bearer " + activity.getCacheValue().getAuthKey());
                break;
            case DATA_GET_CITY:
                getParamMap.put("area",CacheValue.areaArray[areaArrayPos]);
                url = clint.createGetParamURL(GlobalValue.getCityURL, getParamMap);
                clintType = HttpDataClient.ClintType.GET;
                header.put("Authorization", "Bearer " + activity.getCacheValue().getAuthKey());
                break;
            case DATA_GET_TERMS:
                url = GlobalValue.getTermsURL;
                clintType = HttpDataClient.ClintType.GET;
                header.put("Authorization", "Bearer " + activity.getCacheValue().getAuthKey());
                break;
        }


        try {
            RequestBody body = null;
            if (jsonMap.keySet().size() != 0) {
                String json = jtd.setMapToJson(jsonMap);
                body = clint.createJsonRequestBody(json);
            }
            Request request = clint.setRequestBuilder(clintType, body, url);
            if (header.keySet().size() != 0) {
                request = clint.addRequestMultiExtraHeader(request, header);
            }

            HttpDataClient.Builder httpBuilder = new HttpDataClient.Builder();
            httpBuilder.setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        // A failure at any step ends the chain here: the dialog closes and no listener callback
        // fires.
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(activity.getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    @Override
    public void onResponse(Response response, String tag, String data) {
        JsonToData jtd = new JsonToData();
        // The body is parsed once for both branches; on an error it is checked for a message
        // field.
        HashMap<String, String> dataMap = jtd.jsonObjectToData(data);
        if (response.code() == 200) {
            switch (tag) {
                case DATA_AUTH_LOGIN:
                    activity.getCacheValue().setAuthKey(dataMap.get("token"));
                    // Resetting the index here makes a fresh login walk the areas again from the
                    // first one.
                    areaArrayPos = 0;
                    getData(DATA_GET_TERMS);
                    break;
                case DATA_GET_CITY:
                    String citys = dataMap.get("cities");
                    ArrayList<HashMap<String, String>> cityArrayMapList = jtd.jsonArrayToArrayList(citys);
                    cityList.addAll(cityArrayMapList);
                    // Last-area check: with three areas, the replies at positions 0 and 1 advance
                    // to 1 and 2, and the reply at position 2 gives 2 + 1 == 3, so the cities are
                    // saved.
                    if (areaArrayPos + 1 == CacheValue.areaArray.length) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        // The table is cleared before the insert, so the stored cities are exactly
                        // the ones gathered in this run.
                        activity.dbMethod.deleteTableData(dbHelper, "custom_city");// 刪除城市資料表
                        activity.dbMethod.addMulti(dbHelper, "custom_city", cityList);//加入城市資料
                        cityList.clear();
                        cityList = null;
                        if (onInfoLoadDoneListener != null) {
                            onInfoLoadDoneListener.loadAppInfoDone();
                        }
                    } else {
                        areaArrayPos += 1;
                        getData(DATA_GET_CITY);
                    }
                    break;
                case DATA_GET_TERMS:
                    // Terms are parsed from the raw body with Gson, not from the flat map.
                    activity.getCacheValue().termsDto = new Gson().fromJson(data, TermsDto.class);
                    getData(DATA_GET_CITY);
            }
        }else{
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            String errorMsg;
            // When the body has no non-empty message, the response's own string is used instead.
            if (dataMap == null || dataMap.keySet().size() == 0 || dataMap.get("message") == null
                    || dataMap.get("message").equals("")) {
                errorMsg = response.toString();
            } else {
                errorMsg = dataMap.get("message");
            }
            Log.d(TAG, "onResponse: " + tag + " " + errorMsg);
            // The error text is handed to LogoutHelper to check.
            new LogoutHelper.Builder()
                    .setActivity(activity)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(errorMsg)
                    .check();
        }

    }

    /**
     * Required by OnClientListener; does nothing.
     */
    @Override
    public void getRequest(String requestTag, String request) {

    }

    /**
     * Called once, after the city table has been rewritten.
     */
    public interface OnInfoLoadDoneListener {
        void loadAppInfoDone();
    }

    /**
     * Fluent wrapper that fills a new AppInfoHelper and starts it; start returns nothing, so the
     * helper can't be reached afterwards.
     */
    public static class Builder {
        AppInfoHelper appInfoHelper;

        public Builder() {
            appInfoHelper = new AppInfoHelper();
        }

        public Builder setActivity(ACappActivity activity) {
            appInfoHelper.setActivity(activity);
            return this;
        }

        public Builder setDbHelper(DbHelper dbHelper) {
            appInfoHelper.setDbHelper(dbHelper);
            return this;
        }

        public Builder setLoadDialog(LoadDialog loadDialog) {
            appInfoHelper.setLoadDialog(loadDialog);
            return this;
        }

        public Builder setOnInfoLoadDoneListener(OnInfoLoadDoneListener onInfoLoadDoneListener) {
            appInfoHelper.setOnInfoLoadDoneListener(onInfoLoadDoneListener);
            return this;
        }

        public void start() {
            appInfoHelper.start();
        }
    }
}
