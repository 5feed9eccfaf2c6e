/*
 * Shows the details of one order and, when opened from a link whose host is order_confirm, first
 * finishes confirming that order's payment. With no extras the order comes from the link; with
 * extras it comes from the order_id extra, and the action and view_type extras control mode and
 * back navigation. Two HTTP paths are used: Retrofit calls for standard order details and good
 * status, whose callbacks are anonymous, and HttpDataClient requests whose string tag comes back
 * in onResponse to choose the next step. In the confirm mode the chain is history info, then LINE
 * Pay confirm when pay_type is LINE_PAY, then order confirm, then standard details. Rendering
 * stores storeId before requesting store info, and that reply fills the address and closes the
 * progress dialog opened in initView.
 */
package com.david.appap_leezen.control.home.order.history;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.dialog.ShowOrderCodeDialog;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.chekout.OrderCheckout;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.dto.LinePayConfirmResultDto;
import com.david.appap_leezen.entity.dto.OrderConfirmDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.AppInfoHelper;
import com.david.appap_leezen.helper.custom.LinePayOrderCacheHelper;
import com.david.appap_leezen.helper.custom.OrderConfirmHelper;
import com.david.appap_leezen.helper.custom.OrderHelper;
import com.david.appap_leezen.helper.custom.OrderStatusHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.CreateOrderGoodStatusReq;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.order.Charges;
import com.david.appap_leezen.http.model.order.Item;
import com.david.appap_leezen.http.model.order.Payment;
import com.david.appap_leezen.http.model.order.StandardOrderDetailsRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderHistoryInfoDetailAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.type.FlavorType;
import com.david.appap_leezen.type.PaymentType;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the click listener for its buttons and the OkHttp client listener, so every
 * HttpDataClient reply arrives in onResponse and is routed by its DATA_ tag.
 */
public class OrderHistoryInfo extends ACappActivity implements View.OnClickListener, OnClientListener {

    /**
     * Filled by one of the two setView overloads; the store address view is filled later by the
     * store-info reply.
     */
    private TextView
            txtStoreName, txtOrderDate, txtStoreAddress, txtOrderNumber, txtOrderStatus
            , txtTotal, txtDiscount, txtOrderCount, txtPayment, txtPointDiscount, txtCashTicket
            , txtTotalDischarge, txtTotalFee, txtPickUpDate;
    private RecyclerView recyButDetail;

    /**
     * TAG_BTN_ values are set as view tags, while onClick dispatches on view IDs. DATA_ values are
     * passed to HttpDataClient as request tags and compared in onResponse and getData, so a new
     * request type needs a case in both.
     */
    private final String
            TAG_BTN_BACK = "back"
            , TAG_BTN_PICK_UP = "pick_up"
            , TAG_BTN_CANCEL = "cancel"
            , TAG_BTN_SHOW_PAY_CODE = "btn_show_pay_code"
            , DATA_GET_ORDER_INFO = "get_order_info"
            , DATA_GET_STORE_INFO = "get_store_info"
            , DATA_ORDER_CANCEL = "order_cancel"
            , DATA_ORDER_GET = "order_get"
            , DATA_GET_HISTORY_ORDER_INFO = "get_history_order_info"
            , DATA_ORDER_CONFIRM = "order_confirm"
            , DATA_LINE_CONFIRM = "order_line_pay_confirm"
    ;

    /**
     * btnView holds the order action buttons and pickUpBtnView the pick-up row; order state
     * decides their visibility.
     */
    private LinearLayout btnView, pickUpBtnView;
    private Button btnShowPayCode, btnPickUp;
    /**
     * Stays null if showing it throws in initView, which is why every dismiss checks for null
     * first.
     */
    private LoadDialog loadDialog;
    /**
     * Set only from the DATA_GET_HISTORY_ORDER_INFO reply and read by linePayConfirmData for the
     * amount, so the LINE Pay confirm must run after that reply.
     */
    OrderHistoryInfoDto orderHistoryInfoDto;


