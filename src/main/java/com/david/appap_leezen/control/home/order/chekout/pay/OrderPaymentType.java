/*
 * Lets the user choose a payment method at checkout and returns it to the caller under "pay_type".
 * On create it shows a loading dialog and fetches the shop's payment methods, which onResponse
 * turns into the list. A method whose id is not "MWD_PAY" is returned at once. "MWD_PAY" triggers
 * a second request for the default card, which leads either to a password check that returns the
 * method plus card data, or to a dialog offering to bind a card that closes the earlier checkout
 * screens and clears the order cache. Each request's tag routes its response in onResponse, and
 * payTypeMap keeps the chosen method from the click until the card response arrives.
 */
package com.david.appap_leezen.control.home.order.chekout.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.chekout.OrderCheckout;
import com.david.appap_leezen.control.home.pay.MwdPayNoCard;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.MwdPwCheckHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderInvoiceTypeAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.toast.TextToast;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderPaymentType extends ACappActivity implements View.OnClickListener,
        SimpleOrderInvoiceTypeAdapter.OnItemClickListener, OnClientListener {

    private final String TAG_BTN_BACK = "back", TAG_BTN_SUBMIT = "submit",
            TAG_BTN_SEL_DISCOUNT = "sel_discount";

    /**
     * These strings are also passed as the HttpDataClient tag, so onResponse can tell which
     * request answered.
     */
    private final String DATA_GET_DEFAULT_CARD = "get_default_card",
            DATA_GET_PAY_TYPE = "get_pay_type";

    private RecyclerView recyPayType;

    /**
     * A new dialog is shown before each request and dismissed in onResponse or onFailure.
     */
    private LoadDialog loadDialog;

    /**
     * Set in click before the card request and read later in cardAction, because the card response
     * arrives in a separate callback.
     */
    HashMap<String,String> payTypeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_payment_type);

        init();

        setTitle("確認餐點資訊");

        // getData reads getCacheValue().orderCacheDto.storeMap for the shop id, so the order cache
        // must already be filled when this screen opens.
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
        getData(DATA_GET_PAY_TYPE);
    }

    private void init(){
        setActionBarItem(R.id.view_order_pay_type_bar);

        ImageView butBack = getButBack();
        recyPayType = findViewById(R.id.recy_order_pay_type_list);

        recyPayType.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));

        butBack.setTag(TAG_BTN_BACK);
        butBack.setOnClickListener(this);
    }

    private void setPayType(String jsonString){
        // "payment_methods" holds a JSON array string; each element becomes one map shown as a
        // row, and click relies on its "id" entry.
        ArrayList<HashMap<String, String>> maps = new JsonToData().jsonArrayToArrayList(jsonString);

        int recyHeight = getItemHeight(0.07);

        SimpleOrderInvoiceTypeAdapter adapter = new SimpleOrderInvoiceTypeAdapter(maps, recyHeight);

        adapter.setOnItemClickListener(this);
        recyPayType.setAdapter(adapter);
    }

    private void cardAction(String data){
        Bundle bundle = new Bundle();
        Intent intent;
        MwdCardDto dto = new Gson().fromJson(data, MwdCardDto.class);

        bundle.putSerializable("pay_type", payTypeMap);
        // The caller receives both keys: pay_type, taken from payTypeMap saved in click, and the
        // default card data from the response.
        bundle.putSerializable("card_dto", dto.DefaultCreditCardData);
        intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setAuthentication(String data){
        MwdCardDto dto = new Gson().fromJson(data, MwdCardDto.class);

        // A non-null CardToken on the default card counts as a bound card and leads to the
        // password check; otherwise the binding dialog is offered.
        if (dto != null && dto.DefaultCreditCardData.CardToken != null) {
            MwdPwCheckHelper.Builder builder = new MwdPwCheckHelper.Builder();

            builder.setTitleStr("解鎖使用麥味登Pay")
                    .setActivity(this)
                    .setOnMwdPasswordCheckListener(new MwdPwCheckHelper.OnMwdPasswordCheckListener() {
                        @Override
                        public void mwdPwSuc() {
                            // Only a successful password check returns a result; a failed one only
                            // shows a toast and leaves this screen open.
                            cardAction(data);
                        }

                        @Override
                        public void medPwError() {
                            TextToast.makeText(OrderPaymentType.this, "驗證失敗，無法使用麥味登Pay付款",
                                    Toast.LENGTH_SHORT).show();
                        }
                    })
                    .start();
        } else {
            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setTitle("提示")
                    .setMessage("無綁定信用卡，是否前往綁定，點選確定後會清除購物車")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int which) {
                            // Only the positive button acts; any other button just closes the
                            // dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent;

                                intent = new Intent();
                                intent.setClass(getApplicationContext(), MwdPayNoCard.class);
                                startActivity(intent);

                                // The three earlier checkout screens are closed through their
                                // static instance fields and the order cache is cleared, matching
                                // the dialog's warning, so the user does not return to the old
                                // order after binding a card.
                                CheckOrder.checkOrder.finish();
                                OrderCheckout.orderCheckout.finish();
                                OrderInfo.orderInfo.finish();

                                getCacheValue().setOrderCacheDto(null);

                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        switch (view.getId()) {
            case R.id.im_action_bar_pre:
                // RESULT_CANCELED with no data tells the caller that no method was chosen.
                setResult(RESULT_CANCELED);
                finish(); break;
        }
    }

    @Override
    public void click(HashMap<String, String> payType) {
        Bundle bundle = new Bundle();
        Intent intent;

        bundle.putSerializable("pay_type", payType);
        this.payTypeMap = payType;

        // Any id other than "MWD_PAY" is returned immediately; "MWD_PAY" first needs the default
        // card and a password check.
        if(!payType.get("id").equals("MWD_PAY")) {
            intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The card response comes back in onResponse under DATA_GET_DEFAULT_CARD, which calls
            // setAuthentication.
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
            getData(DATA_GET_DEFAULT_CARD);
        }

    }

    private void getData(String type){
        HashMap<String, String>
                map = new HashMap<>(),
                params = new HashMap<>(),
                headers = new HashMap<>();
        HttpDataClient.ClintType clientType = null;
        String url = "", jsonString;
        HttpDataClient dataClient = new HttpDataClient();
        RequestBody body = null;
        Request request, requestAddHeader;

        // Both requests carry the cached auth key as a bearer token.
        headers.put("Authorization", "Bearer " + getCacheValue().getAuthKey());

        switch (type) {
            case DATA_GET_PAY_TYPE:
                clientType = HttpDataClient.ClintType.GET;
                // The pay-type query sends shop_id and source_type; the card request adds no
                // params, so its URL is built from an empty map.
                params.put("shop_id", getCacheValue().orderCacheDto.storeMap.get("id"));
                params.put("source_type", "MOBILE_APP");
                url = dataClient.createGetParamURL(GlobalValue.payTypeURL, params); break;
            case DATA_GET_DEFAULT_CARD:
                clientType = HttpDataClient.ClintType.GET;

                url = dataClient.createGetParamURL(GlobalValue.getMwdCardDefaultCardURL, params);
                break;
        }

        try {
            // Neither request puts anything into map, so body stays null and both go out as GET
            // requests without a body.
            if(map.keySet().size() != 0){
                jsonString = new JsonToData().setMapToJson(map);
                body = dataClient.createJsonRequestBody(jsonString);
            }

            request = dataClient.setRequestBuilder(clientType, body, url);

            // headers always holds Authorization at this point, so the extra header is added on
            // every request.
            if(headers.keySet().size() != 0) {
                requestAddHeader = dataClient.addRequestMultiExtraHeader(request, headers);
            } else requestAddHeader = request;

            new HttpDataClient.Builder()
                    .setRequest(requestAddHeader)
                    .setOnClientListener(this)
                    .setTag(type)
                    .start();
        } catch (Exception e){
            // An exception while building the request is only printed, and no client callback
            // follows.
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String request) {
    }

    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            // dismissAllowingStateLoss is used because a network callback can arrive after the
            // activity's state has been saved, where a plain dismiss would throw.
            loadDialog.dismissAllowingStateLoss();
        }

        new InfoDialog.Builder(getSupportFragmentManager())
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    @Override
    public void onResponse(Response response, String tag, String responseData) {
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> hashMap;

        // The body is parsed before the status check so that a server "message" can be shown for
        // an error response.
        hashMap = jsonToData.jsonObjectToData(responseData);

        if(loadDialog != null) loadDialog.dismissAllowingStateLoss();

        // Any status other than 200 only shows the server message; for example a 401 on the
        // pay-type request leaves the list empty.
        if(response.code() != 200) {
            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(hashMap.get("message"))
                    .show();
        } else {
            switch (tag){
                case DATA_GET_PAY_TYPE:
                    setPayType(hashMap.get("payment_methods"));
                    break;
                case DATA_GET_DEFAULT_CARD:
                    // The raw response is passed on rather than the parsed map, because
                    // setAuthentication decodes it into MwdCardDto with Gson.
                    setAuthentication(responseData);
                    break;
            }
        }
    }
}
