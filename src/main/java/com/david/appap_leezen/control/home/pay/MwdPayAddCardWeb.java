/*
 * Shows the card binding page in a WebView. On creation it asks the server, with the cached Bearer
 * auth key, for the binding page. It maps the reply with Gson to MwdAddCardPageDto and loads
 * CardAuthUrl with JavaScript enabled, keeping every followed link inside the same WebView.
 * Leaving by the back key or the action bar arrow opens MwdPayCardMain and closes this screen. A
 * non-200 reply hands the server message to LogoutHelper.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.MwdAddCardPageDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MwdPayAddCardWeb extends ACappActivity implements View.OnClickListener, OnClientListener {

    private WebView webView;

    private final String TAG_BTN_BACK = "back";
    private final String DATA_GET_ADD_CARD_URL = "add_card_url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_add_card_web);
        intit();
        setTitle("信用卡綁定");

        // Requested only after intit, since the reply handler loads into webView, which intit
        // looks up.
        getData(DATA_GET_ADD_CARD_URL);
    }

    private void intit() {
        getDbHelper();
        setActionBarItem(R.id.view_mwd_pay_add_card_web_bar);
        webView = findViewById(R.id.web_mwd_pay_add_card_web);
        // JavaScript is switched on before any page is loaded, so the binding page's scripts can
        // run.
        webView.getSettings().setJavaScriptEnabled(true);

        // Button
        ImageView btBack = getButBack();

        // 將點選按鈕的Tag設置為指定類別 以供之後onClick分辨
        btBack.setTag(TAG_BTN_BACK);

        btBack.setOnClickListener(this);
    }

    private void loadUrl(String url) {
        // Returning true after loading the URL in the same view keeps followed links in this
        // WebView instead of opening an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }


    // 確認是否離開該頁面
    private void backCheck() {
        // Back explicitly starts the card list screen before finishing, rather than only closing
        // this one.
        Intent i = new Intent();
        i.setClass(getApplicationContext(), MwdPayCardMain.class);
        startActivity(i);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回鍵
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCheck();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                backCheck();
                break;
        }
    }


    // 連結伺服器
    private void getData(String getTag) {
        String urlStr = "";
        HttpDataClient.ClintType type = null;
        HashMap<String, String> bodyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> queryMap = new HashMap<>();

        switch (getTag) {
            case DATA_GET_ADD_CARD_URL:
                type = HttpDataClient.ClintType.GET;

                // queryMap is empty here, so the URL is built with no added query parameters.
                urlStr = new HttpDataClient().createGetParamURL(GlobalValue.getCardPageURl, queryMap);
                headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                break;
        }

        try {
            RequestBody requestBody = null;
            // This screen's only request is a GET with no body fields, so requestBody stays null.
            if (bodyMap.keySet().size() != 0) {
                String json = new JsonToData().setMapToJson(bodyMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }
            Request request = new HttpDataClient().setRequestBuilder(type, requestBody, urlStr);
            if (headerMap.keySet().size() != 0)
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(getTag)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onResponse(Response response, String tag, String msg) {
        JsonToData jd = new JsonToData();
        HashMap<String, String> map = jd.jsonObjectToData(msg);

        if (response.code() != 200) {
            new LogoutHelper.Builder()
                    .setActivity(this)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(map.get("message"))
                    .check();
        } else {
            switch (tag) {
                case DATA_GET_ADD_CARD_URL:
                    Gson gson = new Gson();
                    // Reads the nested ResponseParams.ResultData.CardAuthUrl path from the reply;
                    // the DTO's field names must match the JSON keys for Gson to fill them.
                    MwdAddCardPageDto dto = gson.fromJson(msg, MwdAddCardPageDto.class);

                    String url = dto.ResponseParams.ResultData.CardAuthUrl;

                    loadUrl(url);

                    break;
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {

    }

}
