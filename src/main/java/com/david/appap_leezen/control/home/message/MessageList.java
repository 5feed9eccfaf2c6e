/*
 * Shows the stored message list and keeps it in step with the server. onCreate runs init and then
 * loadData, which calls getMessages. A successful response with a non-empty list is written to the
 * local "message" table, and setView then reads that table back into maps for SimpleMsgAdapter.
 * Swipe-delete, mark-all-read and opening a message all change the same table through the
 * inherited dbHelper, and pull-to-refresh repeats the fetch. getData and the OkHttp onResponse do
 * the same store-and-redraw for the DATA_MESSAGE tag.
 */
package com.david.appap_leezen.control.home.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.MessagesRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleMsgAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageList extends ACappActivity implements View.OnClickListener, OnItemMenuClickListener,
        SimpleMsgAdapter.OnItemClickListener, OnClientListener, SwipeRefreshLayout.OnRefreshListener {

    // 其他外掛
    private SwipeRecyclerView recyMsg;          // 訊息列表
    private SwipeRefreshLayout refreshView;     // 下拉更新
    private Button btnAllRead;                  // 全部已讀

    private final String TAG_BTN_BACK = "btn_back";             // 回上頁
    private final String TAG_BTN_ALL_READ = "btn_all_read";     // 全部已讀

    /**
     * Serves both as the OkHttp request tag and as the case key in onResponse, so the two must
     * match.
     */
    private final String DATA_MESSAGE = "get_message";          // 取得訊息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        init();
        setTitle("訊息中心");
        loadData();
    }

    // 初始化元件
    private void init(){
        // dbHelper must be set here before any MessageHelper call, because every database step in
        // this class uses it.
        dbHelper = getDbHelper();
        setActionBarItem(R.id.view_message_list_bar);
        ImageView butBack = getButBack();
        recyMsg = findViewById(R.id.recy_message_list);
        btnAllRead = findViewById(R.id.btn_message_list_all_read);
        refreshView = findViewById(R.id.refresh_message_data);

        butBack.setTag(TAG_BTN_BACK);
        btnAllRead.setTag(TAG_BTN_ALL_READ);

        recyMsg.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        refreshView.setOnRefreshListener(this);

        // 設定監聽事件
        butBack.setOnClickListener(this);
        btnAllRead.setOnClickListener(this);
    }

    // 載入訊息資料
    private void loadData(){
        // Only the fetch starts here, and setView is not called. Stored messages appear only once
        // a non-empty server response has been saved.
        getMessages();
    }

    // 設定畫面
    private void setView(){
        // These column names become the keys of each row map, so keys used later, such as "id",
        // are table column names.
        ArrayList<String> listColumn = dbMethod.getDBColumnAll(dbHelper, "message");
        Cursor cursor = MessageHelper.getMessage(dbHelper);
        // An empty table only hides the mark-all-read button; the adapter is not touched in this
        // branch.
        if(cursor.getCount() == 0){
            cursor.close();
            btnAllRead.setVisibility(View.GONE);
        }else{
            btnAllRead.setVisibility(View.VISIBLE);

            ArrayList<HashMap<String, String>> listData = new ArrayList<>();
            // The row is read before moveToNext, so the loop expects getMessage to return the
            // cursor already on its first row.
            for (int i=0; i<cursor.getCount(); i++){
                HashMap<String, String> mHashMap = new HashMap<>();
                for (String column : listColumn){
                    mHashMap.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
                listData.add(mHashMap);
                cursor.moveToNext();
            }
            cursor.close();
            // The first call creates the adapter, and later refreshes reuse it. The swipe menu and
            // listeners are therefore attached only once.
            SimpleMsgAdapter adapter = (SimpleMsgAdapter) recyMsg.getOriginAdapter();
            if(adapter != null){
                adapter.setData(listData);
                adapter.notifyDataSetChanged();
            }else {
                adapter = new SimpleMsgAdapter(getApplicationContext(),
                        listData,
                        getItemHeight(0.11));
                adapter.setOnItemClickListener(this);
                // The menu creator and menu listener are registered before setAdapter, which wraps
                // the adapter together with them.
                recyMsg.setSwipeMenuCreator(mSwipeMenuCreator);
                recyMsg.setOnItemMenuClickListener(this);
                recyMsg.setAdapter(adapter);
            }
        }
    }

    // 全部已讀資料
    private void allRead(){
        new InfoDialog.Builder(getSupportFragmentManager(), "check")
                .setTitle("全部已讀")
                .setMessage("您確定要全部已讀嗎？")
                .setDefine("確認已讀")
                .setCancel("稍等一下")
                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                    @Override
                    public void onDialogClick(int which) {
                        // Only the positive button acts; cancel leaves both the database and the
                        // list unchanged.
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // Called with null rather than one id, unlike click, and then the
                            // adapter's rows are marked read without re-reading the table.
                            MessageHelper.setMessageRead(dbHelper, null);
                            SimpleMsgAdapter adapter = (SimpleMsgAdapter) recyMsg.getOriginAdapter();
                            if(adapter != null){
                                adapter.setAllRead();
                            }
                        }
                    }
                }).show();
    }

    // 滑動顯示的刪除選單
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Each row gets one right-side delete item at full row height; its width comes from
            // the base class's getItemWidth(0.2).
            SwipeMenuItem delectItem = new SwipeMenuItem(getApplicationContext());
            delectItem.setBackgroundColor(Color.parseColor("#ffeaea"));
            delectItem.setImage(R.drawable.ic_del_red);
            delectItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            delectItem.setWidth(getItemWidth(0.2));
            // 添加
            rightMenu.addMenuItem(delectItem);
        }
    };


    // ================Listener================

    // 按鈕監聽
    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        switch (view.getId()){
            case R.id.im_action_bar_pre:    // 回上頁
                finish();
                break;
            // The mark-all-read button opens a confirmation dialog before anything changes.
            case R.id.btn_message_list_all_read:    // 全部已讀
                allRead();
                break;
        }
    }

    // 滑動監聽
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
        // 確認刪除
        new InfoDialog.Builder(getSupportFragmentManager(), "check")
                .setTitle("刪除訊息")
                .setMessage("您確定要刪除訊息嗎？")
                .setDefine("確認刪除")
                .setCancel("稍等一下")
                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                    @Override
                    public void onDialogClick(int which) {
                        // The menu closes on either button, so the row slides back even when the
                        // delete is cancelled.
                        menuBridge.closeMenu();
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            SimpleMsgAdapter adapter = (SimpleMsgAdapter)recyMsg.getOriginAdapter();
                            // The position captured at swipe time picks the row map, and its "id"
                            // deletes the database row. The same entry is then removed from the
                            // adapter list, and all rows are redrawn.
                            HashMap<String, String> hashMap = adapter.getmData().get(position);
                            String id = hashMap.get("id");
                            MessageHelper.delMessageById(dbHelper, id);
                            adapter.getmData().remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).show();
    }

    // 詳細資料監聽
    @Override
    public void click(HashMap<String, String> hashMap) {
        // The message is marked read in the database before the detail opens. The whole row map,
        // with every column, goes to MessageInfo under "data_info".
        MessageHelper.setMessageRead(dbHelper, hashMap.get("id"));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_info", hashMap);
        intent.setClass(getApplicationContext(), MessageInfo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 下拉更新監聽
    @Override
    public void onRefresh() {
        // The spinner stops at once, and the fetch continues without it. A slow or failed request
        // shows no progress.
        refreshView.setRefreshing(false);
        loadData();
    }

    // ================Http================

    // 取得訊息(Retrofit)
    private void getMessages(){
        // The Retrofit call is queued asynchronously, and on Android its callbacks arrive on the
        // main thread, so setView can update views directly.
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getMessages("Bearer " + getCacheValue().getAuthKey())
                .enqueue(new Callback<MessagesRes>() {
                    @Override
                    public void onResponse(Call<MessagesRes> call, Response<MessagesRes> response) {
                        // A non-success HTTP status, a null body or an empty list all leave the
                        // stored messages and the list as they were. For example, an empty server
                        // list keeps showing the older messages.
                        if(!response.isSuccessful()){
                            return;
                        }
                        if(response.body() != null){
                            if(response.body().getMessages() != null){
                                if(response.body().getMessages().size() > 0){
                                    // The parsed messages are turned back into JSON with Gson,
                                    // because addAndDeleteMessageData takes a JSON string, the
                                    // same form the OkHttp path passes.
                                    MessageHelper.addAndDeleteMessageData(dbHelper, new Gson().toJson(response.body().getMessages()));
                                    setView();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MessagesRes> call, Throwable t) { }
                });
    }

    // 取得訊息(OkHttp)
    private void getData(String tag){
        // The body map stays empty, so the request goes without a body; only the bearer header
        // from mHeadHashMap is added.
        HashMap<String, String> hashMap = new HashMap<>();
        HashMap<String, String> mHeadHashMap = new HashMap<>();
        HashMap<String, String> mParmHashMap = new HashMap<>();
        mHeadHashMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());    // 包含授權碼
        String url = "";
        RequestBody requestBody;
        HttpDataClient.ClintType clintType = null;
        // Only DATA_MESSAGE builds a URL; any other tag leaves url empty and clintType null.
        switch (tag){
            case DATA_MESSAGE:  // 取得訊息
                url = new HttpDataClient().createGetParamURL(GlobalValue.getMessageURL, mParmHashMap);
                clintType = HttpDataClient.ClintType.GET;
                break;
        }
        try {
            requestBody = null;
            if(hashMap.keySet().size() != 0) {
                // 設置為json資料
                String inputValue = new JsonToData().setMapToJson(hashMap);
                // 建立body
                requestBody = new HttpDataClient().createJsonRequestBody(inputValue);
            }
            // 設定Builder
            Request request = new HttpDataClient()
                    .setRequestBuilder(clintType, requestBody, url);
            // 添加輸入Header
            if(mHeadHashMap.keySet().size() != 0){
                request = new HttpDataClient().addRequestMultiExtraHeader(request, mHeadHashMap);
            }
            // 建立連線執行緒
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(MessageList.this)
                    .setTag(tag)
                    .start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 雲端連線器(讀取)
    @Override
    public void onResponse(okhttp3.Response response, String tagWeb, String result) {
        // The result is parsed into a flat string map, and its "messages" value is passed on as a
        // JSON string to the same storage step.
        HashMap<String, String> hashMap = new JsonToData().jsonObjectToData(result);
        switch (tagWeb){
            case DATA_MESSAGE:
                // 將資料存入資料庫
                MessageHelper.addAndDeleteMessageData(dbHelper, hashMap.get("messages"));
                setView();
                break;
        }
    }

    @Override
    public void onFailure(String message) { }

    // 雲端連線(回復內容)
    @Override
    public void getRequest(String tag, String request) { }
}
