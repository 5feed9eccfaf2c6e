/*
 * Confirms a cart before checkout. It shows the cached meal list and posts it to the server as an
 * order. It then reads back the server's priced version of that order to fill the subtotal,
 * discount, cash-ticket, discharge and total lines, and only then enables the submit button that
 * opens OrderCheckout. All steps read and write the shared order cache from
 * getCacheValue().orderCacheDto, which is also how the edited meal list and the chosen ticket
 * reach the calling screen. Requests go through two clients: okhttp calls tagged with the DATA_
 * constants and answered in onResponse, and a Retrofit call for order details; the isCreated flag
 * keeps a second order from being posted while one round trip runs.
 */
package com.david.appap_leezen.control.home.order;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.order.chekout.OrderCheckout;
import com.david.appap_leezen.control.home.order.discount.OrderTicket;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderHistoryInfoDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.OrderHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.order.Charges;
import com.david.appap_leezen.http.model.order.Item;
import com.david.appap_leezen.http.model.order.Payment;
import com.david.appap_leezen.http.model.order.StandardOrderDetailsRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderCheckFoodAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderExtraAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.type.FlavorType;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to its own clicks, to the meal adapter's change, ticket-delete and row-click events, to
 * the recommendation adapter's clicks and to okhttp results, so each of those callbacks lands on
 * this activity.
 */
