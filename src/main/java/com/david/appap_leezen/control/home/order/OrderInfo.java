/*
 * Loads a store's settings, then its product categories, then its products one category at a time
 * into a sectioned menu list, and keeps a cart whose totals are written to the shared order cache.
 * The settings reply triggers the category request, and the category reply builds the class bar.
 * Tapping a class loads each entry of the tapped list in turn through getProducts and addMenuDto,
 * then scrolls to the tapped class. Scrolling the menu highlights the visible class and loads one
 * neighbouring class that is not yet loaded. The fields menuScroll, nowLoadPos and
 * loadSingleClassId decide which product reply is accepted and where addMenuDto files it.
 */
package com.david.appap_leezen.control.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.http.ApiServices;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.BasicSettingRes;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.product.Categories;
import com.david.appap_leezen.http.model.product.Product;
import com.david.appap_leezen.http.model.product.Products;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderFoodDetailAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderMenuAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderMenuClassificationAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 自動加訂單的 flow
 * 點選分類時 依 loadMenuList 依序載入商品分類 載完後捲動到選取的分類
 * 商品列滑動時 載入相鄰尚未載入的分類
 * */
public class OrderInfo extends ACappActivity implements
        View.OnClickListener, SimpleOrderMenuAdapter.OnItemAddListener, SimpleOrderFoodDetailAdapter.OnItemCalListener,
        OnClientListener, SimpleOrderMenuClassificationAdapter.OnMenuClassClickListener,
        SimpleOrderFoodDetailAdapter.OnOrderItemClick, SimpleOrderMenuAdapter.OnProductFavoriteListener {
    /**
     * Static handle to the most recently created instance; onCreate assigns it and nothing in this
     * class resets it.
     */
    public static OrderInfo orderInfo;
    /**
     * Request code for the product detail screen opened by editOrderInfo; an OK result carries the
     * chosen item under "meal_data", which setOrder adds to the cart.
     */
    public static final int REQUEST_CODE_ORDER = 0;
    /**
     * Request code used for both the favourites and checkout screens; an OK result rebuilds the
     * cart from the cached mealList.
     */
    public static final int REQUEST_CODE_RE_LOAD_ORDER = 1;
    /**
     * Cart detail panel, toggled by tapping the money area; it only opens while the cart has at
     * least one row.
     */
    private LinearLayout viewOrderDetail;
    /**
     * Bottom bar with quantity and subtotal, shown by orderCache only while the selected quantity
     * is non-zero.
     */
    private LinearLayout viewBuyInfo;

    private RecyclerView recyMenuClass;
    private RecyclerView recyMenu;
    private RecyclerView recyOrder;

    private TextView txtOrderNowQuantity;
    private TextView txtOrderNowSubtotal;
    private TextView txtOrderCalTime;

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_CHECKOUT = "checkout";
    private final String TAG_BTN_SHOW_DETAIL = "btn_show_detail";
    private final String TAG_BTN_FAVORITE = "btn_favorite";

    private final String DATA_PRODUCT_CLASSIFICATION = "get_product_classification";
    private final String DATA_PRODUCT = "get_product";
    private final String DATA_LOAD_SINGLE_CLASS = "get_single_product_class";
    private final String DATA_GET_ORDER_BASE_OPTION = "get_order_base_option";


    // Product
    private LoadDialog loadDialog;
    /**
     * List handed over by the last class tap; in click-chain mode its entries are requested one
     * after another in index order, and each entry must have an "id".
     */
    private ArrayList<HashMap<String, String>> loadMenuList;
    /**
     * Index into loadMenuList of the class whose products are awaited in click-chain mode;
     * menuClassClick resets it to 0 and addMenuDto advances it after each reply.
     */
    private int nowLoadPos = 0; // 要抓的類別
    /**
     * Adapter position of the last visible menu row at the last handled scroll, or the row
     * scrolled to when a click chain finishes; scrollLoadMenuData reads the section at this
     * position.
     */
    private int nowShowMenuPos;// 當前顯示的商品Pos

    /**
     * True until the first addMenuDto; on that first reply nowLoadPos still advances, but the next
     * class is not requested, so the first chain stops after one class.
     */
    private boolean isFirstVisit = true;
    /**
     * Id of the tapped class; when the click chain reaches the end of loadMenuList, the menu
     * scrolls to this class's section.
     */
    private String selectMenuClassIdStr = "";
    /**
     * Id of the class requested by the pending scroll load; while menuScroll is false, getProducts
     * accepts replies only for this id, and addMenuDto looks the class up in the class bar by it.
     */
    private String loadSingleClassId = "";


    /**
     * True means click-chain mode; false means a scroll-driven single-class load is pending, and
     * the scroll listener ignores scrolls until addMenuDto or a class tap sets it back to true.
     */
    private boolean menuScroll = true; // 商品的滑動才開始region

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        orderInfo  = OrderInfo.this;
        // Analytics logging is set up before the views, because later taps and results report
        // through aiquaLog.
        aiquaLog.init(OrderInfo.this);
        init();
        // Starts the asynchronous chain: settings, then categories; the class bar stays empty
        // until both replies arrive.
        getBasicSettings();
        //GetDate
        new GetDate().getNowTime("yyyy-MM-dd HH:mm");
        // The order cache must already hold storeMap, takeMealType and orderTime, because they are
        // dereferenced here and in every product request.
        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();

        this.setTitle(orderCacheDto.storeMap.get("name"));
        // "DEFAULT" meal type hides the pick-up time label; INVISIBLE keeps its layout space, and
        // the text below is still filled in.
        if (orderCacheDto.takeMealType.equals("DEFAULT")){
            this.txtOrderCalTime.setVisibility(View.INVISIBLE);
        }

        this.txtOrderCalTime.setText("取餐時間：" + getCacheValue().orderCacheDto.orderTime);
    }

    /* Layout */
    private void init(){
        setActionBarItem(R.id.view_order_info_bar);
        ImageView imOrderInfoFavorite;

        ImageView butBack = getButBack();

        getDbHelper();
        RecyclerView.LayoutManager layoutManager;
        RecyclerView.LayoutManager layoutManagerMenu;
        RecyclerView.LayoutManager layoutManagerOrder;
        NestedScrollView viewOrderInfoOrderDetail;
        Button btnOrderCheckout;
        LinearLayout.LayoutParams params;
        // Three lists: the class bar scrolls horizontally, while the product menu and the cart
        // scroll vertically.
        recyMenuClass = findViewById(R.id.recy_order_info_menu_classification);
        recyMenu = findViewById(R.id.recy_order_info_menu);
        recyOrder = findViewById(R.id.recy_order_info_order);
        viewOrderDetail = findViewById(R.id.view_order_info_detail);
        viewBuyInfo = findViewById(R.id.view_order_info_buy_info);

        txtOrderNowQuantity = findViewById(R.id.txt_order_info_order_quantity);
        txtOrderNowSubtotal = findViewById(R.id.txt_order_info_order_subtotal);
        txtOrderCalTime = findViewById(R.id.txt_order_info_time);

        imOrderInfoFavorite = findViewById(R.id.im_order_info_favorite);

        LinearLayout viewOrderInfoMoney;
        viewOrderInfoMoney = findViewById(R.id.view_order_info_money);

        viewOrderInfoOrderDetail = findViewById(R.id.view_order_info_order_detail);
        btnOrderCheckout = findViewById(R.id.btn_order_info_checkout);

        // 設定 訂單 高度
        params = (LinearLayout.LayoutParams) viewOrderInfoOrderDetail.getLayoutParams();
        // Cart panel height comes from getItemHeight with factor 0.26; the same helper sizes menu
        // rows (0.25), class chips (0.03) and cart rows (0.07).
        params.height = getItemHeight(0.26);
        viewOrderInfoOrderDetail.setLayoutParams(params);

        layoutManagerOrder = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManagerMenu = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyOrder.setLayoutManager(layoutManagerOrder);
        recyMenuClass.setLayoutManager(layoutManager);

        recyMenu.setLayoutManager(layoutManagerMenu);


        // onClick dispatches on view id but calls getTag().toString() first, so each view given
        // this listener must carry a non-null tag.
        imOrderInfoFavorite.setTag(TAG_BTN_FAVORITE);
        butBack.setTag(TAG_BTN_BACK);
        btnOrderCheckout.setTag(TAG_BTN_CHECKOUT);
        viewOrderInfoMoney.setTag(TAG_BTN_SHOW_DETAIL);


        btnOrderCheckout.setOnClickListener(this);
        butBack.setOnClickListener(this);
        viewOrderInfoMoney.setOnClickListener(this);
        imOrderInfoFavorite.setOnClickListener(this);

        // This listener drives the loading of neighbouring classes as the user scrolls the menu.
        recyMenu.addOnScrollListener(new OnMenuScrollListener());
    }

    /**
     * Keeps the class bar in step with the visible menu section, and asks scrollLoadMenuData to
     * load the next class in the scroll direction.
     */
    private class OnMenuScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // While a single-class load is pending, menuScroll is false and scroll events are
            // ignored, so only one scroll-driven request runs at a time.
            if (menuScroll){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                boolean isToUp = false;
                // The last visible row stands for the section currently on screen.
                int now = linearLayoutManager.findLastVisibleItemPosition();

                // Only a negative dy counts as upward; dy of 0 is handled as downward.
                if(dy <= 0) {
                    if (dy < 0) {
                        isToUp = true;
                    }
                }

                // A change of the last visible row triggers a load. When the row is unchanged but
                // the list sits at its top or bottom edge, loading is retried so that a class just
                // beyond the edge still gets fetched.
                if (now != nowShowMenuPos){
                    nowShowMenuPos = now;
                    scrollLoadMenuData(isToUp);
                }else if(now == nowShowMenuPos){
                    // 已到頂端或底端時 再次抓商品、載入
                    if (!recyMenu.canScrollVertically(1) || !recyMenu.canScrollVertically(-1)) {
                        scrollLoadMenuData(isToUp);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }
    }

    // Todo 設定商品至Adapter
    /* ----應抓取當前MenuClass----*/
    public void addMenuDto(String jsonArray){
        // Parses the product JSON array into maps, wraps them with the class id and name in one
        // OrderFoodDto section, inserts or replaces that section, then continues the click chain
        // or ends the load.
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> menuDtoMap;
        int insertPos = 0;

        ArrayList<HashMap<String, String>> dataList = jsonToData.jsonArrayToArrayList(jsonArray);

        // 有商品的分類
        SimpleOrderMenuAdapter simpleOrderMenuAdapter = (SimpleOrderMenuAdapter) recyMenu.getAdapter();
        // 選取產生的商品列
        if (simpleOrderMenuAdapter == null) {
            ArrayList<SimpleOrderMenuAdapter.OrderFoodDto> simpleOrderMenuAdapterlist = new ArrayList<>();

            // The menu adapter is created lazily on the first product reply, with rows sized at
            // 0.25 and listeners for add and favourite actions.
            simpleOrderMenuAdapter = new SimpleOrderMenuAdapter(OrderInfo.this, simpleOrderMenuAdapterlist, getItemHeight(0.25));
            simpleOrderMenuAdapter.setOnItemAddListener(this);
            simpleOrderMenuAdapter.setOnProductFavoriteListener(this);
            recyMenu.setAdapter(simpleOrderMenuAdapter);
        }

        // In click-chain mode the class is loadMenuList[nowLoadPos]; in scroll mode it is found in
        // the class bar by loadSingleClassId.
        if (menuScroll) { // 點menuClass
            // 商品分類Item
            menuDtoMap = loadMenuList.get(nowLoadPos);
        }else {
            int pos = new ArrayListFunction().searchArray(((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getmData(), "id", loadSingleClassId);
            menuDtoMap = ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getmData().get(pos);
        }

        // One section per class: classKey and className come from the class map, and menuList
        // holds its products.
        SimpleOrderMenuAdapter.OrderFoodDto orderFoodDto = new SimpleOrderMenuAdapter.OrderFoodDto();
        orderFoodDto.classKey = menuDtoMap.get("id");
        orderFoodDto.className = menuDtoMap.get("name");
        orderFoodDto.menuList = dataList;


        // A class not yet in the menu goes in right after the nearest earlier class that is
        // already loaded, or right before the nearest later one. The search looks backwards in
        // class-bar order first and forwards only if nothing is found before it. Example: the bar
        // order is A,B,C,D, A sits at menu row 0 and D is loaded. Loading C walks C, B, then A, and
        // inserts at row 1.
        if (!simpleOrderMenuAdapter.checkItemPosExit(menuDtoMap.get("id"))) {
            // 有商品的分類
            ArrayList<HashMap<String, String>> list = ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getmData();
            // 抓取選擇Pos
            int pos = new ArrayListFunction().searchArray(list, "id", menuDtoMap.get("id"));
            // 抓到選取的上一個
            int prePos = pos - 1;

            // 已產生商品的分類Pos
            int formantClassMenuPos = 0;
            // Set once either search finds an already loaded class; if it stays false, the section
            // is appended at the end.
            boolean getDataPos = false;

            // The search starts at the class itself, which the outer check already found missing,
            // so the first possible match is at pos - 1 or earlier.
            int checkMapPos = pos;
            // When the class is first in the bar (pos 0), no search runs and insertPos stays 0, so
            // the section goes to the top.
            if (prePos >= 0){
                // 找最近往前的分類 priority : pre
                while (true){
                    if (checkMapPos < 0){
                        break;
                    }else {
                        String classId = list.get(checkMapPos).get("id");
                        if (simpleOrderMenuAdapter.checkItemPosExit(classId)) {
                            formantClassMenuPos = simpleOrderMenuAdapter.searchMenuPos(classId);
                            getDataPos = true;
                            break;
                        }
                    }

                    checkMapPos--;
                }
                // A class found by the forward search gives insertPos its own row, so the new
                // class goes before that later class.
                if (!getDataPos) {
                    checkMapPos = pos;
                    while (true) {
                        if (checkMapPos >= list.size()) {
                            break;
                        } else {
                            String classId = list.get(checkMapPos).get("id");
                            if (simpleOrderMenuAdapter.checkItemPosExit(classId)) {
                                // Subtracting 1 here is undone by the +1 below. Example: the later
                                // class sits at row 2, formantClassMenuPos becomes 1, insertPos
                                // becomes 2, and the later class moves down to row 3.
                                formantClassMenuPos = simpleOrderMenuAdapter.searchMenuPos(classId) - 1;
                                getDataPos = true;
                                break;
                            }
                        }
                        checkMapPos++;
                    }
                }

                if (getDataPos){
                    insertPos = formantClassMenuPos+1;
                }else {
                    // No loaded class exists on either side, so the section is appended after
                    // every current row.
                    insertPos = simpleOrderMenuAdapter.getItemCount();
                }
            }

            // The positional addMap inserts a new section; the two-argument form below is used
            // when this class already has one.
            simpleOrderMenuAdapter.addMap(insertPos, menuDtoMap.get("id"), orderFoodDto);
        }else {
            simpleOrderMenuAdapter.addMap(menuDtoMap.get("id"), orderFoodDto);
        }

        // Click-chain continuation. Example with a tapped list of 3 and isFirstVisit false: the
        // reply for index 0 requests index 1, the reply for 1 requests 2, and at 2 (2 + 1 is not
        // less than 3) the chain ends and scrolls.
        if (menuScroll){
            if (nowLoadPos + 1 < loadMenuList.size()) { // 在加一次
                nowLoadPos += 1;
                if (!isFirstVisit) {
                    getProducts(loadMenuList.get(nowLoadPos).get("id"));
                }
            }else {
                // Recording the target row in nowShowMenuPos keeps the scroll listener from
                // treating this programmatic jump as a new position.
                int menuPos = simpleOrderMenuAdapter.searchMenuPos(selectMenuClassIdStr);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyMenu.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(menuPos, 0);
                nowShowMenuPos = menuPos;
                if (loadDialog != null) {
                    // Any exception from dismissing the dialog here is caught and ignored.
                    try {
                        loadDialog.dismissAllowingStateLoss();
                    }catch (Exception e){

                    }
                }
            }
        }else {
            // End of a scroll-driven load: scroll handling resumes once menuScroll is set back to
            // true.
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            menuScroll = true;
        }
        // Cleared after the first reply, so later chains request every class in the list.
        isFirstVisit = false;
    } // End addMenuDto

    private void setMenuClass(String jsonArray){
        // Each call builds a new class adapter from the parsed list and replaces the old one, with
        // chips sized at 0.03.
        ArrayList<HashMap<String, String>> menuClassList = new JsonToData().jsonArrayToArrayList(jsonArray);
        SimpleOrderMenuClassificationAdapter simpleOrderMenuClassificationAdapter = new SimpleOrderMenuClassificationAdapter(getApplicationContext(), menuClassList, getItemHeight(0.03));
        recyMenuClass.setAdapter(simpleOrderMenuClassificationAdapter);

        simpleOrderMenuClassificationAdapter.setOnMenuClassClickListener(this);
    }

    private void setOrder(HashMap<String, String> dataMap){
        SimpleOrderFoodDetailAdapter simpleOrderFoodDetailAdapter;
        simpleOrderFoodDetailAdapter = (SimpleOrderFoodDetailAdapter) recyOrder.getAdapter();
        // The cart adapter is created lazily on the first item added, with rows sized at 0.07.
        if (simpleOrderFoodDetailAdapter == null) {
            ArrayList<HashMap<String, String>> orderList = new ArrayList<>();
            simpleOrderFoodDetailAdapter = new SimpleOrderFoodDetailAdapter(OrderInfo.this, orderList, getItemHeight(0.07));
            simpleOrderFoodDetailAdapter.setOnItemCalListener(this);
            simpleOrderFoodDetailAdapter.setOnOrderItemClick(this);
            recyOrder.setAdapter(simpleOrderFoodDetailAdapter);
        }
        // A getDataPos of -1 means the item is not yet in the cart, so "product_added_to_cart" is
        // logged only for new items and not when an existing row is changed.
        if (simpleOrderFoodDetailAdapter.getDataPos(dataMap) == -1){
            // ToDo Qg
            AiquaHelper.QgProduct(aiquaLog, dataMap, ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getSelectMap(), "product_added_to_cart");
        }
        simpleOrderFoodDetailAdapter.addMenuMap(dataMap);

        // The cache's mealList is refreshed after every add so that other screens read the current
        // cart.
        getCacheValue().getOrderCacheDto().mealList = ((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getmData();
    }

    private void backCheck(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            backCheck();
        }
        // super.onKeyDown still runs after backCheck, so the platform's own back handling also
        // applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The tag is read before the switch, so a view without a tag fails here.
        String tag = view.getTag().toString();
        int toActivity = 0;

        Class<?> clz = null;

        switch (view.getId()){
            case R.id.im_action_bar_pre:
                backCheck();
                break;
            case R.id.view_order_info_money:
                if (viewOrderDetail.getVisibility() == View.VISIBLE){
                    viewOrderDetail.setVisibility(View.GONE);
                }else {
                    // The detail panel opens only when the cart has rows; closing it works at any
                    // time.
                    if (((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getItemCount() != 0) {
                        viewOrderDetail.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.im_order_info_favorite:
                clz =  MenuFavorite.class;
                toActivity = 1;
                break;

            case R.id.btn_order_info_checkout:
                // ArrayList.clone makes a shallow copy: CheckOrder gets its own list object, but
                // the item maps are shared with the cart.
                getCacheValue().getOrderCacheDto().mealList = (ArrayList<HashMap<String, String>>) ((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getmData().clone();
                clz = CheckOrder.class;
                toActivity = 1;
                break;
        }

        // toActivity is never -1 in the shown cases, so both favourites and checkout open with
        // REQUEST_CODE_RE_LOAD_ORDER.
        if (clz != null){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), clz);

            if (toActivity == -1) {
                startActivity(intent);
            }else {
                startActivityForResult(intent,REQUEST_CODE_RE_LOAD_ORDER);
            }
        }
    }

    private void editOrderInfo(HashMap<String, String> map){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The product map travels as a Serializable under "meal_data"; an OK result returns the
        // edited item under the same key to onActivityResult.
        intent.setClass(getApplicationContext(), OrderSetMeal.class);

        bundle.putSerializable("meal_data", map);
        intent.putExtras(bundle);

        // The view event is tagged with the class currently highlighted in the class bar.
        AiquaHelper.QgProduct(aiquaLog, map, ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getSelectMap(), "product_viewed");

        startActivityForResult(intent,REQUEST_CODE_ORDER);
    }

    @Override
    public void favoriteChange(FavoriteStoreHelper.ActionType type, HashMap<String, String> product) {
        // Only additions to the wishlist are logged; removals are not reported.
        if (type == FavoriteStoreHelper.ActionType.ADD){
            AiquaHelper.QgProduct(aiquaLog, product, ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getSelectMap(), "product_added_to_wishlist");
        }
    }

    @Override
    public void menuItemClick(HashMap<String, String> clickMap) {
        // Tapping a menu product opens the same detail screen as tapping a cart row.
        editOrderInfo(clickMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results change the cart; refreshMenuView below runs whatever the result
        // is.
        if (resultCode == RESULT_OK){
            Bundle bundle = null;

            if (data != null) {
                bundle = data.getExtras();
            }

            switch (requestCode){
                case REQUEST_CODE_ORDER:
                    // The detail screen's item goes through setOrder, which adds it as a new row
                    // or updates an existing one.
                    setOrder((HashMap<String, String>) bundle.getSerializable("meal_data"));
                    break;
                case REQUEST_CODE_RE_LOAD_ORDER:
                    SimpleOrderFoodDetailAdapter simpleOrderFoodDetailAdapter = (SimpleOrderFoodDetailAdapter) recyOrder.getAdapter();
                    OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();

                    // No cart adapter means nothing was ever added on this screen, so the bar is
                    // hidden and any cached meals are cleared.
                    if (simpleOrderFoodDetailAdapter == null) {
                        viewBuyInfo.setVisibility(View.GONE);
                        if (orderCacheDto.mealList != null) {
                            orderCacheDto.mealList.clear();
                        }
                    }else {
                        // The cart is rebuilt from the cached mealList, which the returning screen
                        // may have changed, and totals are recalculated before the cache is
                        // pointed back at the adapter's data.
                        simpleOrderFoodDetailAdapter.reSetOrder(getCacheValue().getOrderCacheDto().mealList);
                        if (simpleOrderFoodDetailAdapter.getmData().size() == 0){
                            viewBuyInfo.setVisibility(View.GONE);
                        }
                        simpleOrderFoodDetailAdapter.calOrderItem();
                        orderCacheDto.mealList = ((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getmData();
                    }
                    break;
            }
        }
        // Redraws every menu row so their state matches the cart and favourites after any return.
        refreshMenuView();
    }

    private void refreshMenuView(){
        SimpleOrderMenuAdapter simpleOrderMenuAdapter = (SimpleOrderMenuAdapter) recyMenu.getAdapter();

        if (simpleOrderMenuAdapter != null) {
            // Skipped when no product reply has arrived yet, because the menu adapter does not
            // exist until then.
            simpleOrderMenuAdapter.notifyDataSetChanged();
        }
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Bottom is reached when visible extent plus offset covers the full range. Example: range
        // 1000, extent 400, offset 600 gives 1000 >= 1000, which is true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    public void orderCache(int quantity, Double price) {

        if (quantity != 0) {
            viewBuyInfo.setVisibility(View.VISIBLE);
        }else {
            viewBuyInfo.setVisibility(View.GONE);
        }

        // ",###.#" groups by thousands and keeps at most one decimal: 1234.5 shows as "1,234.5"
        // and 1200.0 as "1,200".
        DecimalFormat df = new DecimalFormat(",###.#");

        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
        orderCacheDto.mealList = ((SimpleOrderFoodDetailAdapter) recyOrder.getAdapter()).getmData();
        orderCacheDto.orderDiscountPrice = 0.0;
        orderCacheDto.itemsSubtotalPrice = price;
        orderCacheDto.orderSubtotalPrice = price;
        txtOrderNowQuantity.setText("已選 " + quantity + " 份");
        txtOrderNowSubtotal.setText("$ " + df.format(price));
    }

    private void scrollLoadMenuData(boolean isToUp){
        try {
            // Every step runs inside the try block; an index past either end of the class bar
            // makes get throw, the exception is printed, and nothing is loaded.
            ArrayList<HashMap<String, String>> classDtoList = ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getmData();
            SimpleOrderMenuAdapter.OrderFoodDto menuDto = ((SimpleOrderMenuAdapter) recyMenu.getAdapter()).getmData().get(nowShowMenuPos);
            int menuClassPos = ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).searchDataPos(menuDto.classKey);
            int selectNowMenuClassPos = ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getSelPos();
            int loadClassPos, callableClassPos;
            // loadClassPos counts from the highlighted chip and callableClassPos from the visible
            // section's class; which one is used is decided below.
            if (isToUp) { // 往上滑
                loadClassPos = selectNowMenuClassPos - 1;
                callableClassPos = menuClassPos - 1;
            } else { // 往下滑
                loadClassPos = selectNowMenuClassPos + 1;
                callableClassPos = menuClassPos + 1;
            }

            // 相鄰分類不是目前顯示的分類時 改用相鄰分類
            if (!((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).getmData().get(loadClassPos).get("id").equals(menuDto.classKey)){
                callableClassPos = loadClassPos;
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyMenuClass.getLayoutManager();
            // The class bar is brought to the visible section's class and highlighted before any
            // load is decided.
            linearLayoutManager.scrollToPositionWithOffset(menuClassPos, 0);
            ((SimpleOrderMenuClassificationAdapter) recyMenuClass.getAdapter()).setClassSelect(menuClassPos);

            // The bounds check skips loading past the last class or above the first (-1).
            if (callableClassPos < classDtoList.size() && callableClassPos != -1) {
                HashMap<String, String> dtoMap = classDtoList.get(callableClassPos);
                SimpleOrderMenuAdapter simpleOrderMenuAdapter = (SimpleOrderMenuAdapter) recyMenu.getAdapter();

                String classKey = dtoMap.get("id");
                // Only unloaded classes are fetched; setting menuScroll to false pauses the scroll
                // listener until the reply is handled in addMenuDto.
                if (!simpleOrderMenuAdapter.checkItemPosExit(classKey)) {
                    loadSingleClassId = classKey;
                    menuScroll = false;
                    getProducts(classKey);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void menuClassClick(int position, HashMap<String, String> classDto, ArrayList<HashMap<String, String>> list) {
        // todo Qg
        AiquaHelper.QgProductClassification(aiquaLog, classDto);

        if (list.size() != 0) {
            loadMenuList = list;

            // Restarting at index 0 means every class in the supplied list is requested again from
            // its first entry.
            nowLoadPos = 0;

            // The progress dialog is shown only while the activity context is valid; the code that
            // dismisses it checks for null.
            if (!isInvalidContext()){
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
            }
            selectMenuClassIdStr = classDto.get("id");
            // This puts the activity back into click-chain mode even if a scroll-driven load is
            // still pending; getProducts then drops that load's reply.
            menuScroll = true;
            getProducts(loadMenuList.get(nowLoadPos).get("id"));
        }
    }

    @Override
    public void orderItemClick(HashMap<String, String> dtoMap) {
        // Tapping a cart row reopens the detail screen, and its result comes back through
        // setOrder.
        editOrderInfo(dtoMap);
    }

    private void getBasicSettings(){
        // Settings request: on success the body is turned into JSON with Gson, flattened into a
        // string map, and a copy is stored as storeBaseOption before categories are requested. A
        // non-success or empty reply ends the chain without loading categories.
        ApiServices apiServices = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL);

        apiServices.getBasicSettings("Bearer " + getCacheValue().getAuthKey(), getCacheValue().getOrderCacheDto().storeMap.get("id")).enqueue(new Callback<BasicSettingRes>() {
            @Override
            public void onResponse(Call<BasicSettingRes> call, Response<BasicSettingRes> response) {

                if (loadDialog != null){
                    loadDialog.dismissAllowingStateLoss();
                }

                if (!response.isSuccessful()) {
                    return;
                }

                if (response.body() == null) {
                    return;
                }

                JsonToData jsonToData = new JsonToData();

                String json = new Gson().toJson(response.body());
                HashMap<String, String> baseOptionMap = jsonToData.jsonObjectToData(json);

                getCacheValue().storeBaseOption = (HashMap<String, String>) baseOptionMap.clone();
                getProductCategory();
            }

            @Override
            public void onFailure(Call<BasicSettingRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    private void getProductCategory(){
        ApiServices apiServices = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL);
        OrderCacheDto orderCacheDto = getCacheValue().getOrderCacheDto();
        // The meal type picks the category type: "DEFAULT" asks for SHOPPING categories and
        // anything else for RESTAURANT, matching the hidden time label in onCreate.
        String type = (orderCacheDto.takeMealType.equals("DEFAULT")) ? "SHOPPING" : "RESTAURANT";

        apiServices.getProductCategory("Bearer " + getCacheValue().getAuthKey(), orderCacheDto.storeMap.get("id"), type ).enqueue(new Callback<Categories>() {
            @Override
            public void onResponse(Call<Categories> call, Response<Categories> response) {
                if (loadDialog != null){
                    loadDialog.dismissAllowingStateLoss();
                }

                if (!response.isSuccessful()) {
                    // Error replies go to showError, which passes the server message on to
                    // LogoutHelper.
                    showError(response);
                    return;
                }

                if (response.body() == null) {
                    return;
                }

                if (response.body().getCategory().size() > 0){
                    setMenuClass(new Gson().toJson(response.body().getCategory()));
                }else {
                    // With no categories, setMenuClass still runs with an empty string, so a class
                    // adapter is always installed after a successful reply.
                    setMenuClass("");
                }

            }

            @Override
            public void onFailure(Call<Categories> call, Throwable t) {
                httpFailure();
            }
        });
    }


    private void getProducts(String classId) {
        ApiServices apiServices = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL);

        String storeId = getCacheValue().getOrderCacheDto().storeMap.get("id");
        String authKey = "Bearer " + getCacheValue().getAuthKey();
        // The pick-up time is the text after the first space of orderTime; a value with no space
        // makes index 1 throw.
        String pickUpTime = getCacheValue().orderCacheDto.orderTime.split(" ")[1];

        apiServices.getProducts(authKey, storeId, classId, null, pickUpTime).enqueue(new Callback<Products>() {
            @Override
            public void onResponse(Call<Products> call, Response<Products> response) {
                // A reply for another class than the one now awaited, such as a scroll load that a
                // class tap overtook, is dropped, so addMenuDto never files it under that class.
                if (!classId.equals(menuScroll ? loadMenuList.get(nowLoadPos).get("id") : loadSingleClassId)) {
                    return;
                }
                if (loadDialog != null){
                    loadDialog.dismissAllowingStateLoss();
                }

                if (!response.isSuccessful()) {
                    return;
                }

                if (response.body() == null) {
                    return;
                }

                GsonBuilder gsonBuilder = new GsonBuilder();
                // serializeNulls keeps fields with null values as JSON nulls, so every product map
                // gets the same keys.
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();

                if (response.body().getProducts().size() > 0){
                    addMenuDto(gson.toJson(response.body().getProducts()));
                }else {
                    // An empty category gets one placeholder Product built from a notice text, so
                    // the class still gets its own section in the menu.
                    ArrayList<Product> temp = new ArrayList<>();
                    temp.add(new Product("此分類無商品"));
                    addMenuDto(gson.toJson(temp));
                }
            }

            @Override
            public void onFailure(Call<Products> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Only hides the progress dialog; menuScroll, nowLoadPos and the loaded sections stay as they
     * were.
     */
    private void httpFailure(){
        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
    }

    private void showError(Response response) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        if (response.errorBody() != null) {
            Gson gson = new Gson();
            ErrorMessage errorMessage;
            try {
                // The error body stream can be read only once, so it is parsed a single time here.
                errorMessage = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                // One specific server message is replaced with a clearer one, and the selected
                // ticket is cleared from the order cache.
                if (errorMessage.getMessage().equals("交易金額不應為負數")){
                    errorMessage.setMessage("票券折抵超過商品金額，請選擇其他票券或商品");
                    getCacheValue().orderCacheDto.selTicketDataMap = null;
                }

                new LogoutHelper.Builder()
                        .setActivity(OrderInfo.this)
                        .setDbHelper(dbHelper)
                        .setErrorMsg(errorMessage.getMessage())
                        .check();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /* OkHttp Region */
    private void getData(String reqUrlCode){
        Request finalRequest;
        HashMap<String, String> body = new HashMap<>();
        HashMap<String, String> getMap;
        HashMap<String, String> headerMap = new HashMap<>();

        RequestBody requestBody = null;
        Request oneRequest;
        String requestURL = "";
        HttpDataClient.ClintType clientRequestType = null;

        // Builds query parameters for the request chosen by reqUrlCode; the reply comes back to
        // onResponse with the same code as its tag.
        getMap = new HashMap<>();

        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        String storeId = getCacheValue().getOrderCacheDto().storeMap.get("id");
        switch (reqUrlCode){
            case DATA_PRODUCT_CLASSIFICATION: // 抓分類
                getMap.put("store_id", storeId);
                requestURL = new HttpDataClient().createGetParamURL(GlobalValue.getProductClassificationURL, getMap);
                clientRequestType = HttpDataClient.ClintType.GET;

                break;

            case DATA_LOAD_SINGLE_CLASS:
                getMap.put("store_id", storeId);
                getMap.put("category_id", loadSingleClassId);
                requestURL = new HttpDataClient().createGetParamURL(GlobalValue.getProductsURL, getMap);
                clientRequestType = HttpDataClient.ClintType.GET;

                break;
            case DATA_PRODUCT: // 抓商品
                String classId = loadMenuList.get(nowLoadPos).get("id");
                String pickUpTime = getCacheValue().orderCacheDto.orderTime.split(" ")[1];

                getMap.put("store_id", storeId);
                getMap.put("category_id", classId);
                getMap.put("pickup_time", pickUpTime);
                requestURL = new HttpDataClient().createGetParamURL(GlobalValue.getProductsURL, getMap);
                clientRequestType = HttpDataClient.ClintType.GET;
                break;
            case DATA_GET_ORDER_BASE_OPTION:
                getMap.put("store_id", storeId);
                requestURL = new HttpDataClient().createGetParamURL(GlobalValue.baseSettingURL, getMap);
                clientRequestType = HttpDataClient.ClintType.GET;
                break;

        }

        try {
            if (body.keySet().size() != 0) {
                String bodyJson = new JsonToData().setMapToJson(body);
                requestBody = new HttpDataClient().createJsonRequestBody(bodyJson);
            }

            oneRequest = new HttpDataClient().setRequestBuilder(clientRequestType, requestBody, requestURL);

            if (headerMap.keySet().size() != 0) {
                finalRequest = new HttpDataClient().addRequestMultiExtraHeader(oneRequest, headerMap);
            } else {
                finalRequest = oneRequest;
            }

            new HttpDataClient.Builder()
                    .setRequest(finalRequest)
                    .setOnClientListener(this)
                    .setTag(reqUrlCode)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onFailure(String message) {
        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(okhttp3.Response response, String tag, String content) {
        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> responseMap = jsonToData.jsonObjectToData(content);
        boolean isStatusError = false;

        // A non-200 status for settings, single-class or product requests still goes to normal
        // handling; only other tags go to LogoutHelper.
        if (response.code() != 200) {
            switch (tag){
                case DATA_GET_ORDER_BASE_OPTION:
                case DATA_LOAD_SINGLE_CLASS:
                case DATA_PRODUCT:
                    isStatusError = false;
                    break;
                default:
                    isStatusError = true;
                    break;
            }
        }

        if (isStatusError) {
            new LogoutHelper.Builder().setActivity(OrderInfo.this).setDbHelper(dbHelper)
                    .setErrorMsg(responseMap.get("message")).check();
        }else {
            switch (tag){
                case DATA_PRODUCT_CLASSIFICATION:
                    String menuClassListStr = responseMap.get("category");
                    setMenuClass(menuClassListStr);
                    break;
                case DATA_GET_ORDER_BASE_OPTION:
                    getCacheValue().storeBaseOption = (HashMap<String, String>) responseMap.clone();
                    getProductCategory();
                    break;
                case DATA_PRODUCT:
                case DATA_LOAD_SINGLE_CLASS:
                    String productsStr = responseMap.get("products");
                    // A missing or empty product list is replaced with one placeholder entry, so
                    // addMenuDto still creates a section for the class.
                    if (productsStr == null || productsStr.equals("[]")){
                        productsStr = "[\n" +
                                "  {\n" +
                                "    \"data_view\": \"none\",\n" +
                                "    \"title\": \"此分類無商品\"\n" +
                                "  }\n" +
                                "]";
                        responseMap.put("products", productsStr);
                    }

                    addMenuDto(responseMap.get("products"));
                    break;
            }
        }
    }
}
