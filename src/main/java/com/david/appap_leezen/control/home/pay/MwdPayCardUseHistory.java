/*
 * Shows the signed-in user's card payment history for a selectable date range and opens a detail
 * screen for a tapped row. onCreate sets up the views, picks a three-day range and calls loadData,
 * which shows a progress dialog and sends an authorized GET with start_date and end_date. The
 * reply arrives in onResponse, which closes the dialog and then either fills the RecyclerView from
 * the "orders" array or passes the server message to LogoutHelper. Picking a new range in the date
 * dialog replaces historyDateDto and repeats the load. Tapping a row starts
 * MwdPayCardUseHistoryDetail with that row's id.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleMwdCardUseHistoryAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 使用紀錄
 */
public class MwdPayCardUseHistory extends ACappActivity
        implements View.OnClickListener, OnClientListener, SimpleMwdCardUseHistoryAdapter.OnShowHistoryListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_CHANGE_DATE = "change_date";

    /**
     * Request tag for the history call. getData builds the URL for this value, and onResponse
     * matches the same value to route the reply to setView.
     */
    private final String DATA_PAY_HISTORY = "card_pay_history";

    private TextView txtStartDate, txtEndDate;

    private RecyclerView recyList;

    /**
     * Progress dialog created by each loadData call and dismissed on both the failure path and the
     * response path.
     */
    private LoadDialog loadDialog = null;

    /**
     * Current search range. getData sends its showStartDate and showEndDate as query values, and
     * the two date labels show the same strings, so the labels and the field are replaced
     * together.
     */
    private HistoryDateHelper.HistoryDateDto historyDateDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_card_use_history);

        init();

        setTitle("交易明細");

        // Must be set before loadData, because getData reads historyDateDto to build the query.
        // Three days matches the first option in the date dialog.
        historyDateDto = HistoryDateHelper.getSearchHistoryDate(HistoryDateHelper.DateType.ThreeDays);

        loadData();

        txtStartDate.setText(historyDateDto.showStartDate);
        txtEndDate.setText(historyDateDto.showEndDate);
    }

    /**
     * 初始化view相關
     */
    private void init(){

        getDbHelper();

        setActionBarItem(R.id.view_mwd_pay_card_use_history_bar);
        ImageView butBack = getButBack();
        LinearLayout viewChangeDate = findViewById(R.id.view_mwd_pay_card_use_history_change_date);

        txtStartDate = findViewById(R.id.txt_mwd_pay_card_use_history_start_date);
        txtEndDate = findViewById(R.id.txt_mwd_pay_card_use_history_end_date);

        recyList = findViewById(R.id.recy_mwd_pay_card_use_history_list);
        // Vertical, non-reversed list; setView supplies the adapter once data arrives.
        recyList.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));

        butBack.setTag(TAG_BTN_BACK);
        viewChangeDate.setTag(TAG_BTN_CHANGE_DATE);

        butBack.setOnClickListener(this);
        viewChangeDate.setOnClickListener(this);
    }

    /**
     * 取得交易資料
     */
    private void loadData(){
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
        getData(DATA_PAY_HISTORY);
    }

    /**
     * 取得交易資料後　設定畫面
     * @param ordersJson
     */
    private void setView(String ordersJson){

        JsonToData<HashMap> jsonToData = new JsonToData<>();
        // Each JSON object in the array becomes a map of string fields, one map per row.
        ArrayList<HashMap<String,String>> list = jsonToData.jsonArrayToArrayList(ordersJson);

        // A new adapter replaces the old one on every load, so switching ranges replaces the whole
        // list rather than adding to it. Row height comes from getItemHeight(0.13).
        SimpleMwdCardUseHistoryAdapter historyAdapter = new SimpleMwdCardUseHistoryAdapter(getApplicationContext(), list, getItemHeight(0.13));
        historyAdapter.setOnShowHistoryListener(this);
        recyList.setAdapter(historyAdapter);
    }

    /**
     * 選擇日期 dialog 處理
     */
    private void changeDataDate(){

        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

        // Builds the three choices in the order 3, 7, 30 days: i = 0 falls to default (three
        // days), 1 gives seven and 2 gives thirty. Each map holds a display name and a key.
        for (int i = 0; i < 3; ++i){
            HashMap<String, String> map = new HashMap<>();

            String name = "";
            String key = "";
            switch (i){
                case 1:
                    name = "前7天";
                    key = "-7";
                    break;
                case 2:
                    name = "前30天";
                    key = "-30";
                    break;
                default:
                    name = "前3天";
                    key = "-3";
                    break;
            }

            map.put("name", name);
            map.put("key", key);

            dataList.add(map);
        }

        // Only the "name" column is bound to the row text; "key" stays in each map for the click
        // handler.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(),
                dataList, R.layout.custom_spinner_city_detail,
                new String[]{"name"}, new int[]{R.id.txt_list_store_detail_store_name});

        ListDialog.Builder builder = new ListDialog.Builder(getSupportFragmentManager());
        builder.setAdapter(simpleAdapter).setOnListDialogItemListener(new ListDialog.OnListDialogItemListener() {
            @Override
            public void listItemClick(HashMap<String, String> map) {

                HistoryDateHelper.DateType dateType;
                // Maps the chosen key back to a range type. "-7" and "-30" pick their own types,
                // and any other key, including "-3", falls back to three days.
                switch (map.get("key")){
                    case "-7":
                        dateType = HistoryDateHelper.DateType.SevenDays;
                        break;

                    case "-30":
                        dateType = HistoryDateHelper.DateType.ThirtyDays;
                        break;

                    default:
                        dateType = HistoryDateHelper.DateType.ThreeDays;
                        break;
                }

                // The labels and the query both read historyDateDto, so it is replaced first, then
                // the labels are updated, then loadData runs the search again.
                historyDateDto = HistoryDateHelper.getSearchHistoryDate(dateType);
                txtStartDate.setText(historyDateDto.showStartDate);
                txtEndDate.setText(historyDateDto.showEndDate);
                loadData();
            }
        }).show();

    }

    @Override
    public void onClick(View v) {

        String tag = v.getTag().toString();

        // Dispatches on the view id, not on the tag read above.
        switch (v.getId()){
            case R.id.im_action_bar_pre:
                finish();
                break;

            case R.id.view_mwd_pay_card_use_history_change_date:
                changeDataDate();
                break;
        }

    }

    @Override
    public void showHistoryData(HashMap<String, String> map) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The row's "id" is passed as "order_id", the extra that MwdPayCardUseHistoryDetail reads
        // to build its request URL.
        bundle.putString("order_id", map.get("id"));

        intent.setClass(getApplicationContext(), MwdPayCardUseHistoryDetail.class);
        intent.putExtras(bundle);

        startActivity(intent);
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
        // Each request carries a Bearer token built from the cached auth key.
        header.put("Authorization", "Bearer "+getCacheValue().getAuthKey());

        HashMap<String, String> urlMap = new HashMap<>();

        switch (dataTag){
            case DATA_PAY_HISTORY:
                clintType = HttpDataClient.ClintType.GET;
                urlMap.put("start_date", historyDateDto.showStartDate);
                urlMap.put("end_date", historyDateDto.showEndDate);
                // The display strings are sent as the start_date and end_date values, which
                // createGetParamURL adds to GlobalValue.mwdPayHistory.
                url = dataClient.createGetParamURL(GlobalValue.mwdPayHistory, urlMap);
                break;
        }

        try {

            RequestBody requestBody = null;
            // dataMap is never filled for this GET, so no body is built and setRequestBuilder gets
            // a null body.
            if(dataMap.keySet().size() != 0){
                JsonToData<HashMap<String,String>> jsonToData = new JsonToData<>();
                jsonData = jsonToData.setMapToJson(dataMap);
                requestBody = dataClient.createJsonRequestBody(jsonData);
            }

            request = dataClient.setRequestBuilder(clintType, requestBody, url);

            // Always true here, because Authorization was added above.
            if(header.keySet().size() != 0){
                request = dataClient.addRequestMultiExtraHeader(request, header);
            }

            HttpDataClient.Builder cilent = new HttpDataClient.Builder();
            // dataTag is set as the client's tag; onResponse switches on the tag it receives.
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

        // Only the dialog is closed; the list keeps whatever adapter it already had.
        if (loadDialog != null)
            loadDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onResponse(Response response, String dataTag, String responseStr) {

        JsonToData<HashMap> jsonToData = new JsonToData();
        // Parsed before the status check so that an error body's "message" is available in the
        // else branch.
        HashMap<String,String> dataMap = jsonToData.jsonObjectToData(responseStr);

        // The dialog closes on every response, whether it succeeded or not.
        if(loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }

        if(response.code() == 200){
            switch (dataTag){
                case DATA_PAY_HISTORY:
                    // The "orders" value is itself a JSON array string, which setView parses
                    // again.
                    setView(dataMap.get("orders"));
                    break;

            }

        }else {
            // Replies other than 200 go to LogoutHelper with this activity, dbHelper and the
            // server's message, and check() takes it from there.
            LogoutHelper.Builder helper = new LogoutHelper.Builder();
            helper.setActivity(this).setDbHelper(dbHelper).setErrorMsg(dataMap.get("message")).check();
        }

    }
}
