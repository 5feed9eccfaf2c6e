/*
 * Runs the order checkout screen. It shows the cached order (store, subtotal, take-meal type,
 * time) and the buyer's name and phone from the local member record, and lets the user pick an
 * invoice target and a payment method in child activities or switch point redemption on and off.
 * Submitting starts a chain of HTTP requests: save default store, create order, fetch order info,
 * update order, then a payment-specific step, and finally order confirm, which opens the order
 * history screen. Each request goes out through getData or linePayData with a tag, and onResponse
 * uses that tag to pick the next step. The steps share state through getCacheValue().orderCacheDto
 * and the fields orderHistoryInfoDto, ecResultDto and responseData.
 */
package com.david.appap_leezen.control.home.order.chekout;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.TabOrder;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.chekout.invoice.OrderInvoiceType;
import com.david.appap_leezen.control.home.order.chekout.pay.OrderPaymentType;
import com.david.appap_leezen.control.home.order.history.OrderHistoryInfo;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.dto.EasyWalletResultBodyDto;
import com.david.appap_leezen.entity.dto.EcResultDto;
import com.david.appap_leezen.entity.dto.LinePayResultDto;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.david.appap_leezen.entity.dto.PiPayResultDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.david.appap_leezen.helper.custom.EasyWalletHelper;
import com.david.appap_leezen.helper.custom.EcHelper;
import com.david.appap_leezen.helper.custom.LinePayOrderCacheHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberCacheDataHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.OrderConfirmHelper;
import com.david.appap_leezen.helper.custom.OrderHelper;
import com.david.appap_leezen.helper.custom.PiHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderCheckout extends ACappActivity implements View.OnClickListener , OnClientListener {
    /**
     * Set in onCreate; clearOrder finishes this screen through this reference, together with the
     * static references CheckOrder.checkOrder and OrderInfo.orderInfo.
     */
    public static OrderCheckout orderCheckout;
    private TextView txtStoreName , txtSubtotal , txtBuyType , txtBuyTime , txtPayType , txtInvoiceType
            , txtInvoiceContent , txtPointInfo , txtOrderSaleType;
    private LinearLayout btnSelTime , btnSelPayType , viewPoint , viewInvoice;
    private EditText edBuyName , edBuyPhone;
    private SwitchCompat ckUsePoint;
    private Button btnSubmit;
    private ImageView imPayTypeArrow;
    private LoadDialog loadDialog = null;
    /**
     * View tags set in init. onClick calls toString on the clicked view's tag, so every view that
     * has this activity as its click listener must carry one of these tags.
     */
    private final String TAG_BTN_BACK = "back" , TAG_BTN_SUBMIT = "submit" , TAG_BTN_CHANGE_TIME = "change_time" , TAG_BTN_CHANGE_STORE = "change_store" ,
    TAG_BTN_SEL_PAY_TYPE = "sel_pay_type" , TAG_BTN_SEL_INVOICE_TYPE = "sel_invoice_type" , TAG_BEN_SEL_BUY_TYPE = "sel_buy_type" , TAG_CK_POINT = "ck_point";
    /**
     * Request codes for startActivityForResult. onActivityResult handles RESULT_LINE_PAY the same
     * way as RESULT_PAY_TYPE, and it has no branch for RESULT_PI_PAY or RESULT_EASY_WALLET.
     */
    private final int RESULT_INVOICE = 0 ,RESULT_PAY_TYPE = 1 , RESULT_PI_PAY = 2 , RESULT_LINE_PAY = 3 , RESULT_EASY_WALLET = 4;
    /**
     * Filled from the DATA_EC_CONFIRM response and passed into the DATA_ORDER_CONFIRM JSON, so a
     * card payment's confirm includes the gateway result. On other paths it stays null unless an
     * earlier card attempt set it.
     */
    EcResultDto ecResultDto = null;
    /**
     * Request tags. Each one selects a request built in getData, or in linePayData for
     * DATA_LINE_CONFIRM, and comes back as the type argument of onResponse.
     */
    final String DATA_CREATE_ORDER = "create_order" , DATA_UPDATE_ORDER = "update_order" , DATA_ORDER_CONFIRM = "order_confirm" , DATA_PI_CONFIRM = "pi_pay_confirm"
    , DATA_EASY_WALLET_CONFIRM = "easy_wallet_confirm" , DATA_EC_CONFIRM = "ec_order_confirm" ,DATA_LINE_CONFIRM = "line_pay_confirm" , DATA_GET_ORDER_INFO = "get_order_info"
            , DATA_SAVE_DEFAULT_STORE = "save_default_store", DATA_UPDATE_ORDER_POINT = "update_order_point" , DATA_GET_ORDER_POINT_INFO = "get_order_point_info" ,
    DATA_GET_ORDER_TYPE = "get_order_type" , DATA_SET_LOG = "DATA_SET_LOG";
    /**
     * Filled only from the DATA_GET_ORDER_INFO response. The update, PI, Easy Wallet, EC, LINE and
     * confirm requests all read its charges, so they must run after that response.
     */
    OrderHistoryInfoDto orderHistoryInfoDto;//order status update callback used
    /**
     * Raw body of the last create, point update or EC response. DATA_SET_LOG sends it as msg_data.
     */
    private String responseData;

    /**
     * init must bind the views before setViewInfo and validateUsePoint write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_checkout);
        orderCheckout = this;
        aiquaLog.init(this);
        AiquaHelper.QgOrderCreate(aiquaLog , getCacheValue().getOrderCacheDto().storeMap);
        init();
        setTitle("確認訂單");
        setViewInfo();
        validateUsePoint();
    }

    /**
     * Restores the point switch and its text from the cache. The remaining points are nowPoint
     * minus useCalculatedPoint; for example 500 - 300 shows as 200.
     */
    private void validateUsePoint () {
        if(getCacheValue().orderCacheDto.usePoint) {
            ckUsePoint.setChecked(true);
                txtPointInfo.setText("紅利點數" + getCacheValue().orderCacheDto.nowPoint + "點，可折抵" +
                        getCacheValue().orderCacheDto.canUsePoint  + "元，剩餘" + (getCacheValue().orderCacheDto.nowPoint - getCacheValue().orderCacheDto.useCalculatedPoint) + "點");
            return;
        }

        ckUsePoint.setChecked(false);
        txtPointInfo.setText("選擇紅利點數折抵");
    }

    /**
     * Binds the views, hides the buy-type row for the DEFAULT take-meal type, then tags each
     * clickable view and registers this activity as its listener.
     */
    private void init() {
        getDbHelper();
        int barID = R.id.view_order_checkout_bar;
        setActionBarItem(barID);
        ImageView butBack = getButBack();

        ckUsePoint = findViewById(R.id.ck_order_checkout_use_point);
        edBuyName = findViewById(R.id.ed_order_checkout_buy_name);
        edBuyPhone = findViewById(R.id.ed_order_checkout_phone);
        imPayTypeArrow = findViewById(R.id.im_order_checkout_pay_type);
        txtStoreName = findViewById(R.id.txt_order_checkout_store_name);
        txtSubtotal = findViewById(R.id.txt_order_checkout_subtotal);
        txtBuyType = findViewById(R.id.txt_order_checkout_buy_type);
        txtBuyTime = findViewById(R.id.txt_order_checkout_buy_time);
        txtPayType = findViewById(R.id.txt_order_checkout_pay_type);
        txtInvoiceType = findViewById(R.id.txt_order_checkout_invoice_type);
        txtInvoiceContent = findViewById(R.id.txt_order_checkout_invoice_type_content);
        txtPointInfo = findViewById(R.id.txt_order_checkout_discount_point);
        txtOrderSaleType = findViewById(R.id.txt_order_sale_type);
        viewInvoice = findViewById(R.id.view_order_checkout_invoice);
        viewPoint = findViewById(R.id.view_order_checkout_discount_point);
        btnSelTime = findViewById(R.id.view_order_checkout_buy_time);
        btnSelPayType = findViewById(R.id.view_order_checkout_pay_type);
        LinearLayout btnSelInvoice = findViewById(R.id.view_order_checkout_sel_invoice) , btnStoreName = findViewById(R.id.view_order_checkout_store_name)
                , btnBuyType = findViewById(R.id.view_order_checkout_buy_type);
        btnSubmit = findViewById(R.id.btn_order_checkout_submit);

        // The DEFAULT type hides this row here; setViewInfo also hides the points and time rows
        // for it.
        if(getCacheValue().getOrderCacheDto().takeMealType.equals("DEFAULT")){
            btnBuyType.setVisibility(View.GONE);
        } else{
            btnBuyType.setVisibility(View.VISIBLE);
        }


        // The tags must be set before the clicks can fire, since onClick reads them without a null
        // check.
        btnSelInvoice.setTag(TAG_BTN_SEL_INVOICE_TYPE);
        btnSelPayType.setTag(TAG_BTN_SEL_PAY_TYPE);
        btnSelTime.setTag(TAG_BTN_CHANGE_TIME);
        btnStoreName.setTag(TAG_BTN_CHANGE_STORE);
        butBack.setTag(TAG_BTN_BACK);
        btnSubmit.setTag(TAG_BTN_SUBMIT);
        btnBuyType.setTag(TAG_BEN_SEL_BUY_TYPE);
        ckUsePoint.setTag(TAG_CK_POINT);
        //Listener
        btnSelInvoice.setOnClickListener(this);
        btnSelPayType.setOnClickListener(this);
        btnStoreName.setOnClickListener(this);
        btnSelTime.setOnClickListener(this);
        btnBuyType.setOnClickListener(this);
        butBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ckUsePoint.setOnClickListener(this);

    }

    /**
     * Reads name and mobile from the member cursor and closes it, then fills each label from the
     * order cache and store options. It also decides which rows are visible.
     */
    public void setViewInfo ()
    {
        Cursor cursor = MemberHelper.getMember(dbHelper);
        String buyName = cursor.getString(cursor.getColumnIndex("name"));
        String buyPhone = cursor.getString(cursor.getColumnIndex("mobile"));
        cursor.close();

        // Groups thousands and shows at most one decimal, e.g. 1234.5 becomes "1,234.5" and 1200.0
        // becomes "1,200".
        DecimalFormat decimalFormat = new DecimalFormat(",###.#");
        txtStoreName.setText(getCacheValue().getOrderCacheDto().storeMap.get("name"));

        Double subtotal = getCacheValue().getOrderCacheDto().orderTotalFee;
        // Only the displayed value and payment availability are clamped to 0. The cached
        // orderTotalFee keeps its raw value.
        if(subtotal <= 0){
            subtotal = 0D;
        }

        // A zero total disables the payment picker, which also lets submit pass without a chosen
        // method.
        canSelPayment(subtotal);

        txtSubtotal.setText(decimalFormat.format(subtotal));

        txtBuyTime.setText(getCacheValue().getOrderCacheDto().orderTime);

        String buyTypeStr = getCacheValue().getOrderCacheDto().takeMealType;
        // Maps the two known codes to their labels. Any other code is shown as it is.
        switch (buyTypeStr){
            case "DINE_IN":
                buyTypeStr = "內用";
                break;
            case "PICK_UP":
                buyTypeStr = "外帶";
                break;
            default:
                buyTypeStr = getCacheValue().getOrderCacheDto().takeMealType;
                break;
        }
        txtBuyType.setText(buyTypeStr);

        edBuyName.setText(buyName);
        edBuyPhone.setText(buyPhone);
        // The invoice row shows only when the store's can_use_receipt value is exactly "true".
        if(getCacheValue().getOrderCacheDto().storeMap.get("can_use_receipt").equals("true")){
            viewInvoice.setVisibility(View.VISIBLE);
        } else{
            viewInvoice.setVisibility(View.GONE);
        }
        boolean canSelPoint = false;
        // Points are offered when use_points exists and is anything other than "false".
        if(getCacheValue().storeBaseOption.get("use_points") != null &&
                !getCacheValue().storeBaseOption.get("use_points").equals("false")){
            canSelPoint = true;
        }
        if(canSelPoint){
            viewPoint.setVisibility(View.VISIBLE);
        } else{
            viewPoint.setVisibility(View.GONE);
        }

        // Runs last, so for DEFAULT it hides the points row even if the store option enabled it
        // above. It also hides the time row and relabels the sale-type text.
        if(getCacheValue().getOrderCacheDto().takeMealType.equals("DEFAULT")){
            viewPoint.setVisibility(View.GONE);
            btnSelTime.setVisibility(View.GONE);
            txtOrderSaleType.setText("取貨方式");
        }
    }

    /**
     * Clears the chosen payment and card token before leaving, so returning to checkout starts
     * with no method chosen.
     */
    private void backCheck () {
        //cache delete
        getCacheValue().getOrderCacheDto().payments = "";
        getCacheValue().getOrderCacheDto().cardToken = "";
        finish();
    }

    /**
     * At a total of 0 or less, the payment row is disabled, its arrow hidden and payments cleared.
     * Submit then passes through the !isEnabled() check instead of needing a method.
     */
    private void canSelPayment (Double subtotal) {
        if(subtotal <= 0){
            btnSelPayType.setEnabled(false);
            imPayTypeArrow.setVisibility(View.INVISIBLE);
            getCacheValue().getOrderCacheDto().payments = "";
            txtPayType.setText("");
            txtPayType.setHint("付款金額為0元，無需付款");
        } else{
            txtPayType.setHint("請選擇付款方式");
            imPayTypeArrow.setVisibility(View.VISIBLE);
            btnSelPayType.setEnabled(true);
        }
    }

    /**
     * Writes the child screen's choice into the order cache and the matching label. Both request
     * types read their data from the result's extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not OK changes state only for the payment picker. A cancelled invoice
        // picker keeps the previous invoice choice.
        if(resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String value = "";
            switch(requestCode){
                case RESULT_INVOICE:
                    // The invoice picker returns type, name, val1, val2 and content; val2 is read
                    // but not used here.
                    HashMap<String , String> invoice = (HashMap<String, String>) bundle.getSerializable("invoice_data");
                    String type = invoice.get("type");
                    String name = invoice.get("name");
                    String val1 = invoice.get("val1");
                    String val2 = invoice.get("val2");
                    String content = invoice.get("content");

                    txtInvoiceType.setText(name);
                    // An empty content string hides the detail line.
                    if (content.equals("")) {
                        txtInvoiceContent.setVisibility(View.GONE);
                    } else {
                        txtInvoiceContent.setVisibility(View.VISIBLE);
                        txtInvoiceContent.setText(content);
                    }

                    // Each invoice type clears the fields of the others, so only one invoice
                    // target stays set. An unknown type leaves the cache as it was.
                    switch (type) {
                        // The base case leaves carrier and carrierType as they were. getData later
                        // fills the carrier whenever both tax ID and npoban are empty.
                        case "base":
                            getCacheValue().getOrderCacheDto().taxIdNumber = "";
                            getCacheValue().getOrderCacheDto().npoban = "";
                            break;
                        case "donate":
                            getCacheValue().getOrderCacheDto().taxIdNumber = "";
                            getCacheValue().getOrderCacheDto().npoban = val1;
                            getCacheValue().getOrderCacheDto().carrier = "";
                            getCacheValue().getOrderCacheDto().carrierType = "";
                            break;
                        // Stores the carrier from val1 with the same carrier type that getData
                        // applies by default.
                        case "phone_vehicle":
                            getCacheValue().getOrderCacheDto().taxIdNumber = "";
                            getCacheValue().getOrderCacheDto().npoban = "";
                            getCacheValue().getOrderCacheDto().carrier = val1;
                            getCacheValue().getOrderCacheDto().carrierType = "3J0002";
                            break;
                        case "company":
                            getCacheValue().getOrderCacheDto().taxIdNumber = val1;
                            getCacheValue().getOrderCacheDto().npoban = "";
                            getCacheValue().getOrderCacheDto().carrier = "";
                            getCacheValue().getOrderCacheDto().carrierType = "";
                            break;
                    }

                    break;
                // Both codes expect a "pay_type" map with "id" and "name" in the extras.
                case RESULT_LINE_PAY:
                case RESULT_PAY_TYPE:
                    HashMap<String , String> payType = (HashMap<String, String>) bundle.getSerializable("pay_type");
                    OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();

                    // Only MWD_PAY carries a card_dto extra, and its CardToken becomes cardToken.
                    // Every other method stores an empty token.
                    switch (payType.get("id")){
                        case "MWD_PAY":
                            value = ((MwdCardDto.CardDto) bundle.getSerializable("card_dto")).CardToken;
                            break;
                    }

                    orderCacheDto.payments = payType.get("id");
                    orderCacheDto.cardToken = value;

                    // Writes back the same object taken from getOrderCacheDto above.
                    getCacheValue().setOrderCacheDto(orderCacheDto);

                    txtPayType.setText(payType.get("name"));
                    break;
            }
        } else if(requestCode == RESULT_PAY_TYPE){
            getCacheValue().getOrderCacheDto().payments = "";
            getCacheValue().getOrderCacheDto().cardToken = "";
            txtPayType.setText("");
        }
    }

    /**
     * Parses the sale_methods JSON array into maps that have "name" and "type". An empty or
     * unparsable list shows no dialog. Picking an item stores its type in the cache and shows its
     * name.
     */
    private void changeBuyType (String buyTypeJson) {
        JsonToData jsonToData = new JsonToData();
        ArrayList<HashMap<String , String>> typeList = jsonToData.jsonArrayToArrayList(buyTypeJson);
        if(typeList.size() > 0) {
            SimpleAdapter storeAdapter = new SimpleAdapter(
                    getApplicationContext(), typeList,
                    R.layout.custom_spinner_city_detail,
                    new String[]{"name"}, new int[]{R.id.txt_list_store_detail_store_name});

            new ListDialog.Builder(getSupportFragmentManager())
                    .setAdapter(storeAdapter)
                    .setOnListDialogItemListener(new ListDialog.OnListDialogItemListener() {
                @Override
                public void listItemClick(HashMap<String, String> map) {
                    getCacheValue().orderCacheDto.takeMealType = map.get("type");
                    txtBuyType.setText(map.get("name"));
                }
            }).show();
        }
    }

    /**
     * Asks for confirmation. On the positive button it finishes CheckOrder, this screen and
     * OrderInfo through their static references, so the user returns to ordering. With loadTime
     * true it also flags a store-time reload and opens store times for the cached store.
     */
    public void clearOrder (String title , String msg , String define , boolean loadTime) {
     new InfoDialog.Builder(getSupportFragmentManager() , "info").setTitle(title).setDefine(define).setCancel("暫不修改").setMessage(msg).setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
         @Override
         public void onDialogClick(int which) {
             if(which == DialogInterface.BUTTON_POSITIVE){
                 CheckOrder.checkOrder.finish();
                 orderCheckout.finish();
                 OrderInfo.orderInfo.finish();

                 if(loadTime){
                     getCacheValue().loadStoreTime = true;
                     getCacheValue().setSelOrderStoreInfoMap(getCacheValue().orderCacheDto.storeMap);
                     // Needs MainActivity's first fragment to be a TabOrder; any other fragment
                     // there makes this cast throw.
                     TabOrder tabOrder = (TabOrder) MainActivity.mainActivity.getSupportFragmentManager().getFragments().get(0);
                     tabOrder.showStoreTime(getCacheValue().orderCacheDto.storeMap.get("id"));
                 }



             }
         }
     }).show();
    }

    /**
     * The switch has already toggled when this runs. Turning it on posts the order with usePoint
     * set (DATA_UPDATE_ORDER_POINT) and waits for DATA_GET_ORDER_POINT_INFO to fill the point
     * values. Turning it off only recalculates locally.
     */
    private void changePointStatus(){
        boolean usePoint = ckUsePoint.isChecked();
        getCacheValue().orderCacheDto.usePoint = usePoint;
        if(usePoint) {
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager() ,"載入中...");
            getData(DATA_UPDATE_ORDER_POINT);
        } else{
            setTxtPointInfo(false);
        }
    }

    /**
     * Moves the stored total by canUsePoint: it subtracts when points are used and adds back when
     * they are not. For example, 150 with canUsePoint 30 becomes 120, and unchecking restores 150.
     * The stored total stays right only while calls with true and false alternate.
     */
    private void setTxtPointInfo (boolean isUsePoint) {
        ckUsePoint.setChecked(isUsePoint);
        DecimalFormat decimalFormat = new DecimalFormat(",###.#");
        Double subtotal = getCacheValue().orderCacheDto.orderTotalFee;

        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
        if(isUsePoint) {
            subtotal -= orderCacheDto.canUsePoint;
            txtPointInfo.setText("紅利點數" + getCacheValue().orderCacheDto.nowPoint + "點，可折抵" +
                    getCacheValue().orderCacheDto.canUsePoint  + "元，剩餘" + (getCacheValue().orderCacheDto.nowPoint - getCacheValue().orderCacheDto.useCalculatedPoint) + "點");

        } else{
            // A zero canUsePoint leaves the total unchanged.
            if(orderCacheDto.canUsePoint != 0){
                subtotal += orderCacheDto.canUsePoint;
            }
            txtPointInfo.setText("選擇紅利點數折抵");
        }

        // The unclamped total is stored, so unchecking restores it; only the shown total is
        // clamped, e.g. 20 - 30 = -10 shows as 0 and disables payment.
        getCacheValue().orderCacheDto.orderTotalFee = subtotal;
        if(subtotal <= 0){
            subtotal = 0D;
        }

        canSelPayment(subtotal);
        txtSubtotal.setText(decimalFormat.format(subtotal));
        // Matches the cache flag to the switch state set at the top.
        getCacheValue().orderCacheDto.usePoint = isUsePoint;
    }

    /**
     * Dispatches by view id. The invoice and payment rows set nextClass and a request code. The
     * other rows act directly: open a dialog, send a request, or toggle points.
     */
    @Override
    public void onClick(View v) {
        final String tag = v.getTag().toString();
        int requestCode = -1;
        Class nextClass = null;
        switch (v.getId()){
            case R.id.im_action_bar_pre:
                backCheck();
                break;
            case R.id.view_order_checkout_sel_invoice:
                requestCode = RESULT_INVOICE;
                nextClass = OrderInvoiceType.class;
                break;
            case R.id.view_order_checkout_pay_type:
                requestCode = RESULT_PAY_TYPE;
                nextClass = OrderPaymentType.class;
                break;
            // The store row has a listener but no action.
            case R.id.view_order_checkout_store_name:
                break;
            case R.id.view_order_checkout_buy_type:
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager() ,"載入中...");
                getData(DATA_GET_ORDER_TYPE);
                break;
            // Passes loadTime false, so confirming only closes the order screens.
            case R.id.view_order_checkout_buy_time:
                clearOrder("修改取餐時間" ,"您的訂單中有部分餐點在修改的時間後\n停止販售，若修改時間需要重新點餐", "確認修改" , false);
                break;
            // Submit proceeds when the payment row is disabled (zero total) or a method is chosen.
            // The button stays disabled until onResponse or onFailure re-enables it, and the chain
            // starts with saving the default store.
            case R.id.btn_order_checkout_submit:
                if(!btnSelPayType.isEnabled() || !getCacheValue().getOrderCacheDto().payments.equals("")) {
                    loadDialog = LoadDialog.progressShow(getSupportFragmentManager() ,"載入中...");
                    if(v.getId() == R.id.btn_order_checkout_submit) {
                        btnSubmit.setEnabled(false);
                    }
                    getData(DATA_SAVE_DEFAULT_STORE);
                } else{
                    new InfoDialog.Builder(getSupportFragmentManager() , "info").setType("info").setTitle("提示").setMessage("請選擇付款方式").show();
                }
                break;
            case R.id.ck_order_checkout_use_point:
                changePointStatus();
                break;
        }

        // Both rows that set nextClass also set a request code, so they are opened with
        // startActivityForResult.
        if(nextClass != null) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), nextClass);
            if(requestCode != -1) {
                startActivityForResult(intent, requestCode);
            } else{
                startActivity(intent);
            }
        }

    }

    /**
     * Builds one request per tag: method, URL, Authorization header and body. A non-empty logBody
     * is sent as the JSON body; otherwise a non-empty json string is sent. The reply reaches
     * onResponse with the same tag.
     */
    private void getData (final String type) {
        RequestBody body = null;
        HashMap<String , String> logBody = new HashMap<>();
        HashMap<String , String> extraData = new HashMap<>();
        HashMap<String , String> paramData = new HashMap<>();
        Request request;
        HttpDataClient.ClintType clintType = null;
        String url = "" , json = "";
        HttpDataClient httpDataClient = new HttpDataClient();

        switch (type){
            // These three tags copy the edited buyer name and phone into the cache and post the
            // order JSON to the create-order URL. Only DATA_UPDATE_ORDER builds the JSON with the
            // fetched order info.
            case DATA_CREATE_ORDER:
            case DATA_UPDATE_ORDER_POINT:
            case DATA_UPDATE_ORDER:
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                clintType = HttpDataClient.ClintType.POST;
                OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
                orderCacheDto.memberName = edBuyName.getText().toString();
                orderCacheDto.memberPhone = edBuyPhone.getText().toString();
                //預設為3J0002
                if (orderCacheDto.taxIdNumber.equals("") && orderCacheDto.npoban.equals("")) {
                    // Runs on every create or update, so a base invoice gets its carrier replaced
                    // by the member cache's phone_carrier value each time.
                    orderCacheDto.carrierType = "3J0002";
                    orderCacheDto.carrier = MemberCacheDataHelper.getMemberCacheValue(getApplicationContext(), "phone_carrier");
                }

                getCacheValue().setOrderCacheDto(orderCacheDto);
                // The update JSON is built from both the cache and orderHistoryInfoDto, which
                // DATA_GET_ORDER_INFO filled just before.
                if(type.equals(DATA_UPDATE_ORDER)) {
                    json = new OrderHelper().createCheckOrderJson(orderCacheDto, orderHistoryInfoDto);
                } else{
                    json = new OrderHelper().createOrderJson(orderCacheDto);
                }

                url = httpDataClient.createGetParamURL(GlobalValue.createOrderURL , paramData);

                break;
            case DATA_GET_ORDER_INFO:
            case DATA_GET_ORDER_POINT_INFO:
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                clintType = HttpDataClient.ClintType.GET;
                // The order number is appended to the URL path. It was set from the create or
                // point-update response.
                url = GlobalValue.getOrderInfoURL + getCacheValue().orderCacheDto.orderNumber;
                break;
            case DATA_EASY_WALLET_CONFIRM:
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                clintType = HttpDataClient.ClintType.POST;
                json = EasyWalletHelper.createEasyWalletJson(getString(R.string.deep_link_scheme) , getCacheValue().getOrderCacheDto() ,
                        orderHistoryInfoDto);
                url = GlobalValue.easyWalletURL;
                break;
            case DATA_EC_CONFIRM:
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                clintType = HttpDataClient.ClintType.POST;
                EcHelper ecHelper = new EcHelper();
                json = ecHelper.createOrderJson(getCacheValue().getOrderCacheDto() , orderHistoryInfoDto);
                url = GlobalValue.ecAuthURL;
                break;
            case DATA_ORDER_CONFIRM:
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                clintType = HttpDataClient.ClintType.PATCH;
                OrderConfirmHelper orderConfirmHelper = new OrderConfirmHelper();
                json = orderConfirmHelper.createOrderConfirmJson(ecResultDto , getCacheValue().getOrderCacheDto() , orderHistoryInfoDto);
                url = httpDataClient.createGetParamURL(GlobalValue.orderConfirmURL , paramData);
                break;
            // Sends no Authorization header. If amount is a floating type, intValue drops its
            // fraction, e.g. 99.9 becomes 99.
            case DATA_PI_CONFIRM:
                clintType = HttpDataClient.ClintType.POST;
                json = PiHelper.createPiPayJson(GlobalValue.appKey , getString(R.string.deep_link_scheme),
                        getCacheValue().getOrderCacheDto().orderNumber , orderHistoryInfoDto.charges.total_fee.amount.intValue());
                url = GlobalValue.PI_PAY_URL;
                break;
            // The store id is sent through logBody, so the body is the JSON {"id": storeId}.
            case DATA_SAVE_DEFAULT_STORE:

                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                clintType = HttpDataClient.ClintType.POST;
                logBody.put("id" , getCacheValue().getOrderCacheDto().storeMap.get("id"));
                url = GlobalValue.defaultStoreURL;
                break;
            // Posts a log entry holding the app version, order id, shop id, the last stored
            // responseData and the whole order cache serialized with Gson.
            case DATA_SET_LOG:
                PackageInfo packageInfo = null;
                clintType = HttpDataClient.ClintType.POST;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName() , 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                String orderCacheJson = gson.toJson(getCacheValue().orderCacheDto);
                String version = packageInfo.versionName;
                String orderId = getCacheValue().getOrderCacheDto().orderNumber;
                String shopId = getCacheValue().getOrderCacheDto().storeMap.get("id");
                logBody.put("file_name" , "app");
                logBody.put("shop_id" , shopId);
                logBody.put("type" , "order");
                logBody.put("resource_id" , orderId);
                logBody.put("service_id" , "APP");
                logBody.put("service_version" , version);
                logBody.put("msg" , "INFO");
                logBody.put("msg_data" , "response:" + responseData);
                logBody.put("msg_detail" , "orderCacheDto:" + orderCacheJson);
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.setLogUrl;
                break;
            // A GET with store_id and client_device as query parameters. Its response carries the
            // sale_methods list used by changeBuyType.
            case DATA_GET_ORDER_TYPE:
                clintType = HttpDataClient.ClintType.GET;
                extraData.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());

                paramData.put("store_id" , getCacheValue().orderCacheDto.storeMap.get("id"));
                paramData.put("client_device" , "APP");
                url = httpDataClient.createGetParamURL(GlobalValue.getOrderTypeURL , paramData);
                break;
        }

        try{

            // logBody takes priority over json. GET requests end with a null body because neither
            // is filled for them.
            if(logBody.keySet().size() != 0) {
                JsonToData jsonToData = new JsonToData();
                String logJson = jsonToData.setMapToJson(logBody);
                body = httpDataClient.createJsonRequestBody(logJson);
            } else{
                if(!json.equals("")){
                    body = httpDataClient.createJsonRequestBody(json);
                }
            }

            request = httpDataClient.setRequestBuilder(clintType, body, url);

            // Every branch except DATA_PI_CONFIRM adds a bearer Authorization header here.
            if (extraData.keySet().size() != 0) {
                    request = httpDataClient.addRequestMultiExtraHeader(request, extraData);
                }

                // The call is asynchronous; the tag is echoed back as onResponse's type.
                new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(type).start();


            }catch(Exception ex){
                ex.printStackTrace();
            }

    }

    /**
     * Posts a form-encoded request, not JSON, carrying the app key, amount, order id and shop id.
     * The confirmUrl deep link returns to the app with the confirm JSON, pay type and store id.
     * The confirm JSON is built with a null EC result.
     */
    private void linePayData() {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            OrderConfirmHelper orderConfirmHelper = new OrderConfirmHelper();
            String orderJson = orderConfirmHelper.createOrderConfirmJson(null , getCacheValue().getOrderCacheDto() , orderHistoryInfoDto);
            builder.add("authkey" , GlobalValue.appKey);
            builder.add("productName" , this.getString(R.string.app_name));
            builder.add("packageName" , this.getApplicationContext().getPackageName());
            builder.add("amount" , orderHistoryInfoDto.charges.total_fee.formatted_amount);
            builder.add("currency" , "TWD");
            builder.add("orderId" , getCacheValue().getOrderCacheDto().orderNumber);
            builder.add("shop_id" , getCacheValue().getOrderCacheDto().storeMap.get("id"));
            // Uri.encode keeps the JSON as a single query value. The payments value and store id
            // are appended without encoding.
            builder.add("confirmUrl" , this.getString(R.string.deep_link_scheme) + "://order_confirm?order_data=" + Uri.encode(orderJson) + "&pay_type="+ getCacheValue().getOrderCacheDto().payments + "&store_id=" + getCacheValue().getOrderCacheDto().storeMap.get("id"));

            RequestBody body = builder.build();
            HttpDataClient httpDataClient = new HttpDataClient();
            Request request = httpDataClient.setRequestBuilder(HttpDataClient.ClintType.POST , body , GlobalValue.LINE_PAY_ORDER_URL);
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(DATA_LINE_CONFIRM)
                    .start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void getRequest(String tag, String request) {

    }

    /**
     * Dismisses the loader and shows a network error. It clears the order number, so the next
     * submit creates a new order, and re-enables submit.
     */
    @Override
    public void onFailure(String alert) {
        if(loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager()).setType("info").setTitle("提示").setMessage("連線錯誤，請檢查網路連線").show();

        getCacheValue().orderCacheDto.orderNumber = "";
        btnSubmit.setEnabled(true);
    }

    /**
     * Works in three stages: decide isCorrect from the status code and tag, then on success start
     * the next step or open the next screen, else clear the order number where needed and pass the
     * server message to LogoutHelper.
     */
    @Override
    public void onResponse(Response response, String type, final String data) {
        boolean isCorrect = true;
        JsonToData jsonToData = new JsonToData();
        // Every body is parsed as a flat map, whatever the tag. The later lookups read its
        // top-level keys only.
        HashMap<String , String> orderData = jsonToData.jsonObjectToData(data);
        // Every response, including intermediate ones in the chain, re-enables the submit button
        // that onClick disabled.
        btnSubmit.setEnabled(true);
        // Status codes other than 200 and 204. Point-request errors reset the switch and the cache
        // flag but keep isCorrect true. LINE and log responses also keep it true; the default
        // makes other tags fail.
        if(response.code() != 200 && response.code() != 204){
            switch (type){
                case DATA_UPDATE_ORDER_POINT:
                case DATA_GET_ORDER_POINT_INFO:
                    ckUsePoint.setChecked(false);
                    txtPointInfo.setText("選擇紅利點數折抵");
                    getCacheValue().getOrderCacheDto().usePoint = false;
                    break;
                case DATA_LINE_CONFIRM:
                    // the LINE Pay result body is checked below
                    break;
                case DATA_ORDER_CONFIRM:
                case DATA_SAVE_DEFAULT_STORE:
                    // This branch is reached only for codes other than 200 and 204, so these two
                    // tags always fail here.
                    if(response.code() != 204){
                        isCorrect = false;
                    }
                    break;
                case DATA_SET_LOG:
                    // the log result does not affect the order
                    break;
                default:
                    isCorrect = false;
                    break;
            }
        } else{
            // On 200 or 204, order requests fail on an empty body. PI fails when its "success"
            // value is "false", which needs that key in the body.
            switch (type){
                case DATA_UPDATE_ORDER:
                case DATA_GET_ORDER_INFO:
                case DATA_CREATE_ORDER:
                    if(data == null || data.equals("")){
                        isCorrect = false;
                    }
                    break;
                case DATA_PI_CONFIRM:
                    if(orderData.get("success").equals("false")){
                        isCorrect = false;
                    }
                    break;
            }
        }

        if(isCorrect) {
            Bundle bundle = new Bundle();
            Class<OrderHistoryInfo> nextClass = null;
            switch (type) {
                // Once the default store is saved, the order is created.
                case DATA_SAVE_DEFAULT_STORE:
                    getData(DATA_CREATE_ORDER);
                    break;
                // The returned id becomes the order number, and the raw body is kept for the log.
                // The log request and the info fetch are sent independently of each other.
                case DATA_CREATE_ORDER:
                    getCacheValue().orderCacheDto.orderNumber = orderData.get("id");
                    responseData = data;
                    getData(DATA_SET_LOG);
                    getData(DATA_GET_ORDER_INFO);
                    break;
                case DATA_GET_ORDER_TYPE:
                    if(loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }

                    changeBuyType(orderData.get("sale_methods") != null ? orderData.get("sale_methods") : "");
                    break;
                // Stores the fetched order so DATA_UPDATE_ORDER and the payment steps can read its
                // charges.
                case DATA_GET_ORDER_INFO:
                    orderHistoryInfoDto = new Gson().fromJson(data, OrderHistoryInfoDto.class);
                    getData(DATA_UPDATE_ORDER);
                    break;
                // Mirrors the create path, but then fetches point details instead of full order
                // info.
                case DATA_UPDATE_ORDER_POINT:
                    getCacheValue().orderCacheDto.orderNumber = orderData.get("id");
                    responseData = data;
                    getData(DATA_SET_LOG);
                    getData(DATA_GET_ORDER_POINT_INFO);
                    break;
                // A server total of 0 or less skips payment and confirms at once. Otherwise the
                // chosen payments value selects the gateway, and an empty or unknown value
                // confirms directly.
                case DATA_UPDATE_ORDER:
                    if(orderHistoryInfoDto.charges.total_fee.amount <= 0) {
                        getData(DATA_ORDER_CONFIRM);
                    } else {
                        switch (getCacheValue().orderCacheDto.payments) {
                            case "PI_PAY":
                                getData(DATA_PI_CONFIRM);
                                break;
                            case "Easy_Wallet":
                                getData(DATA_EASY_WALLET_CONFIRM);
                                break;
                            case "LINE_PAY":
                                linePayData();
                                break;
                            case "MWD_PAY":
                                getData(DATA_EC_CONFIRM);
                                break;
                            default:
                                getData(DATA_ORDER_CONFIRM);
                                break;
                        }
                    }

                    break;
                case DATA_PI_CONFIRM:
                    if(loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    PiPayResultDto piPayResultDto = new Gson().fromJson(data, PiPayResultDto.class);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if(GlobalValue.PI_PAY_BASE_URL.equals("https://pay.vendor.example/apptest/webservice/pi")) {
                        intent.setData(Uri.parse(piPayResultDto.data.android_scheme));
                        if (intent.resolveActivity(getApplicationContext().getPackageManager()) == null) {
                            String beginSchemeStr = "intent";
                            String schemeStr = "https";
                            String replaceUrl = piPayResultDto.data.android_scheme.replace(beginSchemeStr, schemeStr);
                            intent.setData(Uri.parse(replaceUrl));
                        }
                    } else {
                        intent.setData(Uri.parse(piPayResultDto.data.universal_link));
                    }
                    startActivityForResult(intent , RESULT_PI_PAY);
                    break;
                // Clears the cached LINE order data first. Return code "0000" opens the app
                // payment URL, or the web URL if no app resolves it; any other code clears the
                // order number and shows the message. Both cases log, with responseData still
                // holding the earlier body.
                case DATA_LINE_CONFIRM:
                    if(loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    LinePayResultDto linePayResultDto = new Gson().fromJson(data, LinePayResultDto.class);
                    LinePayOrderCacheHelper.clearLinePayCacheData(getApplicationContext());
                    if(linePayResultDto.returnCode != null && linePayResultDto.returnCode.equals("0000")){
                        Intent linePayintent = new Intent(Intent.ACTION_VIEW);
                        linePayintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        linePayintent.setData(Uri.parse(linePayResultDto.info.paymentUrl.app));
                        if (linePayintent.resolveActivity(getApplicationContext().getPackageManager()) == null) {
                            linePayintent.setData(Uri.parse(linePayResultDto.info.paymentUrl.web));
                        }
                        startActivityForResult(linePayintent , RESULT_LINE_PAY);
                    } else{
                        getCacheValue().orderCacheDto.orderNumber = "";
                        String errorMsg = linePayResultDto.returnMessage;
                        if (errorMsg == null) {
                            errorMsg = "付款失敗";
                        }
                        new InfoDialog.Builder(getSupportFragmentManager() , "info")
                                .setType("info").setTitle("提示")
                                .setMessage(errorMsg).show();
                    }
                    getData(DATA_SET_LOG);
                    break;
                // Return code "00000" opens the redirect payment URL. Otherwise it clears the
                // order number and shows returnMsg or a default text. A log is sent either way.
                case DATA_EASY_WALLET_CONFIRM:
                    if(loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    EasyWalletResultBodyDto easyWalletResultBodyDto = new Gson().fromJson(data , EasyWalletResultBodyDto.class);
                    if(easyWalletResultBodyDto.returnCode != null && easyWalletResultBodyDto.returnCode.equals("00000")){
                        Intent easyWalletIntent = new Intent(
                                Intent.ACTION_VIEW ,
                                Uri.parse(easyWalletResultBodyDto.data.redirectPaymentUrl));
                        easyWalletIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(easyWalletIntent , RESULT_EASY_WALLET);
                    } else{
                        String errorMsg = easyWalletResultBodyDto.returnMsg;
                        getCacheValue().orderCacheDto.orderNumber = "";
                        if (errorMsg == null) {
                            errorMsg = "付款失敗";
                        }
                        new InfoDialog.Builder(getSupportFragmentManager() )
                                .setType("info").setTitle("提示")
                                .setMessage(errorMsg).show();
                    }

                    getData(DATA_SET_LOG);
                    break;
                // RetCode "00" keeps the loader up and continues to confirm, using the stored
                // ecResultDto. Any other code dismisses it, clears the order number and shows
                // RetMsg or a default.
                case DATA_EC_CONFIRM:
                    ecResultDto = new Gson().fromJson(data, EcResultDto.class);
                    String RetCode = ecResultDto.ResponseParams.ResultData.RetCode;
                    String RetMsg = ecResultDto.ResponseParams.ResultData.RetMsg;
                    if(RetCode != null && RetCode.equals("00")){
                        getData(DATA_ORDER_CONFIRM);
                    } else{
                        if(loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (RetMsg == null || RetMsg.equals("")) {
                            RetMsg = "資料錯誤";
                        }
                        getCacheValue().orderCacheDto.orderNumber = "";
                        new InfoDialog.Builder(getSupportFragmentManager() , "info").setType("info").setTitle("提示").setMessage(RetMsg).show();
                    }

                    responseData = data;
                    getData(DATA_SET_LOG);
                    break;
                // The only case that sets nextClass. It opens the order history for this order
                // with view_type "no_back" and finishes checkout.
                case DATA_ORDER_CONFIRM:
                    if(loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    bundle.putString("order_id" , getCacheValue().getOrderCacheDto().orderNumber);
                    bundle.putString("view_type" , "no_back");
                    AiquaHelper.QgOrderConfirm(aiquaLog , new OrderHelper().createCartDto(getCacheValue().getOrderCacheDto()));
                    nextClass = OrderHistoryInfo.class;
                    break;
                case DATA_GET_ORDER_POINT_INFO:
                    if(loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    OrderHistoryInfoDto pointInfoDto = new Gson().fromJson(data , OrderHistoryInfoDto.class);

                    // A missing points block leaves all four at 0, so setTxtPointInfo(true)
                    // subtracts nothing. For example, before 500, exchange 30 and use 300 show as
                    // 500 points, 30 off and 200 remaining.
                    int nowPoint = 0 , canUsePoint = 0 , afterCheckoutPoint = 0 , useCalculatedPoint = 0;
                    if(pointInfoDto.charges.points != null) {
                        nowPoint = pointInfoDto.charges.points.before_transaction;
                        canUsePoint = pointInfoDto.charges.points.exchange_amount;
                        afterCheckoutPoint = pointInfoDto.charges.points.after_transaction;
                        useCalculatedPoint = pointInfoDto.charges.points.use;
                    }

                    getCacheValue().orderCacheDto.nowPoint = nowPoint;
                    getCacheValue().orderCacheDto.canUsePoint = canUsePoint;
                    getCacheValue().orderCacheDto.afterCheckoutPoint = afterCheckoutPoint;
                    getCacheValue().orderCacheDto.useCalculatedPoint = useCalculatedPoint;
                    setTxtPointInfo(true);
                    break;
                case DATA_SET_LOG:
                    break;
            }

            // After starting the next screen, this activity is finished.
            if(nextClass != null) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext() , nextClass);
                if(bundle.keySet().size() != 0) {
                    intent.putExtras(bundle);
                }

                startActivity(intent);
                finish();
            }
        } else{//onResponse first option end
            // Failure path for every tag that set isCorrect false.
            if(loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            String message = "";
            // Only these tags clear the order number, so a later submit creates a fresh order.
            switch (type){
                case DATA_CREATE_ORDER:
                case DATA_UPDATE_ORDER:
                case DATA_ORDER_CONFIRM:
                case DATA_EASY_WALLET_CONFIRM:
                case DATA_EC_CONFIRM:
                    getCacheValue().orderCacheDto.orderNumber = "";
                    break;
            }

            // Picks the message key by tag. Order requests fall back to a default text; the other
            // keys can yield null.
            switch (type){
                case DATA_CREATE_ORDER:
                case DATA_UPDATE_ORDER:
                case DATA_GET_ORDER_INFO:
                    message = orderData.get("message");
                    if(message == null || message.equals("")){
                        message = "無法建立訂單，請稍後再試";
                    }
                    break;
                case DATA_LINE_CONFIRM:
                    message = orderData.get("returnMsg");
                    break;
                case DATA_PI_CONFIRM:
                    message = orderData.get("error_message");
                    break;
                case DATA_EASY_WALLET_CONFIRM:
                    message = orderData.get("returnMessage");
                    break;
                default:
                    message = orderData.get("message");
                    break;
            }

            // Hands the chosen message, possibly null, to LogoutHelper together with the activity
            // and dbHelper.
            new LogoutHelper.Builder().setActivity(this).setDbHelper(dbHelper).setErrorMsg(message).check();
        }//onResponse first option else end
    }
}