public class CheckOrder extends ACappActivity implements View.OnClickListener,
        SimpleOrderCheckFoodAdapter.OnOrderItemChangeListener,
        OnClientListener,
        SimpleOrderCheckFoodAdapter.OnOrderTicketDelListener,
        SimpleOrderCheckFoodAdapter.OnOrderItemClickListener,
        SimpleOrderExtraAdapter.OnRecommendProductClickListener{
    /**
     * View tags set in init; onClick dispatches by view id but reads the tag first, so every view
     * it listens to must carry one.
     */
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_SUBMIT = "submit";
    private final String TAG_BTN_SEL_DISCOUNT = "sel_discount";

    /**
     * Request tags passed to getData and echoed back to onResponse, where the same strings choose
     * how the result is handled; both methods switch on them, so each must stay a constant string.
     */
    final String DATA_CREATE_ORDER = "create_order";
    final String DATA_GET_ORDER_INFO = "get_order_info";
    final String DATA_GET_RECOMMEND_PRODUCT = "get_recommend_products";
    final String DATA_GET_STORE_INFO = "get_store_info";
    final String DATA_SET_LOG = "DATA_SET_LOG";

    /**
     * True while a create-order request, or the detail fetch that follows it, is in flight; while
     * true, onResume and orderChange do not post another order.
     */
    private boolean isCreated;
    private Button btnSubmit;
    private RecyclerView recyFoodDetail,recyExtra;
    private EditText edRemark;
    private TextView txtSubtotal, txtTotal,txtDiscount,txtTotalDischarge,txtCashTicket;
    /**
     * Set in onCreate to the newest instance of this activity.
     */
    public static CheckOrder checkOrder;
    private TextView txtSelTicket;
    private LinearLayout viewRecommend;
    private LoadDialog loadDialog;

    /**
     * Body text of the last create or detail response, sent as msg_data by the DATA_SET_LOG
     * request.
     */
    private String responseData;

    /**
     * init must run first because setFoodDetail, setTicketName and loadData all use the views it
     * looks up; the order itself is not created here but in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order);
        checkOrder = this;
        aiquaLog.init(this);
        init();
        setFoodDetail();
        setTicketName();
        loadData();
    }

    /**
     * Binds views, sets up the vertical meal list and the horizontal recommendation list, and tags
     * the three clickable views. Submit starts disabled and stays so until an order's details have
     * loaded.
     */
    private void init(){
        setActionBarItem(R.id.view_check_order_bar);
        setTitle("確認餐點");
        getDbHelper();
        ImageView butBack = getButBack();
        recyExtra = findViewById(R.id.recy_check_order_extra);
        recyFoodDetail = findViewById(R.id.recy_check_order_food_detail);
        edRemark = findViewById(R.id.ed_check_order_remark);
        txtSubtotal = findViewById(R.id.txt_check_order_subtotal);
        txtDiscount = findViewById(R.id.txt_check_order_discount);
        txtTotal = findViewById(R.id.txt_check_order_total_price);
        txtSelTicket = findViewById(R.id.txt_check_order_sel_ticket);
        txtTotalDischarge = findViewById(R.id.txt_check_order_total_discharge);
        txtCashTicket = findViewById(R.id.txt_check_order_cash_ticket);
        LinearLayout viewSelDiscount = findViewById(R.id.view_check_order_sel_discount);
        LinearLayout viewTicket = findViewById(R.id.ll_ticket);
        viewRecommend = findViewById(R.id.view_check_order_recommend);
        btnSubmit = findViewById(R.id.btn_check_order_submit);
        btnSubmit.setEnabled(false);
        recyFoodDetail.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL,false));
        recyExtra.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL,false));

        butBack.setTag(TAG_BTN_BACK);
        viewSelDiscount.setTag(TAG_BTN_SEL_DISCOUNT);
        btnSubmit.setTag(TAG_BTN_SUBMIT);

        butBack.setOnClickListener(this);
        viewSelDiscount.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        boolean isMwd = "mwd".equals(FlavorType.bafang.name());
        if(isMwd)
            viewTicket.setVisibility(View.GONE);

        // takeMealType "DEFAULT" hides the ticket section and retitles the screen; loadData also
        // skips recommendations in this case.
        if (getCacheValue().getOrderCacheDto().takeMealType.equals("DEFAULT")){
            viewTicket.setVisibility(View.GONE);
            setTitle("確認商品");
        }
    }

    /**
     * Recommended products are fetched only when takeMealType is not "DEFAULT"; store info is
     * always fetched, to learn whether receipts can be used.
     */
    private void loadData(){
        if (!getCacheValue().getOrderCacheDto().takeMealType.equals("DEFAULT"))
            getData(DATA_GET_RECOMMEND_PRODUCT);
        getData(DATA_GET_STORE_INFO);
    }

    /**
     * Posts a new order each time the screen resumes with no create in progress; because isCreated
     * drops back to false once details arrive, coming back from checkout posts the cart again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isCreated){
            getData(DATA_CREATE_ORDER);
        }
    }

    /**
     * Writes the adapter's current rows back to the cache's mealList, since the adapter works on a
     * copy, then returns RESULT_OK so the caller can reread the cache.
     */
    private  void backCheck(){
        ArrayList<HashMap<String,String>> mealList;
        SimpleOrderCheckFoodAdapter orderAdapter = (SimpleOrderCheckFoodAdapter) recyFoodDetail.getAdapter();
        if (orderAdapter != null){
            mealList = orderAdapter.getmData();
            getCacheValue().orderCacheDto.mealList = mealList;
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The back key goes through backCheck so edits made on this screen reach the cache before the
     * screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            backCheck();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the products JSON array into rows for the horizontal list; an empty array hides the
     * recommendation section, though an adapter is still installed.
     */
    private void setRecommendProduct(String productJson){
        JsonToData dataUtils = new JsonToData();
        ArrayList<HashMap<String,String>> list;
        list = dataUtils.jsonArrayToArrayList(productJson);
        if (list.size() == 0)
            viewRecommend.setVisibility(View.GONE);
        else
            viewRecommend.setVisibility(View.VISIBLE);

        // Fractions passed to the base class's getItemWidth and getItemHeight to size each
        // recommendation card.
        double widthPercent = 0.4;
        double heightPercent = 0.3;
        SimpleOrderExtraAdapter adapter = new SimpleOrderExtraAdapter(list,getItemHeight(heightPercent),getItemWidth(widthPercent));
        adapter.setOnRecommendProductClickListener(this);
        recyExtra.setAdapter(adapter);
    }

    /**
     * Gives the adapter a copy of the cached meal list, asks it to compute the subtotal, then
     * loads the server cart rows kept in cacheMealList.
     */
    private void setFoodDetail(){
        ArrayList<HashMap<String,String>> list = getCacheValue().getOrderCacheDto().mealList;
        double percent = 0.13;
        ArrayList<HashMap<String,String>> cloneList;
        // ArrayList.clone is shallow: adding or removing rows in the adapter leaves the cache's
        // list alone until backCheck or orderChange writes it back, but the row maps themselves
        // are shared.
        cloneList = (ArrayList<HashMap<String,String>>) list.clone();
        SimpleOrderCheckFoodAdapter adapter = new SimpleOrderCheckFoodAdapter(this,cloneList,getItemHeight(percent));
        adapter.OnOrderItemChangeListener(this);
        adapter.setOnOrderTicketDelListener(this);
        adapter.setOnOrderItemClickListener(this);
        recyFoodDetail.setAdapter(adapter);
        adapter.setSubTotal();
        setOrderData();
    }

    /**
     * Formats with grouping and one optional decimal, e.g. 1234.56 becomes "1,234.6" and 80.0
     * becomes "80".
     */
    private void setPrice(Double price){
        DecimalFormat df = new DecimalFormat(",###.#");

        txtTotal.setText("$ " + df.format(price));

        setShowTotalPrice();
    }

    /**
     * Hands the server-side cart rows to the adapter; with no adapter set there is nothing to
     * update.
     */
    private void setOrderData(){
        SimpleOrderCheckFoodAdapter orderAdapter =(SimpleOrderCheckFoodAdapter) recyFoodDetail.getAdapter();
        if (orderAdapter != null){
            orderAdapter.setTicketItems(getCacheValue().orderCacheDto.cacheMealList);
        }
    }

    /**
     * Opens OrderTicket for a ticket choice. On RESULT_OK the ticket name is refreshed and, if an
     * order number already exists, the order details are fetched again.
     */
    public void selTicket(){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),OrderTicket.class);

        ActivityResultLauncher<Intent> activityResultLauncher = getActivityResultRegistry().register("sel_ticket", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK){
                    //reload order data
                    setTicketName();
                    if (!getCacheValue().orderCacheDto.orderNumber.equals("")){
                        // Set before the fetch so the onResume that follows the result does not
                        // post a new order; getStandardOrderDetails clears it on an error status,
                        // a failed call or a parsed body.
                        isCreated = true;
                        getStandardOrderDetails();
                    }
                }
            }
        });
        activityResultLauncher.launch(intent);
    }

    /**
     * Shows the chosen ticket's "name", or empty text when none is chosen, then refreshes the
     * cached discount.
     */
    private void setTicketName(){
        if (getCacheValue().orderCacheDto.selTicketDataMap != null){
            HashMap<String,String> map = getCacheValue().orderCacheDto.selTicketDataMap;
            String name = map.get("name");
            txtSelTicket.setText(name);
        }else {
            txtSelTicket.setText("");
        }
        setShowTotalPrice();
    }

    /**
     * Reads the ticket's "price" as a whole number. No ticket gives 0, and a price that is missing
     * or not an integer, such as "50.5", also gives 0 because the parse throws.
     */
    private int getDiscountPrice(){
        int discount;
        HashMap<String,String> ticketData  = getCacheValue().orderCacheDto.selTicketDataMap;
        String priceString;
        if (ticketData == null)
            priceString = "0";
        else
            priceString = ticketData.get("price");
        try{
            discount = Integer.parseInt(priceString);
        }catch (Exception e){
            discount = 0;
        }
        return discount;
    }

    /**
     * Stores the ticket discount as orderDiscountPrice, e.g. a price of "50" stores 50.0. The
     * local total is the items subtotal less that discount, floored at 0, so subtotal 120 with a
     * 150 ticket gives 0.
     */
    private void setShowTotalPrice(){
        int discount = getDiscountPrice();
        Double subPrice = getCacheValue().orderCacheDto.itemsSubtotalPrice;
        Double total = subPrice - discount;
        if (total < 0)
            total = 0.00;

        getCacheValue().orderCacheDto.orderDiscountPrice = (double) discount;
    }

    @Override
    public void onClick(View view) {
        // Requires a non-null tag; init sets one on each of the three views given this listener.
        String tag = view.getTag().toString();
        switch (view.getId()){
            case R.id.view_check_order_sel_discount:
                selTicket();
                break;
            case R.id.im_action_bar_pre:
                backCheck();
                break;
            case R.id.btn_check_order_submit:
                getCacheValue().getOrderCacheDto().orderRemark = edRemark.getText().toString();
                // The dialog opened here is kept in loadDialog; because DATA_CREATE_ORDER opens a
                // dialog only when none exists, the resumed screen reuses it and dismissLoading
                // closes it later.
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(),"載入中...");
                btnSubmit.setEnabled(false);
                targetSubmit(OrderCheckout.class);
                break;
        }
    }

    /**
     * Starts the given activity without waiting for a result; a null class does nothing.
     */
    private void targetSubmit(Class<?> classObj){
        if (classObj != null){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),classObj);
            startActivity(intent);
        }
    }

    /**
     * Called by the meal adapter with the new item count, subtotal and rows; both cached subtotals
     * take the new price.
     */
    @Override
    public void orderChange(int count, double price, ArrayList<HashMap<String, String>> mealList) {
        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
        orderCacheDto.mealList = mealList;
        orderCacheDto.itemsSubtotalPrice = price;
        orderCacheDto.orderSubtotalPrice = price;
        // Zero items clears the ticket and the server cart rows and leaves the screen; otherwise
        // the changed cart is posted as a new order unless one is already being created.
        if (count == 0) {
            getCacheValue().orderCacheDto.selTicketDataMap = null;
            if (getCacheValue().orderCacheDto.cacheMealList != null)
                getCacheValue().orderCacheDto.cacheMealList.clear();
            backCheck();
        }else{
            if (!isCreated)
                getData(DATA_CREATE_ORDER);
        }
    }

    /**
     * Clears the chosen ticket and removes every server cart row whose id matches the deleted
     * row's "id".
     */
    @Override
    public void delTicket(HashMap<String, String> map) {
        getCacheValue().orderCacheDto.selTicketDataMap = null;
        setTicketName();
        String id = map.get("id");
        ArrayList<OrderHelper.CartDto> cartData = getCacheValue().orderCacheDto.cacheMealList;
        // i-- after remove makes the loop look again at the index the next row slid into; e.g. ids
        // [a, t, t, b] with t deleted leaves [a, b], where a plain loop would skip the second t.
        for(int i=0;i<cartData.size();i++){
            if (id.equals(cartData.get(i).id))
                cartData.remove(i--);
        }
    }

    /**
     * Opens OrderSetMeal for a row. On RESULT_OK the returned meal_data map replaces the row at
     * pos, the cache takes the adapter's list, and the adapter recalculates.
     */
    @Override
    public void orderInfoClick(int pos, HashMap<String, String> hashMap) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(getApplicationContext(), OrderSetMeal.class);
        bundle.putSerializable("meal_data",hashMap);
        intent.putExtras(bundle);

        ActivityResultLauncher<Intent> activityResultLauncher = getActivityResultRegistry().register("order_info", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK){
                    Intent intent = result.getData();
                    Bundle extras = intent.getExtras();
                    // Assumes a result Intent whose extras hold a meal_data map.
                    HashMap<String, String> newHashMap = (HashMap<String, String>) extras.getSerializable("meal_data");
                    SimpleOrderCheckFoodAdapter orderAdapter = (SimpleOrderCheckFoodAdapter) recyFoodDetail.getAdapter();
                    ArrayList<HashMap<String,String>> modifyData = orderAdapter.getmData();
                    modifyData.set(pos,newHashMap);
                    //update cache
                    getCacheValue().orderCacheDto.mealList = modifyData;
                    orderAdapter.notifyItemChanged(pos);
                    orderAdapter.calOrderItem();
                }
            }
        });
        activityResultLauncher.launch(intent);
    }

    /**
     * Same flow as orderInfoClick, but the returned product is added as a new row instead of
     * replacing one.
     */
    @Override
    public void recommendProductInfo(HashMap<String, String> hashMap) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(getApplicationContext(), OrderSetMeal.class);
        bundle.putSerializable("meal_data",hashMap);
        intent.putExtras(bundle);

        ActivityResultLauncher<Intent> activityResultLauncher = getActivityResultRegistry().register("recommend_product", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    Bundle extras = intent.getExtras();
                    HashMap<String, String> newHashMap = (HashMap<String, String>) extras.getSerializable("meal_data");
                    SimpleOrderCheckFoodAdapter orderAdapter = (SimpleOrderCheckFoodAdapter) recyFoodDetail.getAdapter();
                    ArrayList<HashMap<String,String>> modifyData = orderAdapter.getmData();
                    // A recommended product is appended as a quantity-type add-on row, with a
                    // cache_key of its own, as OrderInfo gives each row it adds.
                    newHashMap.put("cache_key", "recommend_" + System.currentTimeMillis());
                    newHashMap.put("meal_type", "quantity");
                    newHashMap.put("is_additional_product", "true");
                    modifyData.add(newHashMap);
                    //update cache
                    getCacheValue().orderCacheDto.mealList = modifyData;
                    orderAdapter.notifyDataSetChanged();
                    orderAdapter.calOrderItem();
                }
            }
        });
        activityResultLauncher.launch(intent);
    }

    /**
     * Fetches the priced order by orderNumber through Retrofit, copies its cart into
     * cacheMealList, fills the five price lines and the cached totals, logs the response and
     * enables submit.
     */
    private void getStandardOrderDetails(){
        Call<StandardOrderDetailsRes> call = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getStandardOrderDetails("Bearer "+getCacheValue().getAuthKey(),getCacheValue().orderCacheDto.orderNumber);
        call.enqueue(new Callback<StandardOrderDetailsRes>() {
            @Override
            public void onResponse(Call<StandardOrderDetailsRes> call, Response<StandardOrderDetailsRes> response) {
                // The loading dialog closes on any response, so the error path needs no separate
                // dismissal.
                dismissLoading();

                if (!response.isSuccessful()) {
                    showError(response);
                    return;
                }

                // An empty body leaves the screen and isCreated unchanged.
                if (response.body() == null)
                    return;

                StandardOrderDetailsRes details = response.body();

                ArrayList<OrderHelper.CartDto> cartDtoArrayList = new ArrayList<>();
                // Null items are skipped; a null item list leaves cacheMealList empty.
                if (details.getCart().getItems() != null)
                    for (Item item : details.getCart().getItems())
                        if (item != null)
                            cartDtoArrayList.add(new OrderHelper.CartDto(item));
                getCacheValue().orderCacheDto.cacheMealList = cartDtoArrayList;

                Charges charges = details.getCharges();
                // Payments keyed by type; CASH_TICKET is the only one read below.
                HashMap<String, Payment> paymentsMap = getPaymentsMap(details.getPayments());

                setOrderData();

                String total = charges.getTotal().getFormattedAmount();
                String discount = charges.getDiscount().getFormattedAmount();
                String totalDischarge = charges.getTotalDischarge().getFormattedAmount();

                // Flips the discharge sign before display, e.g. "-30" becomes "30.0" and is shown
                // as "-$30", while "30" becomes "-30.0" and is shown as "$30".
                double negatedDischarge = Double.parseDouble(totalDischarge) * -1;
                totalDischarge = Double.toString(negatedDischarge);

                String totalFee = charges.getTotalFee().getFormattedAmount();
                String cashTicketDischarge;
                // Without a CASH_TICKET payment the cash-ticket line shows "-$0".
                if(paymentsMap.get("CASH_TICKET") != null)
                    cashTicketDischarge = paymentsMap.get("CASH_TICKET").getPaymentAmount()+"";
                else
                    cashTicketDischarge = "0";
                txtSubtotal.setText("$" + formatString(total));
                txtDiscount.setText(getShowDiscountDollarSign(discount) + formatString(discount));
                txtCashTicket.setText(getShowDiscountDollarSign(cashTicketDischarge) + formatString(cashTicketDischarge));
                txtTotalDischarge.setText(getShowDiscountDollarSign(totalDischarge) + formatString(totalDischarge));
                txtTotal.setText("$" + formatString(totalFee));

                // These amounts must parse as plain numbers; a formatted amount with grouping
                // commas would throw here.
                getCacheValue().orderCacheDto.orderDiscountPrice = Double.parseDouble(discount);
                getCacheValue().orderCacheDto.orderSubtotalPrice = Double.parseDouble(total);
                getCacheValue().orderCacheDto.orderTotalFee = Double.parseDouble(totalFee);

                // The round trip is over, so onResume or orderChange may post a new order again.
                isCreated = false;
                responseData = new Gson().toJson(details);
                getData(DATA_SET_LOG);
                // Submit is enabled only here and in the order-info path, so checkout cannot start
                // before an order exists.
                btnSubmit.setEnabled(true);
            }

            @Override
            public void onFailure(Call<StandardOrderDetailsRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Builds a type-to-payment map; if two payments share a type, the later one wins.
     */
    private HashMap<String,Payment> getPaymentsMap(List<Payment> payments){
        HashMap<String,Payment> map = new HashMap<>();
        for (Payment p : payments){
            map.put(p.getType(), p);
        }
        return map;
    }

    /**
     * Parses the amount and formats its absolute value, so the sign is carried only by
     * getShowDiscountDollarSign; e.g. "-1234.56" gives "1,234.6".
     */
    private String formatString(String amount){
        double number = Double.parseDouble(amount);
        DecimalFormat df = new DecimalFormat(",###.#");
        return df.format(Math.abs(number));
    }

    /**
     * Chooses the prefix for amounts shown as reductions: a value without "-" is displayed as a
     * deduction, "-$", and a negative one as "$".
     */
    private String getShowDiscountDollarSign(String amount){
        String result = "-$";
        if (amount.contains("-")){
            result = "$";
        }
        return result;
    }

    /**
     * Handles a non-2xx detail response: disables submit, resets isCreated, parses the error body
     * into ErrorMessage and passes its message to LogoutHelper; a failed body read is only
     * printed.
     */
    private void showError(Response<StandardOrderDetailsRes> response){
        btnSubmit.setEnabled(false);
        isCreated = false;
        if (loadDialog != null)
            loadDialog.dismissAllowingStateLoss();

        if (response.errorBody() != null){
            Gson gson = new Gson();
            try{
                ErrorMessage errorMessage = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new LogoutHelper.Builder()
                        .setActivity(this)
                        .setDbHelper(dbHelper)
                        .setErrorMsg(errorMessage.getMessage())
                        .check();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the Retrofit call cannot complete; resets isCreated, closes the loading dialog
     * and shows a connection-error dialog, leaving submit as it was.
     */
    private void httpFailure(){
        isCreated = false;
        dismissLoading();
        InfoDialog.Builder infoDialog = new InfoDialog.Builder(getSupportFragmentManager());
        infoDialog.setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    /**
     * Builds and sends one okhttp request for the given tag; the response comes back to onResponse
     * with the same tag.
     */
    private void getData(String tag) {
        HashMap<String, String> bodyMap = new HashMap<>();
        HashMap<String, String> paramMap = new HashMap<>();
        HashMap<String, String> headMap = new HashMap<>();
        HttpDataClient.ClintType clintType = null;
        String uri = "";
        String setJsonData = "";
        RequestBody requestBody = null;
        Request request = null;

        String authKey = getCacheValue().getAuthKey();
        String memberBearer = "Bearer " + authKey;

        // Every request carries the member's bearer token.
        headMap.put("Authorization", memberBearer);

        switch (tag) {
            case DATA_SET_LOG:
                clintType = HttpDataClient.ClintType.POST;
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The log body bundles the app version, store id, order number, the last response
                // and the whole order cache as JSON.
                String json = new Gson().toJson(getCacheValue().orderCacheDto);
                String version = packageInfo.versionName;

                bodyMap.put("file_name", "app");
                bodyMap.put("shop_id", getCacheValue().getOrderCacheDto().storeMap.get("id"));
                bodyMap.put("type", "order");
                bodyMap.put("resource_id", getCacheValue().getOrderCacheDto().orderNumber);
                bodyMap.put("service_id", "APP");
                bodyMap.put("service_version", version);
                bodyMap.put("msg", "INFO");
                bodyMap.put("msg_data", "response:"+responseData);
                bodyMap.put("msg_detail", "orderCacheDto:"+json);

                headMap.put("Authorization", memberBearer);
                uri = GlobalValue.setLogUrl;
                break;
            case DATA_CREATE_ORDER:
                // Reuses a dialog already opened by submit; otherwise opens a new one.
                if (loadDialog == null)
                    loadDialog = LoadDialog.progressShow(getSupportFragmentManager(),"請稍候");
                isCreated = true;
                clintType = HttpDataClient.ClintType.POST;
                SimpleOrderCheckFoodAdapter adapter = (SimpleOrderCheckFoodAdapter) recyFoodDetail.getAdapter();
                // The adapter supplies the rows to post, and they replace the cache's mealList
                // before OrderHelper turns the cache into the JSON body.
                ArrayList<HashMap<String, String>> createOrderData = adapter.getCreateOrderData();
                getCacheValue().orderCacheDto.mealList = createOrderData;
                OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
                getCacheValue().setOrderCacheDto(orderCacheDto);

                OrderHelper orderHelper = new OrderHelper();
                setJsonData = orderHelper.createOrderJson(orderCacheDto);
                uri = new HttpDataClient().createGetParamURL(GlobalValue.createOrderURL, paramMap);
                break;
            case DATA_GET_ORDER_INFO:
                clintType = HttpDataClient.ClintType.GET;
                uri = GlobalValue.getOrderInfoURL + getCacheValue().orderCacheDto.orderNumber;
                break;
            case DATA_GET_RECOMMEND_PRODUCT:
                clintType = HttpDataClient.ClintType.GET;
                paramMap.put("store_id", getCacheValue().getOrderCacheDto().storeMap.get("id"));
                // orderTime must contain a space: the second space-separated part becomes
                // pickup_time, e.g. "day 12:30" gives "12:30", and without a space the indexing
                // throws.
                paramMap.put("pickup_time", getCacheValue().orderCacheDto.orderTime.split(" ")[1]);
                uri = new HttpDataClient().createGetParamURL(GlobalValue.getRecommendProducts, paramMap);
                break;
            case DATA_GET_STORE_INFO:
                clintType = HttpDataClient.ClintType.GET;
                uri = GlobalValue.getStoreInfoURL + getCacheValue().getOrderCacheDto().storeMap.get("id");
                break;
        }

        try {
            // A body map, filled only by the log request, wins over prebuilt JSON from the create
            // request; GET requests get no body.
            if (bodyMap.keySet().size() != 0) {
                setJsonData = new JsonToData().setMapToJson(bodyMap);
                requestBody = new HttpDataClient().createJsonRequestBody(setJsonData);
            } else if (!setJsonData.equals("")) {
                requestBody = new HttpDataClient().createJsonRequestBody(setJsonData);
            }
            request = new HttpDataClient().setRequestBuilder(clintType, requestBody, uri);
            if (headMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headMap);
            }

            // Starts the request with this activity as listener; any exception while building it
            // is printed and no request is sent.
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
     * Transport failure of an okhttp request: same reset as httpFailure, and submit is also
     * disabled.
     */
    @Override
    public void onFailure(String message) {
        isCreated = false;
        dismissLoading();
        btnSubmit.setEnabled(false);
        InfoDialog.Builder infoDialog = new InfoDialog.Builder(getSupportFragmentManager());
        infoDialog.setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    /**
     * Nulls loadDialog after dismissing, so the next create opens a fresh dialog and a second call
     * does nothing.
     */
    private void dismissLoading(){
        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
            loadDialog = null;
        }
    }

    /**
     * Required by OnClientListener; the request is not used.
     */
    @Override
    public void getRequest(String tag, String request) {

    }

    /**
     * Parses the body as a JSON object, decides success by status and tag, then routes by tag.
     */
    @Override
    public void onResponse(okhttp3.Response response, String tag, String result) {
        boolean isError = true;
        JsonToData dataUtils = new JsonToData();

        HashMap<String, String> data = dataUtils.jsonObjectToData(result);
        int code = response.code();
        // Only 200 and 204 count as success for the other tags. Any other status disables submit,
        // except for the log request.
        if (code == 204 || code == 200){
            isError = false;
        }
        // Recommendation and store-info responses are never treated as errors, whatever their
        // status.
        if(tag.equals(DATA_GET_RECOMMEND_PRODUCT) || tag.equals(DATA_GET_STORE_INFO)){
            isError = false;
        }
        // Log responses skip this block whatever their status and fall into the switch below,
        // which has no case for them, so they are ignored.
        if (isError && !tag.equals(DATA_SET_LOG)){
            btnSubmit.setEnabled(false);
            // When creation fails with the server message that the cart has no main item, the
            // dialog's button empties both meal lists and the ticket and returns RESULT_OK.
            if(tag.equals(DATA_CREATE_ORDER) && "購物車已無主項商品，請清空購物車".equals(data.get("message"))){
                InfoDialog.Builder infoDialog = new InfoDialog.Builder(getSupportFragmentManager());
                infoDialog.setType("info")
                        .setTitle("提示")
                        .setMessage("已無主要購買商品，故清空購物車中的加購商品")
                        .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                            @Override
                            public void onDialogClick(int which) {
                                getCacheValue().orderCacheDto.mealList.clear();
                                getCacheValue().orderCacheDto.cacheMealList.clear();
                                getCacheValue().orderCacheDto.selTicketDataMap = null;
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
            }else {
                // Other errors reset the flow and let LogoutHelper act on the server message.
                isCreated =false;
                dismissLoading();
                new LogoutHelper.Builder()
                        .setActivity(this)
                        .setDbHelper(dbHelper)
                        .setErrorMsg(data.get("message"))
                        .check();
            }
        }else{
            switch (tag) {
                case DATA_CREATE_ORDER:
                    // The new order's id becomes orderNumber, used by the detail fetch and the
                    // log; the log sends the create response, since the details arrive later.
                    getCacheValue().orderCacheDto.orderNumber = data.get("id");
                    AiquaHelper.QgOrderCreate(aiquaLog,getCacheValue().orderCacheDto.mealList);
                    getStandardOrderDetails();
                    responseData = result;
                    getData(DATA_SET_LOG);
                    break;
                case DATA_GET_ORDER_INFO:
                    OrderHistoryInfoDto orderHistoryInfoDto = new Gson().fromJson(result,OrderHistoryInfoDto.class);
                    getCacheValue().orderCacheDto.cacheMealList = orderHistoryInfoDto.cart.items;
                    setOrderData();
                    DecimalFormat df = new DecimalFormat(",###.#");
                    Double total = orderHistoryInfoDto.charges.total.amount;
                    Double totalFee = orderHistoryInfoDto.charges.total_fee.amount;
                    // The shown discount is total minus total fee, e.g. total 200 and total_fee
                    // 170 show "$ 30", while the cached discount comes from charges.discount.
                    Double discount = total - totalFee;
                    txtDiscount.setText("$ " + df.format(discount));
                    txtTotal.setText("$ " + df.format(totalFee));
                    txtSubtotal.setText("$ " + df.format(total));
                    getCacheValue().orderCacheDto.orderDiscountPrice = orderHistoryInfoDto.charges.discount.amount;
                    getCacheValue().orderCacheDto.orderSubtotalPrice = orderHistoryInfoDto.charges.sub_total.amount;
                    getCacheValue().orderCacheDto.orderTotalFee = totalFee;
                    isCreated = false;
                    dismissLoading();
                    responseData = result;
                    getData(DATA_SET_LOG);
                    btnSubmit.setEnabled(true);
                    break;
                case DATA_GET_RECOMMEND_PRODUCT:
                    String recommendProduct = data.get("products");
                    setRecommendProduct(recommendProduct);
                    break;
                case DATA_GET_STORE_INFO:
                    ArrayList<HashMap<String,String>> storeList = dataUtils.jsonArrayToArrayList(result);
                    // Receipts default to allowed; a non-empty can_use_receipt on the first store
                    // row overrides it, and the result is kept in the cached storeMap.
                    String can_use_receipt = "true";
                    if (storeList.size() != 0){
                        String receiptFlag = storeList.get(0).get("can_use_receipt");
                        if (receiptFlag != null && !receiptFlag.equals(""))
                            can_use_receipt = receiptFlag;
                    }
                    getCacheValue().orderCacheDto.storeMap.put("can_use_receipt",can_use_receipt);
                    break;
            }
        }

    }
}
