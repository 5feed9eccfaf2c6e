/*
 * Shows one meal picked inside a package deal so the user can choose its tastes (extras),
 * quantity, remark and favorite mark, then hands the edited meal back to the caller. It reads
 * three serialized maps from the launching intent: "info_data" for the meal, "package_info_data"
 * for the package's price type and quantity limit, and "main_meal_data" for the product id used by
 * favorites. Start-up fires two GET requests; their responses fill the extras list and enable the
 * add-to-cart button. Every quantity or extra change runs calSubTotal, which writes quantity and
 * prices back into mealMap. Add-to-cart checks the package limit and returns mealMap as
 * "package_data" with RESULT_OK.
 */
package com.david.appap_leezen.control.home.order.package_product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;
import com.david.appap_leezen.model.Products;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderExtraMealAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as click handler, HTTP callback and extras-adapter listener, so all of them share mealMap
 * and the quantity text view.
 */
public class OrderPackageDetailExtra extends ACappActivity
        implements View.OnClickListener, OnClientListener, SimpleOrderExtraMealAdapter.OnSelExtraItemListener {

    private View view;
    private LinearLayout viewSubtotal, viewPackage;
    private RecyclerView recyExtra, recyPackage;
    private TextView txtMealTitle, txtMealPrice, txtSubtotalPrice, txtContent, txtQuantity;
    private ImageView imMealPic, imFavorite;
    private EditText edRemark;
    private Button btnAddCart;
    /**
     * Meal state from "info_data", changed in place by calSubTotal, getSelExtraList and the
     * add-to-cart click, and returned whole as the activity result.
     */
    private HashMap<String, String> mealMap;
    /**
     * Unit price picked by package price type in calSubTotal, and zero when the stored string
     * cannot be parsed.
     */
    double price;
    /**
     * The DATA_ values are also HTTP request tags, so onResponse switches on the same strings to
     * tell replies apart.
     */
    private final String
            TAG_BTN_BACK                    ="back",
            TAG_BTN_ADD_CART                ="add_cart",
            TAG_BTN_FAVORITE                ="btn_favorite",
            TAG_BTN_ADD_QUANTITY            ="btn_add_quantity",
            TAG_BTN_LESS_QUANTITY           ="btn_less",
            DATA_PRODUCT_EXTRA              ="get_product_extra",
            DATA_GET_PACKAGE                ="get_product_package",
            DATA_PRODUCT                    ="get_product";
    /**
     * This meal's quantity already counted in the package's "cache_quantity" when the screen
     * opened: 0 for a new pick, so checkAddStatus can subtract it and avoid counting it twice.
     */
    private int nowCacheQuantity            =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_package_detail_extra);
        // init must run first because setViewInfo writes into the views it looks up.
        init();
        setViewInfo();
    }

    private void init() {
        view = findViewById(R.id.view_menu_package_detail_extra);
        setActionBarItem(view, R.id.view_order_set_meal_bar);
        setTitle("商品資訊");
        viewSubtotal = view.findViewById(R.id.view_order_set_meal_subtotal);
        ImageView imPre = getButBack();
        ImageView imAdd = view.findViewById(R.id.im_order_set_meal_add);
        ImageView imLess = view.findViewById(R.id.im_order_set_meal_less);
        btnAddCart = view.findViewById(R.id.btn_order_set_meal_add_cart);
        imMealPic = view.findViewById(R.id.im_order_set_meal_food_pic);
        txtContent = view.findViewById(R.id.txt_order_set_meal_content);
        txtQuantity = view.findViewById(R.id.txt_order_set_meal_quantity);
        txtSubtotalPrice = view.findViewById(R.id.txt_order_set_meal_subtotal_price);
        txtMealPrice = view.findViewById(R.id.txt_order_set_meal_price);
        txtMealTitle = view.findViewById(R.id.txt_order_set_meal_title);
        edRemark = view.findViewById(R.id.ed_order_set_meal_remark);
        recyExtra = view.findViewById(R.id.recy_order_set_meal_detail_extra);
        viewPackage = view.findViewById(R.id.view_order_set_meal_detail_package);
        recyPackage = view.findViewById(R.id.recy_order_set_meal_detail_package);
        imFavorite = view.findViewById(R.id.im_order_set_meal_favorite);
        viewPackage.setVisibility(View.GONE);
        recyPackage.setVisibility(View.GONE);

        // Stays disabled until the product reply confirms the product exists (see onResponse).
        btnAddCart.setEnabled(false);
        recyExtra.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        imPre.setTag(TAG_BTN_BACK);
        imFavorite.setTag(TAG_BTN_FAVORITE);
        btnAddCart.setTag(TAG_BTN_ADD_CART);
        imAdd.setTag(TAG_BTN_ADD_QUANTITY);
        imLess.setTag(TAG_BTN_LESS_QUANTITY);

        imFavorite.setOnClickListener(this);
        imPre.setOnClickListener(this);
        btnAddCart.setOnClickListener(this);
        imAdd.setOnClickListener(this);
        imLess.setOnClickListener(this);
    }
    private void setViewInfo() {
        HashMap<String, String> packageMap = getPackageInfoMap();
        // Assigns mealMap and nowCacheQuantity; every mealMap read below depends on this call.
        getInfoMap();
        setFavoriteStatus();
        String price_type = packageMap.get("pack_price_type");
        String picURL = mealMap.get("image_url");
        String quantity = mealMap.get("now_quantity");
        String subtotal = mealMap.get("subtotal");
        String nowPrice;
        // A switch on a String throws NullPointerException when the value is null, so
        // "pack_price_type" must be present. "SUPPLEMENT" shows "plus_price"; every other type
        // shows "price".
        switch (price_type) {
            case "TOTAL":
            case "ACCUMULATED":
                nowPrice = mealMap.get("price");
                break;
            case "SUPPLEMENT":
                nowPrice = mealMap.get("plus_price");
                break;
            default:
                nowPrice = mealMap.get("price");
                break;
        }
        txtMealPrice.setText("$ " + nowPrice);
        txtContent.setText("");
        // An empty URL skips image loading; a null one would throw here.
        if (!picURL.equals("")) {
            Picasso.get().load(Uri.parse(picURL)).into(imMealPic);
        }
        // A missing "now_quantity" marks a first visit, so quantity starts at 1 and subtotal and
        // cache price equal one unit price. On a revisit the earlier remark is restored instead.
        if (quantity == null) {
            quantity = "1";
            mealMap.put("now_quantity", "1");
            mealMap.put("subtotal", nowPrice);
            mealMap.put("cache_price", nowPrice);
            subtotal = nowPrice;
        } else {
            String remark = mealMap.get("meal_remark");
            edRemark.setText(remark);
        }

        txtQuantity.setText(quantity);
        txtSubtotalPrice.setText(subtotal);
        txtMealTitle.setText(mealMap.get("title"));
        // Both requests run asynchronously and their replies may arrive in either order.
        getData(DATA_PRODUCT_EXTRA);
        getData(DATA_PRODUCT);
    }

    /**
     * Fills the tastes list from the reply's JSON array and hides it when the array is empty. The
     * adapter also gets the selections saved in "sel_extra_list", so earlier picks reappear when
     * the meal is edited again.
     */
    public void setMealExtra(String json) {
        JsonToData jsonToData = new JsonToData();
        ArrayList<HashMap<String, String>> dataList = jsonToData.jsonArrayToArrayList(json);
        if (dataList.size() == 0) {
            recyExtra.setVisibility(View.GONE);
        } else {
            recyExtra.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> selExtraList;
            String selExtraJSON = mealMap.get("sel_extra_list");
            selExtraList = jsonToData.jsonArrayToArrayList(selExtraJSON);
            SimpleOrderExtraMealAdapter adapter = new SimpleOrderExtraMealAdapter(getApplicationContext(), dataList, selExtraList, getItemHeight(0.06));
            adapter.setOnSelExtraItemListener(this);
            recyExtra.setAdapter(adapter);
        }
    }

    /**
     * Converts "now_quantity" to nowCacheQuantity. Missing or "0" gives 0, and "3" gives 3.
     * Without intent extras it calls finish.
     */
    private void getInfoMap() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.keySet().size() > 0) {
            mealMap = (HashMap<String, String>) getIntent().getExtras().getSerializable("info_data");
            nowCacheQuantity = (mealMap.get("now_quantity") != null && !mealMap.get("now_quantity").equals("0")) ? Integer.parseInt(mealMap.get("now_quantity")) : 0;
        } else {
            finish();
        }
    }
    /**
     * Reads the package map from the intent on each call and ends the activity when no extras
     * exist.
     */
    private HashMap<String, String> getPackageInfoMap() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.keySet().size() > 0) {
            HashMap<String, String> data = (HashMap<String, String>) getIntent().getExtras().getSerializable("package_info_data");
            return data;
        } else {
            finish();
            return new HashMap<>();
        }

    }
    /**
     * Returns the adapter's current selections and also saves them as JSON in "sel_extra_list", so
     * the returned mealMap carries them. Before tastes load, or when none exist, it returns an
     * empty list and leaves mealMap unchanged.
     */
    private ArrayList<HashMap<String, String>> getSelExtraList() {
        SimpleOrderExtraMealAdapter adapter = (SimpleOrderExtraMealAdapter) recyExtra.getAdapter();
        ArrayList<HashMap<String, String>> selExtraList;
        if (adapter == null ) {
            selExtraList = new ArrayList<>();
        } else {
            selExtraList = adapter.getSelExtraDataList();
            JsonToData jsonToData = new JsonToData();
            mealMap.put("sel_extra_list", jsonToData.setListToJson(selExtraList));
        }
        return selExtraList;
    }

    /**
     * Example: price 50, quantity 2, one selected group whose items cost 10 and 5. itemPrice is 15
     * and optPrice is 15. subTotal is 2*15 + 2*50 = 130, and cache_price is 65.
     */
    private void calSubTotal() {
        Double subTotal = 0.0, optPrice = 0.0;
        try {
            HashMap<String, String> packageMap = getPackageInfoMap();

            String price_type = packageMap.get("pack_price_type");
            switch (price_type) {
                case "TOTAL":
                case "ACCUMULATED":
                    price = Double.parseDouble(mealMap.get("price"));
                    break;
                case "SUPPLEMENT":
                    price = Double.parseDouble(mealMap.get("plus_price"));
                    break;
                default:
                    price = Double.parseDouble(mealMap.get("price"));
                    break;
            }
        } catch (NumberFormatException e) {
            price = 0.0;
        }
        // The quantity text view is the source of truth, so callers set its text before calling
        // this.
        int quantity = Integer.parseInt(txtQuantity.getText().toString());
        for (HashMap<String, String> data : getSelExtraList()) {
            Double itemPrice = 0.0;
            JsonToData jsonToData = new JsonToData();
            // Each selected entry holds an "items" JSON array of options, each with a "price"
            // string.
            ArrayList<HashMap<String, String>> optionsList = jsonToData.jsonArrayToArrayList(data.get("items"));
            for (HashMap<String, String> map : optionsList) {
                itemPrice += Double.parseDouble(map.get("price"));
            }
            optPrice += itemPrice;
            subTotal += quantity * itemPrice;
        }
        subTotal += quantity * price;
        mealMap.put("now_quantity", "" + quantity);
        // Stored unformatted, e.g. "130.0", while the view gets the formatted text.
        mealMap.put("subtotal", "" + subTotal);
        mealMap.put("cache_price", "" + (optPrice+ price));
        // Groups thousands and keeps at most one decimal, so 1234.56 shows as "1,234.6".
        DecimalFormat df = new DecimalFormat(",###.#");

        txtSubtotalPrice.setText(df.format(subTotal));
    }

    // 判斷增加是否合理化
    private boolean checkAddStatus(int nowQuantity) {
        HashMap<String, String> packageMap = getPackageInfoMap();
        int maxAmount = Integer.parseInt(packageMap.get("quantity"));
        // A null or "0" cache quantity counts as zero; "quantity" must hold an integer.
        String nowPackageQStr = (packageMap.get("cache_quantity")!=null && !packageMap.get("cache_quantity").equals("0")) ? packageMap.get("cache_quantity") : "0";
        int nowPackageQ = Integer.parseInt(nowPackageQStr);
        nowPackageQ = nowPackageQ+(nowQuantity-nowCacheQuantity);
        if (nowPackageQ > maxAmount) {
            new InfoDialog.Builder(getSupportFragmentManager()).setType("info").setTitle("超過選擇數量").setMessage("該份餐點最多只能選擇"+maxAmount+"份，您目前已經超過可選擇數量").show();
            return false;
        }
        return true;
    }

    /**
     * Raises quantity without a limit check; the package limit is checked only on add-to-cart.
     */
    private void checkAdd(int nowValue) {
        nowValue++;
        txtQuantity.setText(""+nowValue);
        calSubTotal();
    }

    /**
     * Gives the product id used for the favorite store, separate from the meal's own "product_id".
     */
    private HashMap<String, String> getMainMealMap() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.keySet().size() > 0) {
            HashMap<String, String> data = (HashMap<String, String>) getIntent().getExtras().getSerializable("main_meal_data");
            return data;
        } else {
            finish();
            return new HashMap<>();
        }
    }

    // 設置收藏圖片狀態
    private void setFavoriteStatus() {
        Drawable favoriteIcon;
        HashMap<String, String> productMap = getMainMealMap();
        if (FavoriteStoreHelper.checkKProductIsFavorite(getApplicationContext(), productMap.get("id"))) {
            favoriteIcon = getDrawable(R.drawable.ic_favorite_yellow);
        } else {
            favoriteIcon = getDrawable(R.drawable.ic_favorite_black);
        }
        imFavorite.setImageDrawable(favoriteIcon);
    }

    /**
     * Removing a favorite runs inside the confirmation dialog's click callback; adding happens at
     * once with no dialog.
     */
    private void changeFavoriteStatus() {
        if (FavoriteStoreHelper.checkKProductIsFavorite(getApplicationContext(), getMainMealMap().get("id"))) {
            new InfoDialog.Builder(getSupportFragmentManager())
                    .setTitle("取消收藏").setMessage("確定取消收藏這個餐點嗎？").setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                @Override
                public void onDialogClick(int which) {
                    FavoriteStoreHelper.favoriteProduct(FavoriteStoreHelper.ActionType.REMOVE, getApplicationContext(), getMainMealMap().get("id"));
                    imFavorite.setImageDrawable(getDrawable(R.drawable.ic_favorite_black));
                }
            }).show();
        } else {
            FavoriteStoreHelper.favoriteProduct(FavoriteStoreHelper.ActionType.ADD, getApplicationContext(), getMainMealMap().get("id"));
            imFavorite.setImageDrawable(getDrawable(R.drawable.ic_favorite_yellow));
        }
    }

    @Override
    public void onClick(View v) {
        v.getTag().toString();
        // Parsed once before dispatch; the quantity buttons change this copy and write it back to
        // the view.
        int nowQuantity = Integer.parseInt(txtQuantity.getText().toString());
        switch (v.getId()) {
            // The remark is copied into mealMap just before it is returned, so it is saved only on
            // this path.
            case R.id.btn_order_set_meal_add_cart:
                if (checkAddStatus(nowQuantity)) {
                    mealMap.put("meal_remark", edRemark.getText().toString());
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putSerializable("package_data", mealMap);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    closeKeyboard(v);
                    finish();
                }
                break;
            case R.id.im_order_set_meal_add:
                checkAdd(nowQuantity);
                break;
            case R.id.im_order_set_meal_less:
                // Decreasing stops at 1; at 1 the subtotal is still recomputed.
                nowQuantity--;
                if (nowQuantity < 1) {
                    nowQuantity=1;
                }
                txtQuantity.setText(nowQuantity+"");
                calSubTotal();
                break;
            case R.id.im_action_bar_pre:
                // Returns RESULT_CANCELED with no data intent.
                setResult(RESULT_CANCELED);
                closeKeyboard(v);
                finish();
                break;
            case R.id.im_order_set_meal_favorite:
                changeFavoriteStatus();
                break;
        }
    }

    @Override
    public void selExtraList(ArrayList<HashMap<String, String>> selExtraList) {
        calSubTotal();
    }
    /**
     * Builds an authorized GET for the given type. No case here fills bodyMap, so the body stays
     * null and the same type string is passed as the request tag.
     */
    private void getData(String type) {
        HashMap<String, String> bodyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> paramMap = new HashMap<>();
        String URL = "";
        HttpDataClient.ClintType clintType = null;
        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());

        String mealId = mealMap.get("product_id");
        switch (type) {
            case DATA_PRODUCT_EXTRA:
                clintType = HttpDataClient.ClintType.GET;
                paramMap.put("product_id", mealId);
                URL = new HttpDataClient().createGetParamURL(GlobalValue.getTaste, paramMap);
                break;
            case DATA_PRODUCT:
                clintType = HttpDataClient.ClintType.GET;
                paramMap.put("id", mealId);
                paramMap.put("store_id", getCacheValue().getOrderCacheDto().storeMap.get("id"));
                // Takes the second space-separated token of the cached order time. orderTime must
                // contain a space, or indexing [1] throws.
                paramMap.put("pickup_time", getCacheValue().getOrderCacheDto().orderTime.split(" ")[1]);
                URL = new HttpDataClient().createGetParamURL(GlobalValue.getProductsURL, paramMap);
                break;
            case DATA_GET_PACKAGE:
                clintType = HttpDataClient.ClintType.GET;
                paramMap.put("store_id", getCacheValue().getOrderCacheDto().storeMap.get("id"));
                paramMap.put("product_id", mealId);
                URL = new HttpDataClient().createGetParamURL(GlobalValue.getPackage, paramMap);
                break;
        }
        RequestBody body = null;
        try {
            if (bodyMap.keySet().size() != 0) {
                JsonToData jsonToData = new JsonToData();
                String json = jsonToData.setMapToJson(bodyMap);
                body = new HttpDataClient().createJsonRequestBody(json);
            }
            Request request = new HttpDataClient().setRequestBuilder(clintType, body, URL);
            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }
            // The tag set here comes back as the type argument of onResponse.
            new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(type).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Response response, String type, String responseBody) {
        JsonToData jsonToData = new JsonToData();
        // The reply is read as a JSON object; for the taste request its "tastes" field is passed
        // on as a JSON array string.
        HashMap<String, String> dataMap = jsonToData.jsonObjectToData(responseBody);
        switch (type) {
            case DATA_PRODUCT_EXTRA:
                setMealExtra(dataMap.get("tastes"));
                break;
            case DATA_PRODUCT:
                Gson gson = new Gson();
                Products products = gson.fromJson(responseBody, Products.class);
                // A non-empty result enables add-to-cart and records the first product's price as
                // "original_price". An empty result shows a dialog whose click ends the activity.
                if (products.products.size() > 0) {
                    btnAddCart.setEnabled(true);
                    mealMap.put("original_price", products.products.get(0).price+"");

                } else {
                    new InfoDialog.Builder(getSupportFragmentManager()).setTitle("").setType("info").setMessage("查無商品").setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int which) {
                            finish();
                        }
                    }).show();

                }

                break;
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onFailure(String msg) {

    }
}
