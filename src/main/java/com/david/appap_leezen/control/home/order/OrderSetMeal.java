/*
 * Shows one menu item, passed in as a string map, and lets the user set its quantity, remark,
 * favorite flag and either taste extras or set-meal package picks, then hands the edited map back
 * to the caller. onCreate binds the views in init, and setViewInfo fills them from the map and
 * starts one GET request, for extras or for packages, chosen by the item's is_package value.
 * onResponse builds the matching adapter, and every later change (quantity buttons, extra picks,
 * package picks from the detail screens, deletions) ends in calSubTotal. calSubTotal writes
 * now_quantity, subtotal and cache_price back into mealMap, the one record all methods share.
 * Add-to-cart returns that map with RESULT_OK only once checkCanAddCart passes.
 */
package com.david.appap_leezen.control.home.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.home.order.package_product.OrderPackageDetail;
import com.david.appap_leezen.control.home.order.package_product.OrderPackageDetailExtra;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderExtraMealAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderPackageMainAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own click handler, HTTP callback target and listener for both adapters, so all row
 * events come back to the methods of this one instance.
 */
public class OrderSetMeal extends ACappActivity implements View.OnClickListener, OnClientListener, SimpleOrderExtraMealAdapter.OnSelExtraItemListener,
        SimpleOrderPackageMainAdapter.OnPackageItemClickListener, SimpleOrderPackageMainAdapter.OnPackageSelItemClickListener,
        SimpleOrderPackageMainAdapter.OnItemDelListener {

    /**
     * Tags are attached to the clickable views in init, while onClick itself dispatches on view
     * ids.
     */
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_ADD_CART = "add_cart";
    private final String TAG_BTN_FAVORITE = "btn_favorite";
    private final String TAG_BTN_ADD_QUANTITY = "btn_add_quantity";
    private final String TAG_BTN_LESS_QUANTITY = "btn_less";
    /**
     * Request tags serve twice: getData picks the endpoint by them and onResponse routes the reply
     * by the same value.
     */
    private final String DATA_PRODUCT_EXTRA = "get_product_extra";
    private final String DATA_GET_PACKAGE = "get_product_package";
    private ImageView imFavorite;
    private ImageView imMealPic;
    private TextView txtContent;
    private TextView txtQuantity;
    private TextView txtSubtotalPrice;
    private TextView txtMealPrice;
    private TextView txtMealTitle;
    private EditText edRemark;
    private RecyclerView recyExtra;
    private LinearLayout viewPackage;
    private RecyclerView recyPackage;
    /**
     * The item record received under "meal_data"; it is changed in place and returned whole on
     * add-to-cart, carrying keys such as now_quantity, subtotal, cache_price, sel_extra_list,
     * sel_package_list and meal_remark.
     */
    private HashMap<String, String> mealMap;
    /**
     * Static handle to the live screen; onDestroy clears it only while it still points at this
     * instance, so an older instance going away cannot null out a newer one.
     */
    public static OrderSetMeal orderSetMeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set_meal);
        // Assigned before init and setViewInfo so the handle is already set while the views are
        // filled.
        orderSetMeal = this;
        init();
        setTitle("商品資訊");
        setViewInfo();
    }

    @Override
    protected void onDestroy() {
        if (orderSetMeal == this)
            orderSetMeal = null;
        super.onDestroy();
    }

    /**
     * Reads the incoming map, fills the header views, seeds quantity and price for a first open or
     * restores the remark on re-edit, and then fires exactly one data request.
     */
    private void setViewInfo() {
        Bundle bundle = getIntent().getExtras();
        // With no extras there is nothing to show, so the screen cancels and closes at once.
        if (bundle.keySet().size()==0)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The map must hold img, is_package, title and description; img and is_package are
        // compared with equals, so a missing key would throw here.
        mealMap = (HashMap<String, String>) bundle.getSerializable("meal_data");
        String nowQuantity = mealMap.get("now_quantity");
        String subTotal = mealMap.get("subtotal");
        String price = mealMap.get("price");
        String isCombo = mealMap.get("is_combo");
        String img = mealMap.get("img");
        String isPackage = mealMap.get("is_package");
        // An empty image path skips loading and leaves the layout's own image.
        if (!img.equals("")) {
            Picasso.get().
                    load(Uri.parse(img)).
                    fit().
                    centerInside().
                    into(imMealPic);
        }
        // A price that does not parse is shown as 0 (for example "abc" gives "$ 0"), but only the
        // local copy changes; calSubTotal parses mealMap's price again and falls back to 0.0
        // itself.
        try {
            Double.parseDouble(price);
        } catch (NumberFormatException ignored) {
            price = "0";
        }
        txtMealTitle.setText(mealMap.get("title"));
        txtContent.setText(Html.fromHtml(mealMap.get("description")));
        txtMealPrice.setText("$ " + price);
        // No now_quantity means the item has not been edited before, so it starts at 1 with
        // subtotal and cache_price equal to the unit price; otherwise the saved remark is put
        // back.
        if (nowQuantity==null)
        {
            nowQuantity = "1";
            mealMap.put("now_quantity","1");
            mealMap.put("subtotal",price);
            mealMap.put("cache_price",price);
            subTotal = price;
        }
        else
        {
            edRemark.setText(mealMap.get("meal_remark"));
        }
        setFavoriteStatus();
        txtQuantity.setText(nowQuantity);
        txtSubtotalPrice.setText(subTotal);
        // Only the exact string "false" takes the extras path; any other value shows the package
        // section and requests package data.
        if (isPackage.equals("false"))
        {
            viewPackage.setVisibility(View.GONE);
            getData(DATA_PRODUCT_EXTRA);
        }
        else
        {
            viewPackage.setVisibility(View.VISIBLE);
            getData(DATA_GET_PACKAGE);
        }
    }

    /**
     * Picks the yellow or black icon from the stored favorite state for this item's id; it is also
     * re-run whenever a package detail screen returns.
     */
    private void setFavoriteStatus() {
        Drawable favorite;
        if (FavoriteStoreHelper.checkKProductIsFavorite(getApplicationContext(),mealMap.get("id")))
            favorite = getDrawable(R.drawable.ic_favorite_yellow);
        else
            favorite = getDrawable(R.drawable.ic_favorite_black);
        imFavorite.setImageDrawable(favorite);
    }

    /**
     * Binds every view, gives both lists a vertical layout and routes the five clickable views to
     * onClick.
     */
    private void init() {
        setActionBarItem(R.id.view_order_set_meal_bar);
        ImageView butBack = getButBack();
        ImageView addQuantity = findViewById(R.id.im_order_set_meal_add);
        ImageView lessQuantity = findViewById(R.id.im_order_set_meal_less);
        Button addCart = findViewById(R.id.btn_order_set_meal_add_cart);
        imMealPic = findViewById(R.id.im_order_set_meal_food_pic);
        txtContent = findViewById(R.id.txt_order_set_meal_content);
        txtQuantity = findViewById(R.id.txt_order_set_meal_quantity);
        txtSubtotalPrice = findViewById(R.id.txt_order_set_meal_subtotal_price);
        txtMealPrice = findViewById(R.id.txt_order_set_meal_price);
        txtMealTitle = findViewById(R.id.txt_order_set_meal_title);
        edRemark = findViewById(R.id.ed_order_set_meal_remark);
        recyExtra = findViewById(R.id.recy_order_set_meal_detail_extra);
        imFavorite = findViewById(R.id.im_order_set_meal_favorite);
        viewPackage = findViewById(R.id.view_order_set_meal_detail_package);
        recyPackage = findViewById(R.id.recy_order_set_meal_detail_package);
        recyExtra.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyPackage.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        addCart.setTag(TAG_BTN_ADD_CART);
        butBack.setTag(TAG_BTN_BACK);
        addQuantity.setTag(TAG_BTN_ADD_QUANTITY);
        lessQuantity.setTag(TAG_BTN_LESS_QUANTITY);
        imFavorite.setTag(TAG_BTN_FAVORITE);
        imFavorite.setOnClickListener(this);
        addCart.setOnClickListener(this);
        butBack.setOnClickListener(this);
        addQuantity.setOnClickListener(this);
        lessQuantity.setOnClickListener(this);


    }

    /**
     * Builds the extras list from the "tastes" JSON; an empty array hides the list, otherwise
     * earlier picks saved in sel_extra_list are passed in so the adapter can show them as
     * selected.
     */
    public void setMealExtra(String extraList)
    {
        ArrayList<HashMap<String, String>> extraArrayList = new JsonToData().jsonArrayToArrayList(extraList);
        if (extraArrayList.size()==0)
            recyExtra.setVisibility(View.GONE);
        else {
            recyExtra.setVisibility(View.VISIBLE);
            String selExtra = mealMap.get("sel_extra_list");
            ArrayList<HashMap<String, String>> selExtraList = new JsonToData().jsonArrayToArrayList(selExtra);
            SimpleOrderExtraMealAdapter simpleOrderExtraMealAdapter = new SimpleOrderExtraMealAdapter(getApplicationContext(), extraArrayList, selExtraList, getItemHeight(0.06));
            simpleOrderExtraMealAdapter.setOnSelExtraItemListener(this);
            recyExtra.setAdapter(simpleOrderExtraMealAdapter);
        }
    }
    /**
     * Removes one selection from the package row through the adapter and recomputes the total; the
     * package adapter must already be set.
     */
    public void delSelPackageItem(HashMap<String, String> map,int pos)
    {
        SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = (SimpleOrderPackageMainAdapter) recyPackage.getAdapter();
        simpleOrderPackageMainAdapter.delSelPackageItem(map,pos);
        calSubTotal();
    }
    /**
     * Builds the package list from the "packs" JSON, first copying saved picks (package_list,
     * cache_quantity, cache_subtotal) from sel_package_list onto rows with the same pack_suit_id,
     * so re-editing a cart item restores its choices.
     */
    private void setPackage(String packageList)
    {
        ArrayList<HashMap<String, String>> packageArrayList = new JsonToData().jsonArrayToArrayList(packageList);
        if (packageArrayList.size()==0)
            recyPackage.setVisibility(View.GONE);
        else {
            String selPackage = mealMap.get("sel_package_list");
            ArrayList<HashMap<String, String>> selPackageList = new JsonToData().jsonArrayToArrayList(selPackage);
            for (HashMap<String, String> map : packageArrayList)
            {
                // A result of -1 means this row had no saved selection and is left as received.
                int pos = new ArrayListFunction().searchArray(selPackageList,"pack_suit_id",map.get("pack_suit_id"));
                if (pos!=-1)
                {
                    HashMap<String, String> selMap = selPackageList.get(pos);
                    map.put("package_list",selMap.get("package_list"));
                    map.put("cache_quantity",selMap.get("cache_quantity"));
                    map.put("cache_subtotal",selMap.get("cache_subtotal"));
                }
            }
            SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = new SimpleOrderPackageMainAdapter(getApplicationContext(), packageArrayList, getItemHeight(0.07));
            simpleOrderPackageMainAdapter.setOnPackageItemClickListener(this);
            simpleOrderPackageMainAdapter.setOnPackageSelItemClickListener(this);
            simpleOrderPackageMainAdapter.setOnItemDelListener(this);
            recyPackage.setAdapter(simpleOrderPackageMainAdapter);
        }
    }

    /**
     * The passed list is not used; calSubTotal reads the current picks from the adapter itself.
     */
    @Override
    public void selExtraList(ArrayList<HashMap<String, String>> selExtraList) {
        calSubTotal();
    }

    /**
     * Returns the adapter's selected extras and also stores them as JSON in sel_extra_list; with
     * no adapter it returns an empty list and leaves mealMap untouched.
     */
    private ArrayList<HashMap<String,String>> getSelExtraList()
    {
        SimpleOrderExtraMealAdapter simpleOrderExtraMealAdapter = (SimpleOrderExtraMealAdapter) recyExtra.getAdapter();
        if (simpleOrderExtraMealAdapter==null)
            return new ArrayList<>();
        ArrayList<HashMap<String, String>> selExtraDataList = simpleOrderExtraMealAdapter.getSelExtraDataList();
        String selExtraJson = new JsonToData().setListToJson(selExtraDataList);
        mealMap.put("sel_extra_list",selExtraJson);
        return selExtraDataList;
    }
    /**
     * Same pattern for package picks, storing them as JSON in sel_package_list; it is called only
     * when adding to the cart.
     */
    private ArrayList<HashMap<String,String>> getSelPackageList()
    {
        SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = (SimpleOrderPackageMainAdapter) recyPackage.getAdapter();
        if (simpleOrderPackageMainAdapter==null)
            return new ArrayList<>();
        ArrayList<HashMap<String, String>> selPackageList = simpleOrderPackageMainAdapter.getSelPackageList();
        String selPackageJson = new JsonToData().setListToJson(selPackageList);
        mealMap.put("sel_package_list",selPackageJson);
        return selPackageList;
    }
    /**
     * Sums cache_subtotal over every package row the adapter holds, counting a missing value as 0;
     * rows with 30, none and 15 give 45.0.
     */
    private Double getPackagePrice()
    {
        SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = (SimpleOrderPackageMainAdapter) recyPackage.getAdapter();
        Double packagePrice = 0.0;
        if (simpleOrderPackageMainAdapter==null)
            return packagePrice;
        ArrayList<HashMap<String, String>> selPackageList = simpleOrderPackageMainAdapter.getmData();
        for (HashMap<String, String> map : selPackageList) {
            String cacheSubtotal = map.get("cache_subtotal")==null?"0":map.get("cache_subtotal");
            packagePrice+=Double.parseDouble(cacheSubtotal);
        }
        return packagePrice;
    }

    /**
     * Recomputes the line total as (meal price + package price + sum of all selected extra item
     * prices) × quantity and stores it with the per-unit price. For example price 60, one extra
     * with items 10 and 5, packages 20 and quantity 2: price_temp 15, subTotal 30 + 120 + 40 =
     * 190, cache_price 95.
     */
    private void calSubTotal()
    {
        Double price = 0.0;
        Double subTotal = 0.0;
        Double mealPrice = 0.0;
        try {
            mealPrice = Double.parseDouble(mealMap.get("price"));
        } catch (NumberFormatException ignored) {
        }
        Double packagePrice = getPackagePrice();
        // The quantity TextView is the source of truth, so its text must already hold the new
        // value before this runs.
        int quantity = Integer.parseInt(txtQuantity.getText().toString());
        ArrayList<HashMap<String, String>> selExtraList = getSelExtraList();
        for (HashMap<String, String> map : selExtraList)
        {
            Double price_temp = 0.0;
            // Each selected extra carries an "items" JSON array; each item's price must parse as a
            // number or parseDouble throws.
            String items = map.get("items");
            ArrayList<HashMap<String, String>> mapArrayList = new JsonToData().jsonArrayToArrayList(items);
            for (HashMap<String,String> unit : mapArrayList)
            {
                String itemPrice = unit.get("price");
                price_temp+=Double.parseDouble(itemPrice);
            }
            price+=price_temp;
            subTotal+=price_temp*quantity;
        }
        subTotal+=(mealPrice*quantity);
        subTotal+=(packagePrice*quantity);
        // Values are stored as raw Double strings (for example "190.0"), while the screen shows
        // the ",###.#" form, such as "1,234.5" or "190".
        mealMap.put("now_quantity",""+quantity);
        mealMap.put("subtotal",""+subTotal);
        mealMap.put("cache_price",""+(price+mealPrice+packagePrice));
        DecimalFormat decimalFormat = new DecimalFormat(",###.#");
        txtSubtotalPrice.setText(decimalFormat.format(subTotal));
    }

    @Override
    public void onClick(View v) {
        v.getTag().toString();
        // Read once before dispatch so the plus and minus cases can adjust it.
        int quantity = Integer.parseInt(txtQuantity.getText().toString());
        switch (v.getId())
        {

            // Flushes extras and package picks into mealMap as JSON, adds the remark, and returns
            // the map to the caller.
            case R.id.btn_order_set_meal_add_cart:
                if (checkCanAddCart()) {
                    getSelExtraList();
                    getSelPackageList();
                    mealMap.put("meal_remark", edRemark.getText().toString());
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putSerializable("meal_data", mealMap);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    closeKeyboard(v);
                    finish();
                }
                else
                {
                    new InfoDialog.Builder(getSupportFragmentManager())
                            .setType("info")
                            .setTitle("餐點未達需選擇份數")
                            .setMessage("套餐內尚有部分餐點未達需選擇的份數")
                            .show();
                }
                break;
            case R.id.im_order_set_meal_favorite:
                changeFavoriteStatus();
                break;
            case R.id.im_order_set_meal_add:
                quantity+=1;
                txtQuantity.setText(""+quantity);
                calSubTotal();
                break;
            // Quantity never goes below 1; pressing minus at 1 leaves it at 1 but still
            // recomputes.
            case R.id.im_order_set_meal_less:
                quantity-=1;
                if (quantity<1)
                    quantity = 1;
                txtQuantity.setText(""+quantity);
                calSubTotal();
                break;
            // The action bar's back image cancels without returning any data.
            case R.id.im_action_bar_pre:
                setResult(RESULT_CANCELED);
                closeKeyboard(v);
                finish();
                break;
        }
    }

    /**
     * Items that are not packages can always be added. A package needs an adapter, a positive
     * cached quantity, and for every row a cache_quantity equal to its required quantity, so a row
     * needing 2 with 1 picked blocks the cart.
     */
    private boolean checkCanAddCart()
    {
        String isPackage = mealMap.get("is_package");
        if (isPackage==null || isPackage.equals("false")|| isPackage.equals(""))
            return true;
        SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = (SimpleOrderPackageMainAdapter) recyPackage.getAdapter();
        if (simpleOrderPackageMainAdapter==null)
            return false;
        if (simpleOrderPackageMainAdapter.getCacheQuantity()<=0)
            return false;
        for (HashMap<String, String> map : simpleOrderPackageMainAdapter.getmData())
        {
            int quantity = Integer.parseInt(map.get("quantity"));
            String cache = map.get("cache_quantity");
            // A missing or "0" cache quantity counts as 0, which fails the check on its own.
            String cacheQuantity = (cache==null || map.get("cache_quantity").equals("0"))?"0":map.get("cache_quantity");
            int cacheQuantityNum = Integer.parseInt(cacheQuantity);
            if (cacheQuantityNum==0 || cacheQuantityNum!=quantity)
                return false;
        }
        return true;
    }

    /**
     * Removing a favorite asks for confirmation first and changes the icon only on the positive
     * button; adding takes effect at once.
     */
    private void changeFavoriteStatus()
    {
        if (FavoriteStoreHelper.checkKProductIsFavorite(getApplicationContext(),mealMap.get("id")))
        {
            new InfoDialog.Builder(getSupportFragmentManager())
                    .setTitle("取消收藏")
                    .setMessage("確定取消收藏這個餐點嗎？")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int which) {
                            if (which==DialogInterface.BUTTON_POSITIVE)
                            {
                                FavoriteStoreHelper.favoriteProduct(FavoriteStoreHelper.ActionType.REMOVE,getApplicationContext(),mealMap.get("id"));
                                imFavorite.setImageDrawable(getDrawable(R.drawable.ic_favorite_black));
                            }
                        }
                    })
                    .show();
        }
        else
        {
            FavoriteStoreHelper.favoriteProduct(FavoriteStoreHelper.ActionType.ADD,getApplicationContext(),mealMap.get("id"));
            imFavorite.setImageDrawable(getDrawable(R.drawable.ic_favorite_yellow));

        }
    }

    /**
     * Opens the pick screen for one package row unless the row is already full: with quantity 2
     * and cache 2, 2 + 1 > 2 shows the limit dialog instead.
     */
    @Override
    public void packageItemClick(int pos, HashMap<String, String> map) {
        int quantity = Integer.parseInt(map.get("quantity"));
        String cache = map.get("cache_quantity");
        String cacheQuantity = (cache==null || map.get("cache_quantity").equals("0"))?"0":map.get("cache_quantity");
        int cacheQuantityNum = Integer.parseInt(cacheQuantity);
        if (cacheQuantityNum+1>quantity)
        {
            new InfoDialog.Builder(getSupportFragmentManager())
                    .setType("info")
                    .setTitle("超過選擇數量")
                    .setMessage("該份餐點最多只能選擇"+quantity+"份，您目前已經超過可選擇數量")
                    .show();
        }
        else
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(getApplicationContext(),OrderPackageDetail.class);
            bundle.putSerializable("info_data",map);
            bundle.putSerializable("main_meal_data",mealMap);
            intent.putExtras(bundle);
            // The result is handled under the key "package_item"; a result with no data (for
            // example a cancel) adds nothing, but the favorite icon is refreshed either way.
            getActivityResultRegistry().register("package_item", new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    HashMap<String, String> packageMap = (HashMap<String, String>) extras.getSerializable("package_data");
                    SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = (SimpleOrderPackageMainAdapter) recyPackage.getAdapter();
                    simpleOrderPackageMainAdapter.addSelPackageMap(pos,packageMap);
                    calSubTotal();
                }
                setFavoriteStatus();
            }).launch(intent);
        }
    }
    /**
     * Opens the edit screen for an already chosen entry, sending that entry, its row info and the
     * whole meal map; the returned package_data is applied at the same row position as a new pick
     * and the total is recomputed.
     */
    private void editSelPackageItem(int pos,HashMap<String, String> packageMap,HashMap<String,String> info){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(getApplicationContext(),OrderPackageDetailExtra.class);
        bundle.putSerializable("package_info_data",packageMap);
        bundle.putSerializable("info_data",info);
        bundle.putSerializable("main_meal_data",mealMap);
        intent.putExtras(bundle);
        getActivityResultRegistry().register("edit_package_item", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
                setFavoriteStatus();
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    HashMap<String,String> packageMap = (HashMap<String, String>) extras.getSerializable("package_data");
                    SimpleOrderPackageMainAdapter simpleOrderPackageMainAdapter = (SimpleOrderPackageMainAdapter) recyPackage.getAdapter();
                    simpleOrderPackageMainAdapter.addSelPackageMap(pos,packageMap);
                    calSubTotal();
                }
            }
        }).launch(intent);
    }

    /**
     * Stamps the entry's index into the row map as data_pos before opening the edit screen, so the
     * row info passed on names which selection is being edited.
     */
    @Override
    public void selPackageItemListener(int pos,int dataPos,HashMap<String, String> data,HashMap<String,String> packageData) {
        packageData.put("data_pos",""+dataPos);
        editSelPackageItem(pos,data,packageData);
    }

    /**
     * A deletion inside the package adapter changes the cached subtotals, so the total is
     * recomputed.
     */
    @Override
    public void selPackageItemDel() {
        calSubTotal();
    }

    /**
     * Builds an authorized GET request for the chosen data type. pickup_time is the part of
     * orderTime after the first space, so orderTime must contain a space. The package request also
     * sends the current store id.
     */
    private void getData(String apiTypes) {
        HttpDataClient.ClintType method = null;
        String url = "";
        HashMap<String, String> body = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        String mealId = mealMap.get("id");
        switch (apiTypes) {
            case DATA_PRODUCT_EXTRA:
                method = HttpDataClient.ClintType.GET;
                params.put("product_id",mealId);
                params.put("pickup_time", getCacheValue().orderCacheDto.orderTime.split(" ")[1]);
                url = new HttpDataClient().createGetParamURL(GlobalValue.getTaste, params);
                break;
            case DATA_GET_PACKAGE:
                method = HttpDataClient.ClintType.GET;
                params.put("store_id", getCacheValue().orderCacheDto.storeMap.get("id"));
                params.put("product_id", mealId);
                params.put("pickup_time", getCacheValue().orderCacheDto.orderTime.split(" ")[1]);
                url = new HttpDataClient().createGetParamURL(GlobalValue.getPackage, params);
                break;
        }
        try {
            RequestBody requestBody = null;
            // Nothing fills body for these two requests, so the request goes out with no body.
            if (body.keySet().size() !=0){
                // convert body map to a JSON request body
                String jsonStr = new JsonToData().setMapToJson(body);
                requestBody = new HttpDataClient().createJsonRequestBody(jsonStr);
            }
            Request clientRequest = new HttpDataClient().setRequestBuilder(method, requestBody, url);
            if (headers.keySet().size()!=0){// add header key and value
                clientRequest = new HttpDataClient().addRequestMultiExtraHeader(clientRequest, headers);
            }
            // The request tag is apiTypes, which onResponse uses to route the reply.
            new HttpDataClient.Builder().setRequest(clientRequest).setOnClientListener(this).setTag(apiTypes).start();//start request

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply as a JSON object and passes its "tastes" or "packs" array text on to the
     * matching list builder.
     */
    @Override
    public void onResponse(Response response, String tag, String responseDataStr) {
        HashMap<String, String> data = new JsonToData().jsonObjectToData(responseDataStr);
        switch (tag) {
            case DATA_PRODUCT_EXTRA:
                setMealExtra(data.get("tastes"));
                break;
            case DATA_GET_PACKAGE:
                setPackage(data.get("packs"));
                break;
                    }
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    /**
     * Nothing happens on failure, so the list stays without an adapter; for a package item
     * checkCanAddCart then returns false.
     */
    @Override
    public void onFailure(String message) {

    }
}
