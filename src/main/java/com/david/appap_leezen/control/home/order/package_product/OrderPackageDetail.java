/*
 * Shows one package (set meal) product and lets the user open a child item of it. The screen reads
 * two maps from the launching intent: "info_data" fills the title, image and price and supplies
 * the "items" JSON for the package list, and "main_meal_data" supplies the id used for favorites.
 * Tapping a child row in the list opens OrderPackageDetailExtra with the package map, the child's
 * product map and the main meal map. If that page returns data, this activity passes the data on
 * as its own RESULT_OK and closes. The favorite icon reads and writes FavoriteStoreHelper using
 * the main meal id. getData builds authorized GET requests whose responses come back to onResponse
 * by tag.
 */
package com.david.appap_leezen.control.home.order.package_product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderPackageMainSelectAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderPackageDetail extends ACappActivity implements View.OnClickListener, OnClientListener
        ,SimpleOrderPackageMainSelectAdapter.OnPackageChildClickListener{
    /**
     * Points to the live instance from onCreate until onDestroy, so other code can reach this
     * screen while it exists.
     */
    public static OrderPackageDetail orderPackageDetail;

    /**Views*/
    private View view;
    private EditText edRemark;
    private ImageView imMealPic, imFavorite;
    private TextView txtContent, txtQuantity, txtSubtotalPrice, txtMealPrice, txtMealTitle;
    private LinearLayout viewSubtotal, viewPackage;
    private RecyclerView recyExtra, recyPackage;

    /**Data*/
    private final String TAG_BTN_BACK = "back", TAG_BTN_ADD_CART = "add_cart", TAG_BTN_FAVORITE = "btn_favorite";
    private final String TAG_BTN_ADD_QUANTITY = "btn_add_quantity", TAG_BTN_LESS_QUANTITY = "btn_less";

    /**Request tags*/
    private final String DATA_PRODUCT_EXTRA = "get_product_extra", DATA_GET_PACKAGE = "get_product_package";

    private HashMap<String,String> mealMap;

    /**Result of the extra selection page, registered before the activity starts*/
    private final ActivityResultLauncher<Intent> extraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Non-null data means the extra page returned a selection, which is passed on
                    // unchanged so the caller of this screen receives it.
                    if(result.getData() != null){
                        setResult(RESULT_OK, result.getData());
                        finish();
                    }

                    // Runs on every return, with or without data, so the icon is re-read from the
                    // stored favorite state.
                    setFavoriteStatus();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderPackageDetail = this;
        setContentView(R.layout.activity_order_package_detail);

        // init must run first, because setInfo writes into the views that init looks up.
        init();
        setInfo();
    }

    @Override
    protected void onDestroy() {
        if (orderPackageDetail == this)
            orderPackageDetail = null;
        super.onDestroy();
    }

    private void init() {
        view = findViewById(R.id.view_menu_package_detail);
        int bar = R.id.view_order_set_meal_bar;
        setActionBarItem(view, bar);
        setTitle("商品資訊");
        viewSubtotal = view.findViewById(R.id.view_order_set_meal_subtotal);

        ImageView butBack = getButBack();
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

        // The subtotal block and the extras list start hidden, so only the package list is shown.
        viewSubtotal.setVisibility(View.GONE);

        recyExtra.setVisibility(View.GONE);

        // The package RecyclerView needs a layout manager before setInfo attaches its adapter, or
        // it shows nothing.
        recyPackage.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL, false));

        // onClick reads view.getTag(), so each view given this activity as click listener gets a
        // tag here.
        butBack.setTag(TAG_BTN_BACK);

        imFavorite.setTag(TAG_BTN_FAVORITE);

        /**Button Listener*/
        imFavorite.setOnClickListener(this);

        butBack.setOnClickListener(this);
    }

    /**
     * Returns the map stored under "info_data" through an unchecked cast. If the intent has no
     * extras, it returns an empty map so the caller still gets a map.
     */
    private HashMap<String, String> getInfoMap(){
        /**Get input Hashmap*/
        Bundle bundle = getIntent().getExtras();

        if(bundle != null && bundle.keySet().size() > 0){
            return (HashMap<String, String>)
                    getIntent().getExtras().getSerializable("info_data");
        }else {
            // finish only schedules closing, so the caller keeps running with the empty map.
            finish();
            return new HashMap<>();
        }
    }

    /**
     * Reads "main_meal_data" afresh from the intent on each call, with no caching. The map gives
     * the favorite id and is forwarded to the next page.
     */
    private HashMap<String, String> getMainMealMap(){
        /**Get input Hashmap*/
        Bundle bundle = getIntent().getExtras();

        if(bundle != null && bundle.keySet().size() > 0){
            return (HashMap<String, String>)
                    getIntent().getExtras().getSerializable("main_meal_data");
        }else {
            finish();
            return new HashMap<>();
        }
    }

    /**
     * Shows the yellow icon when the main meal id is stored as a favorite and the black icon
     * otherwise.
     */
    private void setFavoriteStatus(){
        Drawable drawable = FavoriteStoreHelper.checkKProductIsFavorite(
                getApplicationContext(), getMainMealMap().get("id")) ?
                getDrawable(R.drawable.ic_favorite_yellow) :
                getDrawable(R.drawable.ic_favorite_black);

        imFavorite.setImageDrawable(drawable);
    }

    private void setInfo(){
        HashMap<String, String> mealMap = getInfoMap();

        String image_url = mealMap.get("image_url"),
                price = mealMap.get("price"),
                packPriceType = mealMap.get("pack_price_type");
        txtMealTitle.setText(mealMap.get("title"));
        txtContent.setText("");

        // The image is loaded only for a non-empty URL. Picasso fills imMealPic when the load
        // finishes.
        if(!image_url.equals("")){
            Picasso.get().load(Uri.parse(image_url)).into(imMealPic);
        }

        // The price text is only checked, not reformatted. "120" is shown as "$ 120", while a
        // value such as "abc" fails to parse and is shown as "$ 0".
        try {
            Double.parseDouble(price);
        }catch (NumberFormatException e){
            price = "0";
        }

        txtMealPrice.setText("$ " + price);
        // "items" holds the JSON array of package entries that becomes the rows of the list.
        setPackageDetail(mealMap, mealMap.get("items"));

        setFavoriteStatus();
    }

    /**
     * Turns the JSON array into one map per row. The adapter gets the whole meal map and this
     * activity as the child-click listener, so child taps arrive in childItemClick.
     */
    private void setPackageDetail(HashMap<String, String> mealMap, String packageStr){
        /**Create Adapter*/
        ArrayList<HashMap<String, String>> listmap = new JsonToData()
                .jsonArrayToArrayList(packageStr);
        SimpleOrderPackageMainSelectAdapter adapter = new SimpleOrderPackageMainSelectAdapter(
                getApplicationContext(), mealMap, listmap, getItemHeight(0.07));

        adapter.setOnPackageChildClickListener(this);
        /**Set Adapter*/
        recyPackage.setAdapter(adapter);
    }

    /**
     * Adding a favorite happens at once. Removing one only runs inside the dialog callback, so
     * nothing changes until the dialog is clicked.
     */
    private void changeFavoriteStatus(){
        if(FavoriteStoreHelper.checkKProductIsFavorite(
                getApplicationContext(), getMainMealMap().get("id"))){

            new InfoDialog.Builder(getSupportFragmentManager())
                    .setTitle("取消收藏")
                    .setMessage("確定取消收藏這個餐點嗎？")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                @Override
                public void onDialogClick(int which) {
                    // Store and icon are updated together so the icon matches what
                    // setFavoriteStatus would later read.
                    FavoriteStoreHelper.favoriteProduct(
                            FavoriteStoreHelper.ActionType.REMOVE, getApplicationContext(), getMainMealMap().get("id")
                    );
                    imFavorite.setImageDrawable(getDrawable(R.drawable.ic_favorite_black));
                }
            }).show();

        }else {
            FavoriteStoreHelper.favoriteProduct(
                    FavoriteStoreHelper.ActionType.ADD, getApplicationContext(), getMainMealMap().get("id")
            );
            imFavorite.setImageDrawable(getDrawable(R.drawable.ic_favorite_yellow));
        }
    }

    /**
     * Dispatches on the view id rather than the tag. Back sets RESULT_CANCELED and hides the
     * keyboard before closing.
     */
    @Override
    public void onClick(View view) {
        String selectTag = view.getTag().toString();
        int quantity = Integer.parseInt(txtQuantity.getText().toString());

        switch (view.getId()){
            case R.id.im_action_bar_pre:
                setResult(RESULT_CANCELED);
                closeKeyboard(view);
                finish();
                break;

            case R.id.im_order_set_meal_favorite:
                changeFavoriteStatus();
                break;
        }
    }

    /**
     * Puts all three maps in one bundle and starts the page through extraLauncher, so its result
     * comes back to that launcher's callback.
     */
    private void nextPage(HashMap<String, String> packageInfoMap,
                          HashMap<String, String> productInfo){
        /**Next Activity*/
        Intent intent = new Intent();

        /**Bundle value*/
        Bundle bundle = new Bundle();

        /**setClass*/
        intent.setClass(getApplicationContext(), OrderPackageDetailExtra.class);

        /**put serializable*/
        bundle.putSerializable("package_info_data", packageInfoMap);
        bundle.putSerializable("info_data", productInfo);
        // The main meal map is passed along so the next page receives the same main meal id.
        bundle.putSerializable("main_meal_data", getMainMealMap());

        /**set Bundle*/
        intent.putExtras(bundle);

        /**Start activity*/
        extraLauncher.launch(intent);
    }

    /**
     * Called by the adapter when a child row is tapped, with that row's package map and product
     * map.
     */
    @Override
    public void childItemClick(HashMap<String, String> packageMap, HashMap<String, String> productMap) {
        nextPage(packageMap, productMap);
    }

    /**
     * Builds a GET request with query parameters for the given tag, adds the bearer token header
     * and starts it with the tag attached.
     */
    private void getData(String tag){
        HashMap<String, String> packMap = new HashMap<>();
        HashMap<String, String> extraHttpHeaderMap = new HashMap<>();
        HashMap<String, String> paramMap = new HashMap<>();

        extraHttpHeaderMap.put(
                "Authorization", "Bearer " + getCacheValue().getAuthKey());

        /**get data*/
        String mealID = mealMap.get("id");

        /**Request data*/
        Request request = null;
        HttpDataClient.ClintType clintType = null;
        String URL = "";
        RequestBody body = null;

        switch (tag){
            case DATA_PRODUCT_EXTRA:
                clintType = HttpDataClient.ClintType.GET;

                // pickup_time is the second space-separated part of orderTime, for example the
                // time part of a value holding a date and a time separated by one space.
                paramMap.put("product_id", mealID);
                paramMap.put(
                        "pickup_time",
                        getCacheValue().orderCacheDto.orderTime.split(" ")[1]);

                URL = new HttpDataClient().createGetParamURL(
                        GlobalValue.getTaste, paramMap);
                break;

            case DATA_GET_PACKAGE:
                clintType = HttpDataClient.ClintType.GET;

                // The package request is the only one that also sends the store id taken from the
                // order cache.
                paramMap.put(
                        "store_id", getCacheValue().orderCacheDto.storeMap.get("id"));
                paramMap.put("product_id", mealID);
                paramMap.put(
                        "pickup_time",
                        getCacheValue().orderCacheDto.orderTime.split(" ")[1]);

                URL = new HttpDataClient().createGetParamURL(
                        GlobalValue.getPackage, paramMap);
                break;
        }

        try {
            // packMap gets no entries for either tag, so body stays null and the GET request is
            // sent without a body.
            if(packMap.keySet().size() != 0){
                /**setData*/
                String jsonData = new JsonToData().setMapToJson(packMap);

                body = new HttpDataClient().createJsonRequestBody(jsonData);
            }

            /**Create Request*/
            request = new HttpDataClient().setRequestBuilder(clintType, body, URL);

            /**addRequestMultiExtraHeader*/
            if(extraHttpHeaderMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(
                        request, extraHttpHeaderMap);
            }

            // This activity is the listener, and the tag set here is the one onResponse receives.
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        }catch (Exception e){
            // Errors while building or starting the request are only printed, and no callback is
            // made.
            e.printStackTrace();
        }
    }

    /**
     * Parses the response text into JsonToData, then branches on the tag that getData attached.
     */
    @Override
    public void onResponse(Response response, String tag, String res) {
        JsonToData jsonToData = new JsonToData();
        jsonToData.jsonObjectToData(res);

        switch (tag){
            case DATA_PRODUCT_EXTRA:

                break;
        }
    }

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void getRequest(String tag, String request) {

    }
}
