/*
 * Shows one card payment in detail, fetched by the order id carried in the launching intent.
 * onCreate sets up nine text views, then loadData shows a progress dialog and sends an authorized
 * GET to the history URL with the id appended. onResponse closes the dialog. On status 200 it
 * parses the whole body as one object and fills the views from its fields, and other statuses pass
 * the server message to LogoutHelper.
 */
package com.david.appap_leezen.control.home.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 交易紀錄明細
 */
public class MwdPayCardUseHistoryDetail extends ACappActivity
        implements View.OnClickListener, OnClientListener {

    private final String TAG_BTN_BACK = "back";

    /**
     * Request tag for the detail call. The value differs from the list screen's tag but plays the
     * same routing role in getData and onResponse.
     */
    private final String DATA_PAY_HISTORY = "card_pay_history_detail";

    private TextView txtStore, txtOrderNumber, txtPayDate, txtOrderPrice,
        txtPayPrice, txtCardName, txtCardNum, txtAuth, txtOrderStatus;

    private LoadDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_card_use_history_detail);

        init();

        setTitle("交易明細");

        // init must run first, because setView writes into the text views that init looks up.
        loadData();
    }

    /**
     * 初始化view
     */
    private void init(){

        getDbHelper();

        setActionBarItem(R.id.view_mwd_pay_card_use_history_detail_bar);
        ImageView butBack = getButBack();

        txtStore = findViewById(R.id.txt_mwd_pay_card_use_history_detail_store_name);
        txtOrderNumber = findViewById(R.id.txt_mwd_pay_card_use_history_detail_order_number);
        txtPayDate = findViewById(R.id.txt_mwd_pay_card_use_history_detail_pay_time);
        txtOrderPrice = findViewById(R.id.txt_mwd_pay_card_use_history_detail_order_price);
        txtPayPrice = findViewById(R.id.txt_mwd_pay_card_use_history_detail_pay_price);
        txtCardName = findViewById(R.id.txt_mwd_pay_card_use_history_detail_card_name);
        txtCardNum = findViewById(R.id.txt_mwd_pay_card_use_history_detail_card_num);
        txtAuth = findViewById(R.id.txt_mwd_pay_card_use_history_detail_card_auth);
        txtOrderStatus = findViewById(R.id.txt_mwd_pay_card_use_history_detail_order_status);

        butBack.setTag(TAG_BTN_BACK);

        butBack.setOnClickListener(this);
    }

    /**
     * 取得交易資料
     */
    private void loadData(){
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
        getData(DATA_PAY_HISTORY);
    }

    /**
     * 取得資料後設定view
     * @param detailJson
     */
    private void setView(String detailJson){

        JsonToData<HashMap> jsonToData = new JsonToData<>();
        // The whole response body is one JSON object, unlike the list screen, which reads a nested
        // "orders" field.
        HashMap<String,String> map = jsonToData.jsonObjectToData(detailJson);

        txtStore.setText(map.get("shop_name"));
        txtOrderNumber.setText(map.get("id"));
        txtPayDate.setText(map.get("date"));
        // The order price and the paid price both show the same "price" field.
        txtOrderPrice.setText(map.get("price"));
        txtPayPrice.setText(map.get("price"));
        txtCardName.setText(map.get("credit_card_name"));
        txtCardNum.setText(map.get("credit_card_no"));
        txtAuth.setText(map.get("auth_code"));
        txtOrderStatus.setText(map.get("status"));
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id, not on the tag read here.
        String tag = v.getTag().toString();

        switch (v.getId()){
            case R.id.im_action_bar_pre:
                finish();
                break;
        }

    }

    /**
     * 取得交易資料
     * @param dataTag
     */
    private void getData(String dataTag){

        String url = "", jsonData = "";

        HttpDataClient dataClient = new HttpDataClient();

        Request request;
        HttpDataClient.ClintType clintType = null;
        HashMap<String, String> dataMap = new HashMap<>();

        HashMap<String, String> header = new HashMap<>();
        // Bearer token built from the cached auth key.
        header.put("Authorization", "Bearer "+getCacheValue().getAuthKey());

        HashMap<String, String> urlMap = new HashMap<>();

        switch (dataTag){
            case DATA_PAY_HISTORY:
                clintType = HttpDataClient.ClintType.GET;
                // Needs the "order_id" extra put there by MwdPayCardUseHistory.showHistoryData.
                // The id becomes a path segment: id 123 gives GlobalValue.mwdPayHistory + "/123".
                String id = getIntent().getExtras().getString("order_id");
                url = GlobalValue.mwdPayHistory+"/"+id;
                break;
        }

        try {

            RequestBody requestBody = null;
            // dataMap stays empty, so the GET has no body.
            if(dataMap.keySet().size() != 0){
                JsonToData<HashMap<String,String>> jsonToData = new JsonToData<>();
                jsonData = jsonToData.setMapToJson(dataMap);
                requestBody = dataClient.createJsonRequestBody(jsonData);
            }

            request = dataClient.setRequestBuilder(clintType, requestBody, url);

            // Always true, since the Authorization header was added above.
            if(header.keySet().size() != 0){
                request = dataClient.addRequestMultiExtraHeader(request, header);
            }

            HttpDataClient.Builder cilent = new HttpDataClient.Builder();
            cilent.setRequest(request).setOnClientListener(this).setTag(dataTag).start();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void getRequest(String dataTag, String request) {

    }

    @Override
    public void onFailure(String message) {

        // On failure only the dialog is closed; the views keep their layout text.
        if (loadDialog != null)
            loadDialog.dismissAllowingStateLoss();

    }

    @Override
    public void onResponse(Response response, String dataTag, String responseStr) {

        JsonToData<HashMap> jsonToData = new JsonToData();
        // Parsed before the status check so that a non-200 body's "message" can reach
        // LogoutHelper.
        HashMap<String,String> dataMap = jsonToData.jsonObjectToData(responseStr);

        if(loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }

        if(response.code() == 200){
            switch (dataTag){
                case DATA_PAY_HISTORY:
                    // On success the raw body goes to setView, which parses it again.
                    setView(responseStr);
                    break;

            }

        }else {
            LogoutHelper.Builder helper = new LogoutHelper.Builder();
            helper.setActivity(this).setDbHelper(dbHelper).setErrorMsg(dataMap.get("message")).check();
        }

    }
}