    /**
     * storeId is set by setView and used by the store-info request and the good-status update.
     * payPriceStr holds the total fee shown in the pay-code dialog. clientDevice decides which
     * pick-up request the pick-up button sends.
     */
    String storeId = "", payPriceStr = "", clientDevice = "";
    /**
     * Filled only when the LINE Pay confirm returns code 0000, and sent with the order confirm
     * only for LINE_PAY orders.
     */
    private String lineConfirmTransactionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_info);


        // Views must be looked up before initView or the app-info callback can fill them.
        init();
        setTitle("訂單詳情");

        // With no auth key cached, app info is loaded first so that every request carries a key;
        // initView then runs from the load-done callback rather than right away.
        if (getCacheValue().authKey.equals("")) {
            new AppInfoHelper.Builder()
                    .setActivity(this)
                    .setDbHelper(dbHelper)
                    .setOnInfoLoadDoneListener(new AppInfoHelper.OnInfoLoadDoneListener() {
                        @Override
                        public void loadAppInfoDone() {
                            initView();
                        }
                    })
                    .start();
        } else {
            initView();
        }

    }

    private void initView() {
        // May finish other order-flow screens, or restart MainActivity and finish this one,
        // depending on the extras.
        setViewBack();


        // If showing the dialog throws, loading still goes on, just without a progress dialog.
        try{
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
        }catch (Exception e){
            loadDialog = null;
        }

        // view_info loads standard details directly; order_confirm starts the confirmation chain
        // with the history info. Any other action string sends no request, so the progress dialog
        // stays open.
        switch (getAction()) {
            case "view_info":
                getStandardOrderDetails();
                break;
            case "order_confirm":
                getData(DATA_GET_HISTORY_ORDER_INFO);
                break;
        }

    }

    private void init() {


        // Must run before any request, since getData and the app-info loader use the cached values
        // and dbHelper.
        getDbHelper();

        setActionBarItem(R.id.view_order_history_info_bar);

        ImageView butBack = getButBack();
        btnShowPayCode = findViewById(R.id.btn_order_history_info_show_pay_code);
        Button btnCancel = findViewById(R.id.btn_order_history_info_cancel);
        btnPickUp = findViewById(R.id.btn_order_history_info_get_order);

        txtStoreName = findViewById(R.id.txt_order_history_info_shop_name);
        txtOrderDate = findViewById(R.id.txt_order_history_info_order_date);
        txtStoreAddress = findViewById(R.id.txt_order_history_info_store_address);
        txtOrderNumber = findViewById(R.id.txt_order_history_info_order_number);
        txtOrderStatus = findViewById(R.id.txt_order_history_info_order_status);

        txtTotal = findViewById(R.id.txt_order_history_info_total);
        txtDiscount = findViewById(R.id.txt_order_history_info_discount);
        txtOrderCount = findViewById(R.id.txt_order_history_info_total_count);

        txtPayment = findViewById(R.id.txt_order_history_info_order_payment);
        txtPointDiscount = findViewById(R.id.txt_order_history_info_point_discount);
        txtCashTicket = findViewById(R.id.txt_order_history_info_cash_ticket);
        txtTotalDischarge = findViewById(R.id.txt_order_history_info_total_discharge);
        txtTotalFee = findViewById(R.id.txt_order_history_info_total_fee);
        txtPickUpDate = findViewById(R.id.txt_order_history_info_pick_up_time);

        this.recyButDetail = findViewById(R.id.recy_order_history_info_buy_detail);
        btnView = findViewById(R.id.view_order_history_info_btn);

        pickUpBtnView = findViewById(R.id.view_order_history_info_get_order);

        // Tags are set for identification, but onClick routes on view IDs.
        butBack.setTag(TAG_BTN_BACK);
        btnShowPayCode.setTag(TAG_BTN_SHOW_PAY_CODE);
        btnCancel.setTag(TAG_BTN_CANCEL);
        btnPickUp.setTag(TAG_BTN_PICK_UP);

        this.recyButDetail.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        butBack.setOnClickListener(this);
        btnShowPayCode.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPickUp.setOnClickListener(this);
    }


    private Bundle getBundle() {
        return getIntent().getExtras();
    }

    /**
     * Renders a Retrofit order-details reply: sets storeId first, sets button states from order
     * and goods status, builds the item list and price rows, and ends by requesting store info for
     * the address.
     */
    private void setView(StandardOrderDetailsRes res){
        storeId = res.getStore().getId();
        String orderNumber = getOrderID();
        // This label may be replaced further down when the goods status is ARRIVED or PICKED_UP.
        String orderStatus = OrderStatusHelper.getOrderStatus(res.getCurrentState(), res.isPaid());

        // CREATED disables the pay code and shows the action buttons without the pick-up row if
        // paid, or hides them and shows a timeout notice if unpaid. PICKED_UP, CANCELLED and ERROR
        // hide the actions. Every other state shows all buttons and enables the pay code.
        switch (res.getCurrentState()){
            case "CREATED":
                btnShowPayCode.setEnabled(false);
                if (res.isPaid()) {
                    pickUpBtnView.setVisibility(View.GONE);
                    btnView.setVisibility(View.VISIBLE);
                } else {
                    btnView.setVisibility(View.GONE);
                    showInfoDialog("付款作業逾時");
                }
                break;
            case "PICKED_UP":
            case "CANCELLED":
            case "ERROR":
                btnView.setVisibility(View.GONE);
                btnShowPayCode.setEnabled(false);
                break;
            default:
                btnView.setVisibility(View.VISIBLE);
                pickUpBtnView.setVisibility(View.VISIBLE);
                btnShowPayCode.setEnabled(true);
                break;
        }

        // A null device becomes "" so the equals checks below never run on null.
        clientDevice = res.getClientDevice()==null?"":res.getClientDevice();

        // APP and RETAIL only change the pick-up label. RETAIL orders with no goods status yet
        // also get a disabled, greyed pick-up button; other devices keep the button as is.
        if (clientDevice.equals("APP")) {
            btnPickUp.setText("我要取餐");
        } else if (clientDevice.equals("RETAIL")) {
            btnPickUp.setText("我要取貨");

            if (res.getGoodStatus() == null) {
                btnPickUp.setEnabled(false);
                btnPickUp.setBackgroundResource(R.drawable.custom_background_btn_square_line_gray_full_gray);
            }
        }
        // ARRIVED re-enables pick-up, so a RETAIL order disabled just above becomes usable, and
        // PICKED_UP hides the action buttons. Each case also replaces the status label; other
        // goods statuses change nothing.
        if (res.getGoodStatus() != null) {
            switch (res.getGoodStatus()) {
                case "ARRIVED":
                    btnPickUp.setEnabled(true);
                    orderStatus = "已到貨";
                    break;
                case "PICKED_UP":
                    btnView.setVisibility(View.GONE);
                    orderStatus = "已取貨";
                    break;
            }
        }

        // Hides the pick-up row when the literal does not equal the flavor constant's name; the
        // JSON overload uses the opposite test.
        if (!"mwd".equals(FlavorType.mwd.name())) {
            pickUpBtnView.setVisibility(View.GONE);
        }

        Charges charges = res.getCharges();
        // Keyed by payment type, so if a type appears twice only the later payment is kept.
        HashMap<String, Payment> paymentsMap = getPaymentsMap(res.getPayments());
        ArrayList<OrderHelper.CartDto> list = new ArrayList<>();

        // A null item list leaves the list empty, and null entries are skipped, so the item count
        // shown counts only real items.
        if(res.getCart().getItems()!=null){
            for(Item item : res.getCart().getItems()){
                if(item!= null){
                    list.add(new OrderHelper.CartDto(item));
                }
            }
        }

        String pickUpTime = res.getPickupAt();
        // Voucher and point amounts become strings, with "0" when that payment type is absent, so
        // formatString always gets a number.
        String cashTicketString = paymentsMap.get("CASH_TICKET") != null ? "" + paymentsMap.get("CASH_TICKET").getPaymentAmount() : "0";
        String pointDischargeString = paymentsMap.get("POINT_DISCOUNT_AMOUNT") != null ? "" + paymentsMap.get("POINT_DISCOUNT_AMOUNT").getPaymentAmount() : "0";
        String totalString = charges.getTotal().getFormattedAmount();
        String discountString = charges.getDiscount().getFormattedAmount();
        // The discount is negated: a formatted discount of "-30" becomes 30.0, then "30.0", and is
        // later shown as "-$30" by the sign helper.
        String totalDischargeString = Double.toString(Double.parseDouble(charges.getDiscount().getFormattedAmount()) * -1);
        // The remaining payment types are turned into display names and joined with ", ". They
        // come from a HashMap, so their order in the label is not fixed.
        ArrayList<Payment> filterList = filterPaymentsMap(paymentsMap);
        Iterator<Payment> iterator = filterList.iterator();
        StringBuilder payTypeSb = new StringBuilder();
        while (iterator.hasNext()) {
            String payType = PaymentType.valueOf(iterator.next().getType()).getValue();
            if (iterator.hasNext()) {
                payTypeSb.append(payType).append(", ");
            } else {
                payTypeSb.append(payType);
            }
        }
        // Kept in a field because the pay-code dialog reads it later.
        payPriceStr = charges.getTotalFee().getFormattedAmount();

        txtStoreName.setText(res.getStore().getName());
        txtPayment.setText("付款方式：" + payTypeSb.toString());
        txtOrderNumber.setText("訂單編號：" + orderNumber);
        txtTotal.setText("$" + formatString(totalString));
        txtDiscount.setText(getShowDiscountDollarSign(discountString) + formatString(discountString));
        txtCashTicket.setText(getShowDiscountDollarSign(cashTicketString) + formatString(cashTicketString));
        txtPointDiscount.setText(getShowDiscountDollarSign(pointDischargeString) + formatString(pointDischargeString));
        txtTotalDischarge.setText(getShowDiscountDollarSign(totalDischargeString) + formatString(totalDischargeString));
        txtTotalFee.setText("$" + formatString(payPriceStr));
        txtOrderCount.setText("共 " + list.size() + " 項商品，總計");
        txtOrderStatus.setText("訂單狀態：" + orderStatus);
        txtOrderDate.setText(res.getPlacedAt());
        txtPickUpDate.setText("取餐時間：" + pickUpTime);

        SimpleOrderHistoryInfoDetailAdapter adapter = new SimpleOrderHistoryInfoDetailAdapter(list, getItemHeight(0.08));
        recyButDetail.setAdapter(adapter);

        // Sent after storeId is set above; its reply fills the address and dismisses the progress
        // dialog.
        getData(DATA_GET_STORE_INFO);
    }

    /**
     * The sign is chosen from the raw string because formatString drops it: "-30" gives "$" and
     * shows "$30", while "30" gives "-$" and shows "-$30".
     */
    private String getShowDiscountDollarSign(String discountString) {
        return discountString.contains("-") ? "$" : "-$";
    }

    /**
     * A null list would throw here; an empty list gives an empty map.
     */
    private HashMap<String, Payment> getPaymentsMap(List<Payment> paymentList) {
        HashMap<String, Payment> paymentList2Map = new HashMap<>();
        for (Payment pay : paymentList) {
            paymentList2Map.put(pay.getType(), pay);
        }
        return paymentList2Map;
    }

    /**
     * Works on a shallow clone, so the caller's map keeps its voucher and point entries; what
     * remains counts as real payment methods.
     */
    private ArrayList<Payment> filterPaymentsMap(HashMap<String, Payment> payments) {
        HashMap<String, Payment> newPayments = ((HashMap<String, Payment>) (payments.clone()));
        newPayments.remove("CASH_TICKET");
        newPayments.remove("POINT_DISCOUNT_AMOUNT");
        return new ArrayList<>(newPayments.values());
    }

    /**
     * Renders the history-info JSON shape. The local DTO shadows the field, so this path leaves
     * the field untouched. storeId is set first because the store-info request at the end needs
     * it.
     */
    private void setView(String json) {
        OrderHistoryInfoDto orderHistoryInfoDto = new Gson().fromJson(json, OrderHistoryInfoDto.class);

        storeId = orderHistoryInfoDto.store.id;

        String orderNumber = getOrderID();


        boolean paid = orderHistoryInfoDto.paid;
        String orderStatus = OrderStatusHelper.getOrderStatus(orderHistoryInfoDto.current_state, paid);

        switch (orderHistoryInfoDto.current_state){
            case "CREATED":
                btnShowPayCode.setEnabled(false);
                if (paid) {
                    pickUpBtnView.setVisibility(View.GONE);
                    btnView.setVisibility(View.VISIBLE);
                } else {
                    btnView.setVisibility(View.GONE);
                    showInfoDialog("付款作業逾時");
                }
                break;
            case "PICKED_UP":
            case "CANCELLED":
            case "ERROR":
                btnView.setVisibility(View.GONE);
                btnShowPayCode.setEnabled(false);
                break;
            default:
                btnView.setVisibility(View.VISIBLE);
                pickUpBtnView.setVisibility(View.VISIBLE);
                btnShowPayCode.setEnabled(true);
                break;
        }

        // Here the pick-up row is hidden when the flavor name matches.
        if ("mwd".equals(FlavorType.mwd.name())) {
            pickUpBtnView.setVisibility(View.GONE);
        }

        OrderHistoryInfoDto.OrderHistoryInfoChargesDto charges = orderHistoryInfoDto.charges;
        // The shown discount adds voucher and point payments to the charge discount: payments of
        // 20 and 10 with a discount amount of -15 give 15.0, displayed as "$15" because
        // formatString drops the sign.
        double discountPrice = calDiscountPrice(orderHistoryInfoDto.payments);
        Double discountTotal = discountPrice + charges.discount.amount;
        ArrayList<OrderHelper.CartDto> list = orderHistoryInfoDto.cart.items;
        payPriceStr = charges.total_fee.formatted_amount;

        txtStoreName.setText(orderHistoryInfoDto.store.name);
        txtOrderNumber.setText("訂單編號：" + orderNumber);

        txtTotal.setText("$" + formatString(charges.total.formatted_amount));
        txtDiscount.setText("$" + formatString("" + discountTotal));
        txtTotalFee.setText("$" + formatString(payPriceStr));

        txtOrderCount.setText("共 " + list.size() + " 項商品，總計");
        txtOrderStatus.setText("訂單狀態：" + orderStatus);
        txtOrderDate.setText(orderHistoryInfoDto.placed_at);
        txtPickUpDate.setText("取餐時間：" + orderHistoryInfoDto.pickup_at);

        SimpleOrderHistoryInfoDetailAdapter adapter = new SimpleOrderHistoryInfoDetailAdapter(list, getItemHeight(0.08));
        recyButDetail.setAdapter(adapter);

        getData(DATA_GET_STORE_INFO);
    }

    /**
     * Sums payment_amount for only the POINT_DISCOUNT_AMOUNT and CASH_TICKET types, ignoring every
     * other type. The sum is kept in an int, and a null or empty list returns 0.
     */
    private int calDiscountPrice(ArrayList<OrderHistoryInfoDto.OrderHistoryInfoPaymentsDto> payments) {
        int amount = 0;
        if (payments != null && payments.size() != 0) {
            for (OrderHistoryInfoDto.OrderHistoryInfoPaymentsDto data : payments) {
                switch (data.type) {
                    case "POINT_DISCOUNT_AMOUNT":
                    case "CASH_TICKET":
                        amount += data.payment_amount;
                        break;

                }
            }
        }
        return amount;
    }

    /**
     * Formats the absolute value with thousands grouping and at most one decimal, so "-1234.56"
     * becomes "1,234.6" and "30.0" becomes "30". A non-numeric string throws
     * NumberFormatException, and callers add their own "$" or "-$".
     */
    private String formatString(String amount) {
        DecimalFormat myFormatter = new DecimalFormat(",###.#");
        String output = myFormatter.format(Math.abs(Double.parseDouble(amount)));
        return output;
    }

    private void setViewBack(){
        // With no extras the screen came from a link; if it carries data, the open order-flow
        // screens held in static fields are finished so back does not return to them.
        Bundle bundle = getIntent().getExtras();
        if(bundle==null || bundle.keySet().size()==0){
            if(getIntent().getData()!=null){
                if(CheckOrder.checkOrder!=null){
                    CheckOrder.checkOrder.finish();
                }
                if(OrderCheckout.orderCheckout!=null){
                    OrderCheckout.orderCheckout.finish();
                }
                if(OrderInfo.orderInfo!=null){
                    OrderInfo.orderInfo.finish();
                }
            }
        }else {
            // A missing view_type opens MainActivity and finishes this screen; "no_back" finishes
            // MainActivity and the three order-flow screens so this one stands alone.
            String type = bundle.getString("view_type");
            if(type == null){
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }else {
                if(type.equals("no_back")){
                    MainActivity.mainActivity.finish();
                    CheckOrder.checkOrder.finish();
                    OrderCheckout.orderCheckout.finish();
                    OrderInfo.orderInfo.finish();
                }

            }
        }
    }


    /**
     * With extras, returns the order_id extra. Otherwise reads the link: host order_info takes the
     * order_id query value, and host order_confirm parses the order_data JSON and takes its id. If
     * the link gives no id, the screen is finished but null is still returned. This runs again on
     * every call, reparsing the link each time.
     */
    private String getOrderID(){
        String orderID = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle==null) {
            Uri url = getIntent().getData();
            String action = url.getHost();
            switch (action){
                case "order_info":
                    orderID = url.getQueryParameter("order_id");
                    break;
                case "order_confirm":
                    orderID = new Gson().fromJson(url.getQueryParameter("order_data"), OrderConfirmDto.class).id;
                    break;
            }

            if(orderID==null){
                finish();
            }
        }else {
            orderID = bundle.getString("order_id");
        }

        return orderID;
    }

    /**
     * Payments come only from an order_confirm link's order_data; if there are none the screen is
     * finished and null or the empty list is returned.
     */
    private ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> getPayment(){
        ArrayList<OrderConfirmDto.OrderConfirmPaymentsDto> payments = null;
        Uri url = getIntent().getData();
        if(url!=null && url.getHost().equals("order_confirm")){
            payments = new Gson().fromJson(url.getQueryParameter("order_data"), OrderConfirmDto.class).payments;
        }

        if(payments == null || payments.size() == 0){
            finish();
        }

        return payments;
    }

    /**
     * Read from the pay_type query value; an empty result finishes the screen but is still
     * returned.
     */
    private String getPaymentType(){
        String type = "";
        Uri url = getIntent().getData();
        if(url!=null && url.getHost().equals("order_confirm")){
            type = url.getQueryParameter("pay_type");
        }

        if(type.equals("")){
            finish();
        }

        return type;
    }

    /**
     * Used as shop_id in the LINE Pay confirm; it is read from the link, not taken from the
     * storeId field.
     */
    private String getStoreId(){
        String storeId = "";
        Uri url = getIntent().getData();
        if(url!=null && url.getHost().equals("order_confirm")){
            storeId = url.getQueryParameter("store_id");
        }

        if(storeId.equals("")){
            finish();
        }

        return storeId;
    }

    /**
     * Used for the LINE Pay confirm call; the id kept afterwards comes from that call's reply.
     */
    private String getTransactionId(){
        String transactionId = "";
        Uri url = getIntent().getData();
        if(url!=null && url.getHost().equals("order_confirm")){
            transactionId = url.getQueryParameter("transactionId");
        }

        if(transactionId.equals("")){
            finish();
        }

        return transactionId;
    }

    /**
     * Defaults to view_info. With no extras, a link host of order_confirm switches to
     * order_confirm, and no link at all finishes the screen while still returning view_info. With
     * extras, a non-empty action extra replaces the default.
     */
    private String getAction(){
        Bundle bundle = getBundle();
        String action = "view_info";
        if(bundle==null){
            Uri url = getIntent().getData();
            if(url!=null){
                switch (url.getHost()){
                    case "order_confirm":
                        action = "order_confirm";
                        break;
                }
            } else {
                this.finish();
            }
        }else {
            String bundleAction = bundle.getString("action");
            if(bundleAction==null || bundleAction.equals("")){

            }else {
                action = bundleAction;
            }
        }

        return action;
    }

    /**
     * Back handling: no extras or a missing view_type just finishes. "no_back" opens MainActivity
     * first because the screens behind were finished, "have_back" finishes, and any other value
     * does nothing.
     */
    private void backCheck(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle==null || bundle.keySet().size()==0){
            this.finish();
        }else {
            String type = bundle.getString("view_type");
            if(type==null){
                this.finish();
                return;
            }
            switch (type){
                case "no_back":
                    Intent intent = new Intent();
                    intent.setClass(this.getApplicationContext(), MainActivity.class);
                    this.startActivity(intent);
                    this.finish();
                    break;
                case "have_back":
                    this.finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getTag().toString();
        // Dispatches on view ID; im_action_bar_pre is the action-bar back icon returned by
        // getButBack.
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                backCheck();
                break;
            case R.id.btn_order_history_info_show_pay_code:
                // Passes the total fee saved by setView, so before any details load the price is
                // "".
                new ShowOrderCodeDialog.Builder(getSupportFragmentManager())
                        .setOrderNumberStr(getOrderID())
                        .setOrderPriceStr(payPriceStr)
                        .show();
                break;
            case R.id.btn_order_history_info_cancel:
                // Cancel and pick-up open their own progress dialog, which the reply or the
                // following details reload dismisses.
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
                getData(DATA_ORDER_CANCEL);
                break;
            case R.id.btn_order_history_info_get_order:
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
                // RETAIL orders update goods status through Retrofit; every other device sends the
                // pick-up PATCH.
                if (clientDevice.equals("RETAIL")) {
                    updateOrderGoodStatus();
                } else {
                    getData(DATA_ORDER_GET);
                }
                break;
        }
    }

    /**
     * Marks the order's goods as PICKED_UP for storeId. On success or on an error reply the
     * details are reloaded so the buttons match the server; an error shows its message first.
     */
    private void updateOrderGoodStatus() {
        CreateOrderGoodStatusReq goodStatusReq = new CreateOrderGoodStatusReq(storeId, getOrderID(), "PICKED_UP");
        Call<Void> call = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL).createOrderGoodStatus("Bearer " + getCacheValue().getAuthKey(), goodStatusReq);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }

                if (response.isSuccessful()) {
                    getStandardOrderDetails();
                } else {
                    showError(response);
                    getStandardOrderDetails();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Fetches the order with the bearer key. The progress dialog is dismissed on any reply; an
     * empty successful body leaves the view as it was, and a full body goes to setView, which then
     * chains the store-info request.
     */
    private void getStandardOrderDetails(){
        Call<StandardOrderDetailsRes> call = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL).getStandardOrderDetails("Bearer " + getCacheValue().getAuthKey(), getOrderID());
        call.enqueue(new Callback<StandardOrderDetailsRes>() {
            @Override
            public void onResponse(Call<StandardOrderDetailsRes> call, retrofit2.Response<StandardOrderDetailsRes> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        return;
                    }
                    setView(response.body());
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<StandardOrderDetailsRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Parses the error body as ErrorMessage and shows its message. A read failure is only logged,
     * and a missing error body shows nothing beyond dismissing the dialog.
     */
    private void showError(retrofit2.Response response) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        if (response.errorBody() != null) {
            Gson gson = new Gson();
            ErrorMessage errorMessage = null;
            try {
                errorMessage = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示")
                        .setMessage(errorMessage.getMessage())
                        .show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for Retrofit transport failures; onFailure shows the same message for HttpDataClient
     * failures.
     */
    private void httpFailure() {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager())
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    /**
     * Builds and sends one HttpDataClient request per tag, always with the bearer Authorization
     * header: GETs for order and store info, PATCHes with an order_id body for cancel and pick-up,
     * and a PATCH whose JSON comes from OrderConfirmHelper for confirm. The reply comes back in
     * onResponse with the same tag.
     */
    private void getData(String tag){

        HashMap<String, String> dataMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> getMap = new HashMap<>();

        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        // Read once for the URL cases; the body cases call getOrderID again.
        String orderId = getOrderID();
        String json = "";


        HttpDataClient.ClintType clientType = null;
        String url = "";
        RequestBody requestBody = null;

        switch (tag) {
            case DATA_GET_ORDER_INFO:
                clientType = HttpDataClient.ClintType.GET;
                url = GlobalValue.getOrderInfoURL + orderId;

                break;
            case DATA_GET_STORE_INFO:
                clientType = HttpDataClient.ClintType.GET;
                url = GlobalValue.getStoreInfoURL + storeId;

                break;
            case DATA_ORDER_CANCEL:
                clientType = HttpDataClient.ClintType.PATCH;
                url = GlobalValue.orderCancelURL;

                dataMap.put("order_id", getOrderID());
                break;
            case DATA_ORDER_GET:
                clientType = HttpDataClient.ClintType.PATCH;
                url = GlobalValue.orderPickUp;

                dataMap.put("order_id", getOrderID());
                break;
            case DATA_GET_HISTORY_ORDER_INFO:
                clientType = HttpDataClient.ClintType.GET;
                url = GlobalValue.getOrderInfoURL + orderId;

                break;
            case DATA_ORDER_CONFIRM:
                clientType = HttpDataClient.ClintType.PATCH;
                String transactionID = "";
                // Only LINE_PAY sends the transaction id saved from the LINE Pay confirm; other
                // payment types send "".
                switch (getPaymentType()) {
                    case "LINE_PAY":
                        transactionID = lineConfirmTransactionId;
                        break;

                }
                json = new OrderConfirmHelper().createOrderConfirmJson(getOrderID(), transactionID, getPaymentType(), getPayment());
                url = new HttpDataClient().createGetParamURL(GlobalValue.orderConfirmURL, getMap);

                break;

        }

        try {
            // A filled dataMap takes priority and replaces json; otherwise a non-empty json from
            // the confirm case is sent, and GETs go without a body.
            if (dataMap.keySet().size() != 0) {
                json = new JsonToData().setMapToJson(dataMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            } else if (!json.equals("")) {
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }


            Request request = new HttpDataClient().setRequestBuilder(clientType, requestBody, url);

            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }

            // Logs the request body under the tag; for GETs it is empty.
            Log.d(tag, "Request:" + json);
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the cached LINE Pay data, then POSTs a form with the app key, the order's total fee
     * as amount in TWD, and the shop and transaction ids from the link. It relies on
     * orderHistoryInfoDto already being set from the history-info reply. The reply returns tagged
     * DATA_LINE_CONFIRM.
     */
    private void linePayConfirmData() {
        try {

            LinePayOrderCacheHelper.clearLinePayCacheData(this.getApplicationContext());

            RequestBody requestBody;
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("authkey", GlobalValue.appKey);
            formBody.add("amount", orderHistoryInfoDto.charges.total_fee.formatted_amount);
            formBody.add("currency", "TWD");
            formBody.add("shop_id", getStoreId());
            formBody.add("transactionId", getTransactionId());

            requestBody = formBody.build();

            Request request = new HttpDataClient().setRequestBuilder(HttpDataClient.ClintType.POST, requestBody, GlobalValue.LINE_PAY_CONFIRM_URL);

            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(DATA_LINE_CONFIRM)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport failure for any tagged request; the chain stops here with the connection-error
     * dialog.
     */
    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(OrderHistoryInfo.this.getSupportFragmentManager())
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    /**
     * Parses the body as a JSON object only to read a "message" on failure. It then decides
     * failure per tag and, when the request succeeded, runs the next step of the chain.
     */
    @Override
    public void onResponse(okhttp3.Response response, String tag, String json) {
        JsonToData jtd = new JsonToData();
        HashMap<String, String> dataMap = jtd.jsonObjectToData(json);

        boolean isFail = false;

        // Non-200 codes count as failures except for the tags handled here
        if (response.code() != 200) {
            switch (tag) {
                // LINE Pay confirm is never failed by its HTTP code; its returnCode decides below.
                case DATA_LINE_CONFIRM:
                    break;
                // These PATCHes may answer 204 with no body, which counts as success.
                case DATA_ORDER_CONFIRM:
                case DATA_ORDER_GET:
                    if (response.code() != 204) {
                        isFail = true;
                    }
                    break;
                // Cancel never sets isFail: a code other than 200 or 204 shows a notice to contact
                // the counter, and the details are still reloaded below.
                case DATA_ORDER_CANCEL:
                    if (response.code() != 204) {
                        showInfoDialog("您好，您的餐點若欲異動，請與櫃檯聯繫~若餐點已製作恐無法退餐~");
                    }
                    break;
                default:
                    isFail = true;
                    break;
            }
        }

        // The failure text is the reply's "message" field, which may be null if the body has none.
        if (isFail) {
            try {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
            } catch (Exception e) {

            }

            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(dataMap.get("message"))
                    .show();
        } else {

            switch (tag) {
                // Stores the history info for the LINE Pay amount, then LINE_PAY orders confirm
                // with LINE Pay before the order confirm, and all other types confirm the order
                // directly.
                case DATA_GET_HISTORY_ORDER_INFO:
                    orderHistoryInfoDto = new Gson().fromJson(json, OrderHistoryInfoDto.class);

                    switch (getPaymentType()) {
                        case "LINE_PAY":
                            linePayConfirmData();
                            break;
                        default:
                            getData(DATA_ORDER_CONFIRM);
                            break;
                    }
                    break;
                case DATA_LINE_CONFIRM:
                    LinePayConfirmResultDto linePayConfirmDto = new Gson().fromJson(json, LinePayConfirmResultDto.class);
                    // Only return code 0000 keeps the transaction id and continues to the order
                    // confirm. Any other code stops the chain with a notice, and closing it
                    // reloads the order details.
                    if (linePayConfirmDto.returnCode != null && linePayConfirmDto.returnCode.equals("0000")) {
                        lineConfirmTransactionId = linePayConfirmDto.info.transactionId;
                        getData(DATA_ORDER_CONFIRM);
                    } else {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        new InfoDialog.Builder(getSupportFragmentManager())
                                .setType("info")
                                .setTitle("訂單已建立，但尚未完成")
                                .setMessage("請確認付款是否成功")
                                .setOnInfoDialogListener(which -> getStandardOrderDetails())
                                .show();
                    }
                    break;
                case DATA_GET_ORDER_INFO:
                    setView(json);
                    break;
                // After a confirm, cancel or pick-up, the details are reloaded so the buttons and
                // status reflect the new state.
                case DATA_ORDER_CONFIRM:
                case DATA_ORDER_CANCEL:
                case DATA_ORDER_GET:
                    getStandardOrderDetails();
                    break;
                case DATA_GET_STORE_INFO:
                    // The store info arrives as a JSON array; only the first store's location
                    // address is shown, and an empty array leaves the address blank.
                    ArrayList<HashMap<String, String>> dataArrayMap = jtd.jsonArrayToArrayList(json);
                    if(dataArrayMap.size()>0){
                        HashMap<String, String> storeMap = dataArrayMap.get(0);
                        HashMap<String, String> locationMap = jtd.jsonObjectToData(storeMap.get("location"));
                        txtStoreAddress.setText("取餐地址：" + locationMap.get("address"));
                    }

                    // Ends the loading sequence that began in initView, since store info is the
                    // last request after either render.
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    break;
            }
        }
    }

    /**
     * A shared notice dialog with the fixed tip title, used for the payment timeout and the cancel
     * notice.
     */
    private void showInfoDialog(String message) {
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage(message)
                .show();
    }

    /**
     * Request callbacks from HttpDataClient are not used by this screen.
     */
    @Override
    public void getRequest(String tag, String request) {

    }
}
