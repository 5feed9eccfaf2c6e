/*
 * Shows the store's favorite products, fetched from the server by their stored ids, next to a cart
 * of meals already picked. Tapping a product or a cart row opens OrderSetMeal, and its result is
 * added to the cart. Cart totals are written back into the shared order cache from getCacheValue,
 * which also supplies the store, the pickup time and the existing meal list. Checkout copies the
 * cart into that cache and moves on to CheckOrder. loadData opens a progress dialog before the
 * request, and the success, failure or error path closes it.
 */
package com.david.appap_leezen.control.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderFoodDetailAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderMenuDetailAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the callback target for clicks, network replies, cart row taps, cart total changes, menu
 * row taps and favorite toggles, so every adapter and request created here reports back to this
 * instance.
 */
public class MenuFavorite extends ACappActivity implements View.OnClickListener, OnClientListener, SimpleOrderFoodDetailAdapter.OnOrderItemClick,
        SimpleOrderFoodDetailAdapter.OnItemCalListener, SimpleOrderMenuDetailAdapter.OnMenuItemClickListener, SimpleOrderMenuDetailAdapter.OnProductFavoriteListener {

    /**
     * view tag
     */
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_CHECKOUT = "checkout";
    private final String TAG_BTN_SHOW_DETAIL = "btn_show_detail";
    /**
     * 餐點設定介面請求編號
     */
    public static final int REQUEST_CODE_ORDER = 0;
    /**
     * 請求資料類型
     */
    private final String DATA_PRODUCT = "get_product";
    /**
     * MenuFavorite 物件
     */
    public static MenuFavorite menuFavorite;

    /**
     * 各view 宣告
     */
    private RecyclerView recyFavorite, recyOrder;
    private LinearLayout viewOrderDetail, viewBuyInfo, viewNoneFavorite, viewFavorite;
    private TextView txtOrderNowQuantity, txtOrderNowSubtotal, txtOrderCalTime;
    /**
     * Set only by loadData, so it stays null when the stored favorite list is empty; this is why
     * every dismiss below checks it first.
     */
    private LoadDialog loadDialog;

    /**
     * =======================================================================================
     * 生命週期「onCreate」
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_favorite);
        ///////////
        init();
        // Runs after init because it writes into the views and RecyclerViews that init looks up,
        // and it attaches adapters to the layout managers set there.
        setView();

        /**
         * toolbar
         */
        setTitle(getCacheValue().getOrderCacheDto().storeMap.get("name"));
    }


    /**
     * =======================================================================================
     * 初始化參數、變數
     */
    private void init() {
        /**
         * toolbar設置
         */
        // 工具列
        setActionBarItem(R.id.view_menu_favorite_bar);
        ImageView butBack = getButBack();
        // 資料庫輔助物件
        getDbHelper();
        //RecyclerView
        recyFavorite = findViewById(R.id.recy_menu_favorite_list);
        recyOrder = findViewById(R.id.recy_menu_favorite_order);
        // 右上角購物車
        viewOrderDetail = findViewById(R.id.view_menu_favorite_detail);
        viewBuyInfo = findViewById(R.id.view_menu_favorite_buy_info);
        txtOrderNowQuantity = findViewById(R.id.txt_menu_favorite_order_quantity);
        txtOrderNowSubtotal = findViewById(R.id.txt_menu_favorite_order_subtotal);
        txtOrderCalTime = findViewById(R.id.txt_menu_favorite_time);
        // 結帳按鈕
        Button butCheckOut = findViewById(R.id.btn_menu_favorite_checkout);
        // 訂單詳細資料
        NestedScrollView nestOrderDetail = findViewById(R.id.view_menu_favorite_order_detail);
        // 若訂單空
        viewNoneFavorite = findViewById(R.id.view_menu_favorite_none);
        viewFavorite = findViewById(R.id.view_menu_favorite);
        // 右上角購物車金額
        LinearLayout viewTopMoney = findViewById(R.id.view_menu_favorite_money);
        // 訂單資訊 解析度
        LinearLayout.LayoutParams paramOrderDetail = (LinearLayout.LayoutParams) nestOrderDetail.getLayoutParams();
        // Replaces the layout's height for the cart detail scroll view with the fixed value
        // getItemHeight returns for 0.26.
        paramOrderDetail.height = getItemHeight(0.26);
        nestOrderDetail.setLayoutParams(paramOrderDetail);

        recyOrder.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyFavorite.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        /**
         * tag 設置
         */
        // 返回按鈕
        butBack.setTag(TAG_BTN_BACK);
        // 結帳
        butCheckOut.setTag(TAG_BTN_CHECKOUT);
        // 右上角購物車
        viewTopMoney.setTag(TAG_BTN_SHOW_DETAIL);
        /**
         * 各view 綁監定
         */
        // 結帳
        butCheckOut.setOnClickListener(this);
        // 工具列左邊鍵
        butBack.setOnClickListener(this);
        // 右上角購物車
        viewTopMoney.setOnClickListener(this);
    }

    private void setView() {
        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();

        // A take-meal type of "DEFAULT" hides the pickup-time label; INVISIBLE keeps its space in
        // the layout, and the text is still set below.
        if (orderCacheDto.takeMealType.equals("DEFAULT")) {
            txtOrderCalTime.setVisibility(View.INVISIBLE);
        }

        txtOrderCalTime.setText("取餐時間：" + getCacheValue().orderCacheDto.orderTime);

        // 最愛清單
        ArrayList<String> localFavoriteList = FavoriteStoreHelper.getFavoriteProducts(getApplicationContext());
        // An empty stored favorite list shows the empty view and sends no request, so no load
        // dialog appears.
        if (localFavoriteList.size() == 0) {
            viewNoneFavorite.setVisibility(View.VISIBLE);
            viewFavorite.setVisibility(View.GONE);
        } else {
            viewNoneFavorite.setVisibility(View.GONE);
            viewFavorite.setVisibility(View.VISIBLE);

            // 讀取資料
            loadData();
        }

        // 如果目前已有訂單則新增到recy_order 內
        if (orderCacheDto.mealList != null && orderCacheDto.mealList.size() > 0) {
            viewBuyInfo.setVisibility(View.VISIBLE);
            // Rebuilds the cart from meals already in the order cache, so picks made before this
            // screen opened show up here with both cart listeners attached.
            SimpleOrderFoodDetailAdapter adapter = new SimpleOrderFoodDetailAdapter(this, orderCacheDto.mealList, getItemHeight(7 * 0.01));
            adapter.setOnItemCalListener(this);
            adapter.setOnOrderItemClick(this);
            recyOrder.setAdapter(adapter);
            adapter.calOrderItem();
        }

    }

    /**
     * =======================================================================================
     * 讀取資料
     */
    private void loadData() {
        // The dialog opens before the request starts, so setFavorite or an error path always has a
        // dialog to dismiss.
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
        getData(DATA_PRODUCT);
    }

    /**
     * =======================================================================================
     * 設置最愛清單
     *
     * @param dataJsonAry
     */
    private void setFavorite(String dataJsonAry) {
        // Turns the products JSON array text into one string map per product for the menu adapter.
        ArrayList<HashMap<String, String>> dataList = new JsonToData().jsonArrayToArrayList(dataJsonAry);
        SimpleOrderMenuDetailAdapter adapter = new SimpleOrderMenuDetailAdapter(this, dataList, getItemHeight(25 * 0.01));
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        adapter.setOnMenuItemClickListener(this);
        adapter.setOnProductFavoriteListener(this);
        recyFavorite.setAdapter(adapter);
    }

    /**
     * =======================================================================================
     * 設置訂單
     *
     * @param mealMap 餐點資料
     */
    private void setOrder(HashMap<String, String> mealMap) {
        SimpleOrderFoodDetailAdapter adapter = (SimpleOrderFoodDetailAdapter) recyOrder.getAdapter();
        // The cart adapter exists only if setView found cached meals or an earlier result created
        // it. The first added meal creates an empty adapter with the same listeners as in setView.
        if (adapter == null) {
            ArrayList<HashMap<String, String>> mealList = new ArrayList<>();
            adapter = new SimpleOrderFoodDetailAdapter(this, mealList, getItemHeight(7 * 0.01));
            adapter.setOnItemCalListener(this);
            adapter.setOnOrderItemClick(this);
            recyOrder.setAdapter(adapter);
        }

        adapter.addMenuMap(mealMap);
    }


    /**
     * =======================================================================================
     * 回到上一頁
     */
    private void backCheck() {
        // Reports RESULT_OK to the caller for both ways back, the toolbar button and the hardware
        // back key.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * =======================================================================================
     * 監聽返回鍵「onKeyDown」
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backCheck();
                break;
        }
        // The default key handling still runs after backCheck; the key is not consumed here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * =======================================================================================
     * 監聽點擊事件「onClick」
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every view bound to this listener in init has a tag set, so toString has a value; the
        // branches below switch on the view id.
        String tag = v.getTag().toString();
        Class<?> executionClass = null;
        switch (v.getId()) {
            // 轉到填寫購物細節頁面
            case R.id.btn_menu_favorite_checkout: {
                // Copies the cart adapter's current list into the cache before CheckOrder opens.
                // The cast needs the cart adapter to exist, which happens once setView or setOrder
                // has created it.
                getCacheValue().getOrderCacheDto().mealList = ((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getmData();
                executionClass = CheckOrder.class;
                break;
            }

            // 最上方購物車視圖
            case R.id.view_menu_favorite_money: {
                // 如果是開啟狀態 則關閉訂單
                if (viewOrderDetail.getVisibility() == View.VISIBLE) {
                    // A second tap on the cart header closes an open detail panel.
                    viewOrderDetail.setVisibility(View.GONE);
                }

                // 判斷有無訂單
                else if (((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getItemCount() != 0) {
                    viewOrderDetail.setVisibility(View.VISIBLE);
                }
                break;
            }
            //返回鍵
            case R.id.im_action_bar_pre:
                backCheck();
                break;

        }

        // Only the checkout branch sets executionClass, so only checkout starts a new screen; this
        // one then finishes, leaving CheckOrder in its place.
        if (executionClass != null) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), executionClass);
            startActivity(intent);
            finish();
        }
    }

    /**
     * =======================================================================================
     * 轉到填寫商品資料介面
     *
     * @param mealForEdit 菜單中商品 Map
     */
    private void editOrderInfo(HashMap<String, String> mealForEdit) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(getApplicationContext(), OrderSetMeal.class);
        bundle.putSerializable("meal_data", mealForEdit);
        intent.putExtras(bundle);
        // OrderSetMeal receives the product or cart row under "meal_data", and its reply returns
        // to onActivityResult with REQUEST_CODE_ORDER.
        startActivityForResult(intent, REQUEST_CODE_ORDER);
    }

    /**
     * =======================================================================================
     * 回傳值
     *
     * @param requestCode 請求編號
     * @param resultCode  當處理成功
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the order request adds to the cart; the edited map comes back
        // under the same "meal_data" key it was sent with.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();

            if (requestCode == REQUEST_CODE_ORDER) {
                // 將新增或修改過的訂單放到HashMap
                HashMap<String, String> mealDataMap = (HashMap<String, String>) bundle.getSerializable("meal_data");
                // 將此資訊加入訂單列表
                setOrder(mealDataMap);
                FavoriteStoreHelper.checkKProductIsFavorite(getApplicationContext(), mealDataMap.get("id"));
            }
        }

        // 更新最愛清單
        SimpleOrderMenuDetailAdapter adapter = (SimpleOrderMenuDetailAdapter) recyFavorite.getAdapter();

        // Runs for every returned result, cancelled ones included, so the favorite rows are
        // redrawn each time the edit screen closes; the adapter is still null if no products have
        // loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * =======================================================================================
     * 菜單中餐點 Item 點選事件
     */
    @Override
    public void menuItemClick(HashMap<String, String> menuItemInfo) {
        // 將選取的商品資料傳遞給填寫商品資料活動
        editOrderInfo(menuItemInfo);
    }

    /**
     * =======================================================================================
     * 最愛餐點點選事件
     *
     * @param actionType     Action type
     * @param pos            position
     * @param mealDataMap    Meal Data Map
     */
    @Override
    public void favoriteChange(FavoriteStoreHelper.ActionType actionType, int pos, HashMap<String, String> mealDataMap) {
        // 刪除最愛時
        if (actionType == FavoriteStoreHelper.ActionType.REMOVE) {
            // 移除選定菜單
            ((SimpleOrderMenuDetailAdapter) recyFavorite.getAdapter()).removePos(pos);

            // 檢查最愛清單算否為空
            ArrayList<String> localFavoriteList = FavoriteStoreHelper.getFavoriteProducts(getApplicationContext());
            // Only REMOVE is handled. After the row at pos leaves the adapter, the stored
            // favorites are read again, and once the last one is gone the empty view replaces the
            // list. Other action types change nothing on screen.
            if (localFavoriteList.size() == 0) {
                viewNoneFavorite.setVisibility(View.VISIBLE);
                viewFavorite.setVisibility(View.GONE);
            } else {
                viewNoneFavorite.setVisibility(View.GONE);
                viewFavorite.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * =======================================================================================
     * 監聽訂單「orderCache」變化 每次超過 0 時進行更新，如果沒有則隱藏
     *
     * @param quantity 訂單數量
     * @param subTotal 小計
     */
    @Override
    public void orderCache(int quantity, Double subTotal) {

        // A quantity of 0 hides the buy bar; any other count shows it.
        if (quantity != 0) {
            viewBuyInfo.setVisibility(View.VISIBLE);
        } else {
            viewBuyInfo.setVisibility(View.GONE);
        }

        // Groups thousands and keeps at most one decimal, so quantity 3 and subtotal 1234.56 show
        // "已選 3 份" and "$ 1,234.6", while 1200.0 shows "$ 1,200".
        DecimalFormat df = new DecimalFormat(",###.#");
        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
        // Each cart change resets the discount to 0 and writes the same subtotal into both the
        // item subtotal and the order subtotal of the shared cache.
        orderCacheDto.orderDiscountPrice = 0.0;
        orderCacheDto.itemsSubtotalPrice = subTotal;
        orderCacheDto.orderSubtotalPrice = subTotal;
        txtOrderNowQuantity.setText("已選 " + quantity + " 份");
        txtOrderNowSubtotal.setText("$ " + df.format(subTotal));
    }

    /**
     * =======================================================================================
     * 訂單 Item 點選事件
     *
     * @param mealForEditMap 菜單中商品 Map
     */
    @Override
    public void orderItemClick(HashMap<String, String> mealForEditMap) {
        // 將選取的商品資料傳遞給填寫商品資料活動
        editOrderInfo(mealForEditMap);
    }


    /**
     * =======================================================================================
     * 請求資料
     */
    private void getData(String typeStr) {
        // For DATA_PRODUCT only the query parameters and the auth header are filled. sendBodyMap
        // stays empty, so no request body is built and the GET carries everything in its URL.
        HashMap<String, String> sendBodyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> sendParamsMap = new HashMap<>();
        // 授權表頭
        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        // 商店編號
        String storeId = getCacheValue().getOrderCacheDto().storeMap.get("id");

        String takeMealTime;
        String idListJson;
        String url = "";
        HttpDataClient.ClintType requestType = null;
        RequestBody requestBody = null;


        // Any typeStr other than DATA_PRODUCT leaves requestType and requestBody null and url
        // empty.
        switch (typeStr) {
            // 取得
            case DATA_PRODUCT: {
                // 最愛清單
                idListJson = new Gson().toJson(FavoriteStoreHelper.getFavoriteProducts(getApplicationContext()));
                requestType = HttpDataClient.ClintType.GET;

                // Keeps only the token after the first space of orderTime as the pickup time;
                // orderTime must contain a space, or this index throws before the try block is
                // reached.
                takeMealTime = getCacheValue().orderCacheDto.orderTime.split(" ")[1];

                // 商店編號
                sendParamsMap.put("store_id", storeId);
                sendParamsMap.put("pickup_time", takeMealTime);
                // The favorite ids go out as a JSON array, Base64-encoded into the id_list
                // parameter.
                sendParamsMap.put("id_list", new String(Base64.encode(idListJson.getBytes(), Base64.DEFAULT)));

                url = new HttpDataClient().createGetParamURL(GlobalValue.getProductsURL, sendParamsMap);

                break;
            }
        }

        try {
            if (sendBodyMap.keySet().size() != 0) {
                String json = new JsonToData().setMapToJson(sendBodyMap);
                // 建立 Request body
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }
            // 設置 request
            Request request = new HttpDataClient().setRequestBuilder(requestType, requestBody, url);
            // 個別設置是否需要額外增加表頭
            if (headerMap.keySet().size() != 0) {
                // headerMap always holds Authorization at this point, so this branch always runs.
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }

            // request 設置 可監聽位址
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(typeStr)
                    .start();
        } catch (Exception e) {
            // Errors while building or starting the request are only logged.
            e.printStackTrace();
        }
    }

    /**
     * =======================================================================================
     * request失敗「onFailure」
     *
     * @param message 錯誤訊息
     */
    @Override
    public void onFailure(String message) {
        // A network failure only closes the dialog; the favorite list keeps no adapter.
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * =======================================================================================
     * request 成功「onResponse」
     *
     * @param tag      當前進行事件
     * @param response response
     * @param result   接收參數
     */
    @Override
    public void onResponse(Response response, String tag, String result) {
        // 收到結果為 json 字串，轉換字串過濾
        JsonToData dataClean = new JsonToData();
        // The body is parsed before the status is checked so the error branch can read "message"
        // from it.
        HashMap<String, String> resultMap = dataClean.jsonObjectToData(result);

        if (response.code() == 200) {
            switch (tag) {
                case DATA_PRODUCT: {
                    // The products value is itself JSON array text; setFavorite builds the rows
                    // from it and closes the dialog.
                    setFavorite(resultMap.get("products"));
                    break;
                }
            }
        } else {
            // Any non-200 status closes the dialog and hands the server message to LogoutHelper,
            // together with this activity and its dbHelper.
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            // 交由登出檢查處理錯誤訊息
            new LogoutHelper.Builder()
                    .setActivity(this)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(resultMap.get("message"))
                    .check();
        }
    }

    /**
     * =======================================================================================
     * 進入requset前「getRequest」
     *
     * @param tag     當前進行事件
     * @param request request
     */
    @Override
    public void getRequest(String tag, String request) {
    }
}
