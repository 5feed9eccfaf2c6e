/*
 * Lists the user's tickets for the current order in two parts: the ticket already selected and the
 * tickets still usable. Choosing or releasing a ticket re-creates the order on the server. All
 * state is shared through getCacheValue().orderCacheDto, whose selTicketDataMap,
 * orderDiscountPrice and orderNumber the lists read and the callbacks write. On create, a GET for
 * tickets goes out through HttpDataClient, and onResponse fills the usable list. Adapter callbacks
 * set or clear the selection and then POST the order. A successful POST stores the order id, moves
 * the ticket, sets the discount and finishes with RESULT_OK. Errors and connection failures show
 * an info dialog, and most of them also clear the selection.
 */
package com.david.appap_leezen.control.home.order.discount;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.OrderHelper;
import com.david.appap_leezen.helper.custom.TicketHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.Tickets;
import com.david.appap_leezen.http.model.order.CreateOrderReq;
import com.david.appap_leezen.http.model.order.CreateOrderRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderTicketAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two adapter listener interfaces receive taps from the usable list (select) and the selected
 * list (release). OnClientListener receives the HttpDataClient results for both requests.
 */
public class OrderTicket extends ACappActivity implements View.OnClickListener, OnClientListener,
        SimpleOrderTicketAdapter.OnSelTicketListener, SimpleOrderTicketAdapter.OnUnSelTicketListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_GET_TICKET = "get_ticket";
    /**
     * These values are the request tags HttpDataClient hands back to onResponse. They are also
     * switch case labels, so they must stay constant strings initialised with literals.
     */
    final String DATA_GET_TICKET = "get_ticket";
    final String DATA_CREATE_ORDER = "create_order";


    private RecyclerView recySelTicket;
    private RecyclerView recyCanUseTicket;
    private TextView txtMineTicketTitle;
    /**
     * Holds the progress dialog of the latest request. Every response and failure path dismisses
     * it with dismissAllowingStateLoss, so it can close even after the activity state is saved.
     */
    private LoadDialog loadDialog;
    /**
     * Container for the selected-ticket section. It is hidden whenever the cache holds no
     * selection.
     */
    private LinearLayout viewSelTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ticket);
        init();
        setTitle("我的票券");
        loadData();
        // Runs right after the request starts, so a ticket already chosen in the cache is shown
        // before the ticket list arrives.
        setSelDetail(getCacheValue().orderCacheDto.selTicketDataMap);
    }

    private void loadData() {
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
        getData(DATA_GET_TICKET);
    }

    private void init() {
        setActionBarItem(R.id.view_order_ticket_bar);

        ImageView butBack = getButBack();
        recySelTicket = findViewById(R.id.recy_order_ticket_sel_ticket);
        recyCanUseTicket = findViewById(R.id.recy_order_ticket_can_use);
        txtMineTicketTitle=findViewById(R.id.txt_order_ticket_mine_ticket_title);
        viewSelTicket=findViewById(R.id.view_order_ticket_sel_ticket);

        butBack.setTag(TAG_BTN_BACK);

        // Both lists use vertical linear layouts. Their adapters are attached later, once data
        // exists.
        recyCanUseTicket.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recySelTicket.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        butBack.setOnClickListener(this);
    }

    /**
     * An existing selected-list adapter receives the map through addSelTicket. Otherwise an
     * adapter is created only for a non-null map: a one-item CANCEL-mode list wired to
     * ticketUnSelect. With a null map and no adapter, the section stays empty.
     */
    private void setSelDetail(HashMap<String, String> selData) {

        SimpleOrderTicketAdapter orderTicketAdapter = (SimpleOrderTicketAdapter) recySelTicket.getAdapter();
        if (orderTicketAdapter != null) {
            orderTicketAdapter.addSelTicket(selData);
        } else {
            if (selData != null) {
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                arrayList.add(selData);

                orderTicketAdapter = new SimpleOrderTicketAdapter(SimpleOrderTicketAdapter.ViewTYpe.CANCEL, OrderTicket.this, arrayList,
                        getCacheValue().orderCacheDto.selTicketDataMap, getItemHeight(0.11));
                orderTicketAdapter.setOnUnSelTicketListener(OrderTicket.this);
                recySelTicket.setAdapter(orderTicketAdapter);
            }
        }

    }

    /**
     * Parses the JSON array into string maps and drops entries through
     * TicketHelper.delUnUseTicket. It then shows the result in a USE-mode adapter that also gets
     * the current selection and is wired to ticketSelect. Each call replaces the previous adapter.
     */
    private void setCanUseTicket(String tikcetData) {

        ArrayList<HashMap<String, String>> arrayList = new JsonToData().jsonArrayToArrayList(tikcetData);
        arrayList = TicketHelper.delUnUseTicket(arrayList);
        // With a ticket selected, the usable list is retitled as the other tickets; with none, the
        // selected section is hidden.
        if(getCacheValue().orderCacheDto.selTicketDataMap!=null){
            txtMineTicketTitle.setText("其他票券");
        }else{
            viewSelTicket.setVisibility(View.GONE);
        }

        SimpleOrderTicketAdapter orderTicketAdapter = new SimpleOrderTicketAdapter(SimpleOrderTicketAdapter.ViewTYpe.USE, OrderTicket.this, arrayList, getCacheValue().orderCacheDto.selTicketDataMap,
                getItemHeight(0.11));

        orderTicketAdapter.setOnSelTicketListener(OrderTicket.this);
        recyCanUseTicket.setAdapter(orderTicketAdapter);
    }

    /**
     * Always reports RESULT_OK, so the caller refreshes whether or not the selection changed.
     */
    private void backCheck() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the toolbar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCheck();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        // Only the toolbar back id is handled; the tag read above is not used for dispatch.
        switch (view.getId()) {
            case R.id.im_action_bar_pre:
                backCheck();
                break;
        }
    }

    /**
     * The order body is built from the cache when the request is sent, so the selection must
     * already be stored there before this runs.
     */
    private void updateOrderTick() {
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
        getData(DATA_CREATE_ORDER);
    }

    /**
     * Expects the usable list to have its adapter, which setCanUseTicket creates when tickets
     * load. The chosen ticket leaves that list, appears in the selected list, and its price
     * becomes the cached discount.
     */
    private void setTicketData(HashMap<String,String> selDetail){
       if(selDetail!=null) {
           SimpleOrderTicketAdapter simpleOrderTicketAdapter = (SimpleOrderTicketAdapter) recyCanUseTicket.getAdapter();
           simpleOrderTicketAdapter.removeData(selDetail);
           setSelDetail(getCacheValue().orderCacheDto.selTicketDataMap);
           getCacheValue().orderCacheDto.orderDiscountPrice = getDiscountPrice();
       }
    }

    @Override
    public void ticketSelect(HashMap<String,String> selDetail) {
        // The cache is set first because getData builds the order JSON from it.
        getCacheValue().orderCacheDto.selTicketDataMap = selDetail;
        updateOrderTick();
    }

    @Override
    public void ticketUnSelect(HashMap<String, String> selDetail) {
        // If tickets have loaded, the released ticket goes back into the usable list. In every
        // case the selection is cleared, so the new order is built without a ticket.
        SimpleOrderTicketAdapter simpleOrderTicketAdapter = (SimpleOrderTicketAdapter) recyCanUseTicket.getAdapter();
        if (simpleOrderTicketAdapter != null) {
            simpleOrderTicketAdapter.getData().add(selDetail);
            simpleOrderTicketAdapter.notifyDataSetChanged();
        }
        getCacheValue().orderCacheDto.selTicketDataMap = null;
        updateOrderTick();
    }

    /**
     * Reads the "price" entry of the selected ticket. Examples: "50" gives 50; no selection gives
     * "0", which gives 0; a missing key (null), "12.5" or "abc" throws on parseInt and falls back
     * to 0.
     */
    private int getDiscountPrice() {
        HashMap<String, String> selTicket = getCacheValue().orderCacheDto.selTicketDataMap;
        String price = selTicket == null ? "0" : selTicket.get("price");
        int orderDiscountPrice;

        try {
            orderDiscountPrice = Integer.parseInt(price);
        } catch (Exception e) {
            orderDiscountPrice = 0;
        }
        return orderDiscountPrice;
    }

    /**
     * Retrofit version of the ticket request. The ticket list is re-serialised with Gson, so
     * setCanUseTicket parses the same JSON form as on the HttpDataClient path.
     */
    private void getTickets(){
        Call<Tickets> ticketsCall=RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getTickets("Bearer "+getCacheValue().getAuthKey(),"APP",null);

        ticketsCall.enqueue(new Callback<Tickets>() {
            @Override
            public void onResponse(Call<Tickets> call, Response<Tickets> response) {
                // Dismissed first so the dialog closes on every outcome, including unsuccessful or
                // empty responses.
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }

                if(!response.isSuccessful()){
                    showError(response);
                    return;
                }

                if(response.body()==null)
                    return;

                if(response.body().getTickets()!=null){
                    setCanUseTicket(new Gson().toJson(response.body().getTickets()));
                }
            }

            @Override
            public void onFailure(Call<Tickets> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Retrofit version of the order request. The OrderHelper JSON is parsed into CreateOrderReq,
     * so the body matches the one getData sends.
     */
    private void createOrder(){
        OrderCacheDto orderCacheDto=getCacheValue().getOrderCacheDto();
        getCacheValue().setOrderCacheDto(orderCacheDto);

        String createOrderJson=new OrderHelper().createOrderJson(orderCacheDto);
        CreateOrderReq createOrderReq=new Gson().fromJson(createOrderJson,CreateOrderReq.class);
        Call<CreateOrderRes> createOrderResCall=RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .createOrder("Bearer "+getCacheValue().getAuthKey(),createOrderReq);
        createOrderResCall.enqueue(new Callback<CreateOrderRes>() {
            @Override
            public void onResponse(Call<CreateOrderRes> call, Response<CreateOrderRes> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }

                if(!response.isSuccessful()){
                    showError(response);
                    return;
                }

                if(response.body()==null)
                    return;

                // The server id becomes the order number before the lists are updated and the
                // screen finishes with RESULT_OK.
                getCacheValue().orderCacheDto.orderNumber = response.body().getId();

                if (getCacheValue().orderCacheDto.selTicketDataMap != null) {
                    setTicketData(getCacheValue().orderCacheDto.selTicketDataMap);
                    viewSelTicket.setVisibility(View.VISIBLE);
                    txtMineTicketTitle.setText("我的票券");
                }else{
                    viewSelTicket.setVisibility(View.GONE);
                    txtMineTicketTitle.setText("我的票券");
                }

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<CreateOrderRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Clears the cached selection, so the next order built from the cache carries no ticket, then
     * shows the generic connection-error dialog.
     */
    private void httpFailure(){
        if(loadDialog!=null){
            loadDialog.dismissAllowingStateLoss();
        }
        getCacheValue().orderCacheDto.selTicketDataMap = null;
        InfoDialog.Builder builder = new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態");
        builder.show();
    }

    /**
     * Shows nothing when there is no error body, and an IOException while reading the body is only
     * logged. The server's negative-amount message is replaced with a text saying the ticket
     * exceeds the goods total, and the selection is cleared. Any other message is shown as sent.
     */
    private void showError(Response response){
        if(loadDialog!=null){
            loadDialog.dismissAllowingStateLoss();
        }
        if(response.errorBody()!=null){
            Gson gson=new Gson();
            ErrorMessage errorMessage=null;
            try {
                errorMessage=gson.fromJson(response.errorBody().string(),ErrorMessage.class);
                if(!errorMessage.getMessage().equals("交易金額不應為負數")){
                    InfoDialog.Builder builder = new InfoDialog.Builder(getSupportFragmentManager(), "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage(errorMessage.getMessage());
                    builder.show();
                }else{
                    errorMessage.setMessage("票券折抵超過商品金額，請選擇其他票券或商品");
                    getCacheValue().orderCacheDto.selTicketDataMap = null;
                    InfoDialog.Builder builder = new InfoDialog.Builder(getSupportFragmentManager(), "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage(errorMessage.getMessage());
                    builder.show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


    }

    //HttpData
    private void getData(String tag) {
        // Builds and sends one request per tag, always adding a Bearer Authorization header. The
        // ticket tag makes a GET with type=APP in the query. The order tag makes a POST whose body
        // is the OrderHelper JSON of the cached order.
        HttpDataClient.ClintType clintType = null;
        RequestBody requestBody = null;
        String url = "";
        HashMap<String, String> jsonDataMap = new HashMap<>();
        HashMap<String, String> extraHeaders = new HashMap<>();
        HashMap<String, String> getParam = new HashMap<>();
        String data = "";
        extraHeaders.put("Authorization", "Bearer " + getCacheValue().getAuthKey());


        // An unknown tag leaves clintType null and the url empty.
        switch (tag) {
            case DATA_GET_TICKET:
                clintType = HttpDataClient.ClintType.GET;
                getParam.put("type", "APP");
                url = new HttpDataClient().createGetParamURL(GlobalValue.getTicketURL, getParam);
                break;
            case DATA_CREATE_ORDER:
                clintType = HttpDataClient.ClintType.POST;
                OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
                getCacheValue().setOrderCacheDto(orderCacheDto);

                data = new OrderHelper().createOrderJson(orderCacheDto);
                url = new HttpDataClient().createGetParamURL(GlobalValue.createOrderURL, getParam);

                break;
        }

        try {

            // Body precedence: a non-empty jsonDataMap is serialised; otherwise a non-empty data
            // string is used. The GET sets neither, so its requestBody stays null.
            if (jsonDataMap.keySet().size() != 0) {
                JsonToData json = new JsonToData();
                data = json.setMapToJson(jsonDataMap);
                requestBody = new HttpDataClient().createJsonRequestBody(data);
            } else {
                if (!data.equals("")) {
                    requestBody = new HttpDataClient().createJsonRequestBody(data);
                }
            }

            Request request = new HttpDataClient().setRequestBuilder(clintType, requestBody, url);

            if (extraHeaders.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, extraHeaders);
            }

            // Sends asynchronously. The result comes back to onResponse or onFailure together with
            // the same tag, and exceptions raised while building the request are only logged.
            HttpDataClient.Builder httpDataClientBuilder = new HttpDataClient.Builder();
            httpDataClientBuilder.setRequest(request)
                    .setOnClientListener(OrderTicket.this)
                    .setTag(tag)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        getCacheValue().orderCacheDto.selTicketDataMap = null;
        InfoDialog.Builder builder = new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態");
        builder.show();
    }

    @Override
    public void onResponse(okhttp3.Response response, String tag, String data) {
        // The body is parsed into a flat string map. Nested values such as "tickets" stay JSON
        // strings.
        HashMap<String, String> responseMap = new JsonToData().jsonObjectToData(data);
        Bundle bundle = new Bundle();
        // isError is true for every status except 200 and selects the error-dialog path.
        boolean isError = true;

        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }

        // Only status 200 counts as success; any other code, 201 included, takes the error path.
        if (response.code() == 200) {
            isError = false;
        }

        if (isError) {
            String message = responseMap.get("message");
            if (message == null) {
                // Falls back to the HTTP reason phrase when the body has no "message".
                message = response.message();
            }

            // Same substitution as showError. Any failed order request also clears the selection,
            // so for that message both branches clear it.
            if (message.equals("交易金額不應為負數")) {
                message = "票券折抵超過商品金額，請選擇其他票券或商品";
                getCacheValue().orderCacheDto.selTicketDataMap = null;
            }
            if (DATA_CREATE_ORDER.equals(tag)) {
                getCacheValue().orderCacheDto.selTicketDataMap = null;
            }

            InfoDialog.Builder builder = new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(message);
            builder.show();
        } else {
            switch (tag) {
                case DATA_GET_TICKET:
                    // A missing "tickets" key leaves the usable list unchanged. Control then
                    // reaches the break below.
                    if(responseMap.get("tickets")!=null){
                        setCanUseTicket(responseMap.get("tickets"));
                    }

                break;

                case DATA_CREATE_ORDER:
                    // Same success handling as the Retrofit path: store the id, move the selected
                    // ticket, then finish with RESULT_OK.
                    getCacheValue().orderCacheDto.orderNumber = responseMap.get("id");

                    if (getCacheValue().orderCacheDto.selTicketDataMap != null) {
                        setTicketData(getCacheValue().orderCacheDto.selTicketDataMap);
                        viewSelTicket.setVisibility(View.VISIBLE);
                        txtMineTicketTitle.setText("我的票券");
                    }else{
                        viewSelTicket.setVisibility(View.GONE);
                        txtMineTicketTitle.setText("我的票券");
                    }

                    setResult(RESULT_OK);
                    finish();
                    break;

            }
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }
}
