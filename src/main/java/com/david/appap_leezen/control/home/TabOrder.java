/*
 * Lets the user pick a store, either to start an order or to save it as their default store.
 * onCreateView starts a location lookup, and its callback runs changeViewType, which switches
 * between a store list, a store search and a city picker. The store modes fetch stores through
 * getData, and the city picker is built from the local database. Each reply comes back to
 * onResponse under the tag it was sent with, which may chain a second request. A chosen store goes
 * to storeAction: in ordering mode it fills the order cache and opens OrderInfo, otherwise it
 * POSTs the store as the default and then opens OrderOptionFragment. viewType, selArea/selCity,
 * isOrder, saleType, store and loadDialog are shared by all of these steps.
 */
package com.david.appap_leezen.control.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.dialog.OrderDialog;
import com.david.appap_leezen.control.dialog.OrderOptionFragment;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.SearchHistoryKeyDto;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.CityHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.SearchStoreHistoryHelper;
import com.david.appap_leezen.helper.custom.StoreHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderCityAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderSearchHistoryAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderStoreAdapter;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.gps.MyLocation;
import com.david.appap_leezen.utill.gps.LoadLocation;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.SharePreferenceUtils;
import com.david.appap_leezen.utill.view.CustomViewScale;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One instance serves as the listener for clicks, keyboard search actions, city, store and history
 * item taps, and HTTP callbacks, so each handler must check viewType or the request tag to know
 * which flow it is in.
 */
public class TabOrder extends ACFragment implements View.OnClickListener
        , TextView.OnEditorActionListener, SimpleOrderCityAdapter.OnCityClickListener,
        SimpleOrderStoreAdapter.OnItemClickListener, OnClientListener, SimpleOrderSearchHistoryAdapter.OnItemClickListener {
    /**
     * Root layout inflated in onCreateView; init and every findViewById lookup go through it, so
     * it must be set before init runs.
     */
    private View view;
    /////-----------const-----------//////////////////
    private final String DATA_GET_CITY = "get_city", DATA_GET_STORE = "get_store"
            , DATA_GET_DEFAULT_STORE = "get_default_store", DATA_SAVE_DEFAULT_STORE = "save_default_store";

    ////-----------View-----------//////////////////
    private RecyclerView recyDetail, recySearchHistory;
    private LinearLayout viewChangeCity, viewSearchHistory, viewLoadLocation
            , viewReLoadLocation, viewDefaultStore;
    private TextView txtNowCity, txtSearchKey, txtSelCity, txtSearchCancel
            , txtDefaultStoreName, txtDefaultStoreAddress;
    private EditText edSearchKey;
    private ImageView icSearchStatus;
    /**
     * Progress dialog opened by changeViewType before each store request. It is closed in
     * onFailure or along the onResponse paths, which may be one or two replies later.
     */
    private LoadDialog loadDialog;

    //////gps/////////
    private LatLng myLatLng;
    /**
     * Built and started in onCreateView, stopped in onDestroyView; its callbacks are what trigger
     * the first store load.
     */
    private MyLocation myLocation;
    ////-----------Tag-----------//////////////////
    private final String TAG_BTN_BACK = "btn_back", TAG_BTN_CHANGE_CITY_OPEN = "change_city_open"
            , TAG_BTN_CHANGE_CITY_CLOSE = "change_city_close", TAG_BTN_SET_LOCATION = "set_location"
            , TAG_BTN_SEARCH_STORE = "search_store", TAG_BTN_SEARCH_CANCEL = "search_cancel"
            , TAG_BTN_LOAD_LOCATION = "load_location", TAG_BTN_SEL_STORE = "btn_sel_store";

    ////////view type
    private enum ViewType {STORE_LIST, SEARCH_STORE, SEARCH_CITY}

    /**
     * Chooses which panel layout changeViewType applies; onCreateView sets it to STORE_LIST, and
     * the click, city and dialog handlers change it before calling changeViewType.
     */
    private ViewType viewType;

    /////-----------Value-----------//////////////////
    private String selArea = "", selCity = "";
    /**
     * False only when the "view_type" argument is "sel_store". In that mode a picked store is
     * saved as the default instead of starting an order, and the default-store row stays hidden.
     */
    private boolean isOrder = true;
    /**
     * store holds the map picked in default-store mode, read by getData and again by onResponse
     * when the save returns. defaultStoreMap stays null until a GET_DEFAULT_STORE reply has at
     * least one element.
     */
    private HashMap<String, String> store, defaultStoreMap = null;
    /**
     * "DEFAULT" selects shopping: stores are queried with purchase_type SHOPPING, the order time
     * is now, and back returns to the home tab. Any other value, including "", selects RESTAURANT
     * and the time dialog.
     */
    private String saleType = "";
    private String viewTypeStr = "";

    ////-----------oerride method-----------//////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_tab_order, container, false);
        // Views are looked up before anything below touches them, since the location callback
        // calls changeViewType, which uses them.
        init();
        setTitle("選擇門市");

        // Missing arguments leave both strings as "", which means ordering mode with restaurant
        // stores.
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewTypeStr = bundle.getString("view_type", "");
            saleType = bundle.getString("sale_type", "");
        }
        viewType = ViewType.STORE_LIST;
        // A location fix is stored and triggers the first load. On refused permission the load
        // still runs, with myLatLng unchanged, so it is still null if no fix arrived, and the
        // nearest-area lookup in getData is skipped.
        myLocation = new MyLocation.Builder().setContent(getActivity())
                .setOnLocationGetListener(new MyLocation.OnLocationGetListener() {
                    @Override
                    public void getLocation(LatLng latLng) {
                        myLatLng = latLng;
                        changeViewType();

                    }
                })
                .setOnPermissionCancelListener(new MyLocation.OnPermissionCancelListener() {
                    @Override
                    public void LocationPermissionCancel() {
                        myLatLng = myLatLng;
                        changeViewType();
                    }
                }).start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location updates so a late fix cannot call changeViewType on a view that is gone.
        myLocation.stop();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registers the host context on attach, before setChangeTag is used in onViewCreated or
        // onClick.
        setOnChangeTabListener(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the row count is needed, so the cursor is closed at once. With no stored member the
        // home tab is selected and Login is started, but the rest of this method still runs.
        Cursor memberCursor = MemberHelper.getMember(dbHelper);

        int memberCount = memberCursor.getCount();
        memberCursor.close();
        if (memberCount == 0) {
            setChangeTag("首頁", null);
            Intent it = new Intent();
            it.setClass(getActivity(), Login.class);
            startActivity(it);
        }

        dbHelper = getDbHelper();
        getButBack().setVisibility(View.VISIBLE);
        // isOrder is decided here from the argument read in onCreateView. changeViewType reapplies
        // the default-store visibility from it each time STORE_LIST is shown.
        if (viewTypeStr.equals("sel_store")) {
            isOrder = false;
            viewDefaultStore.setVisibility(View.GONE);
        } else {
            isOrder = true;
            viewDefaultStore.setVisibility(View.VISIBLE);
        }

    }

    ////-----------custom method-----------//////////////////
    private void init() {
        dbHelper = getDbHelper();
        setActionBarItem(view, R.id.view_tab_order_bar);
        edSearchKey = view.findViewById(R.id.edit_tab_order_key);
        recyDetail = view.findViewById(R.id.recy_tab_order_detail);
        recySearchHistory = view.findViewById(R.id.recy_tab_order_search_history);
        viewChangeCity = view.findViewById(R.id.view_tab_order_city);
        viewSearchHistory = view.findViewById(R.id.view_tab_order_search_history);
        viewLoadLocation = view.findViewById(R.id.view_tab_order_location);
        viewReLoadLocation = view.findViewById(R.id.view_tab_order_re_load_location);
        ImageView butBack = getButBack();
        icSearchStatus = view.findViewById(R.id.im_tab_order_city);
        txtSearchCancel = view.findViewById(R.id.txt_tab_order_search_cancel);

        txtNowCity = view.findViewById(R.id.txt_tab_order_now_location);
        txtSearchKey = view.findViewById(R.id.txt_tab_order_search);
        txtSelCity = view.findViewById(R.id.txt_tab_order_city);
        viewDefaultStore = view.findViewById(R.id.view_tab_order_default_store);
        txtDefaultStoreName = view.findViewById(R.id.txt_tab_order_default_store_name);
        txtDefaultStoreAddress = view.findViewById(R.id.txt_tab_order_default_store_address);
        // Hidden during setup; onViewCreated makes it visible again.
        butBack.setVisibility(View.INVISIBLE);

        // Search history scrolls sideways as a row of keys; the detail list, which shows either
        // stores or cities, scrolls vertically.
        recySearchHistory.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyDetail.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));


        // Every view given to onClick gets a tag here, because onClick calls getTag().toString()
        // before switching. A clickable view added without a tag would throw there.
        butBack.setTag(TAG_BTN_BACK);
        viewChangeCity.setTag(TAG_BTN_CHANGE_CITY_OPEN);
        txtSearchKey.setTag(TAG_BTN_SEARCH_STORE);
        viewReLoadLocation.setTag(TAG_BTN_LOAD_LOCATION);
        txtSearchCancel.setTag(TAG_BTN_SEARCH_CANCEL);
        txtNowCity.setTag(TAG_BTN_SET_LOCATION);
        viewDefaultStore.setTag(TAG_BTN_SEL_STORE);
        butBack.setOnClickListener(this);
        viewDefaultStore.setOnClickListener(this);
        viewChangeCity.setOnClickListener(this);
        txtSearchKey.setOnClickListener(this);
        viewReLoadLocation.setOnClickListener(this);
        txtSearchCancel.setOnClickListener(this);
        txtNowCity.setOnClickListener(this);
        edSearchKey.setOnEditorActionListener(this);
        new CustomViewScale(getActivity()).getViewHeight(0.12);

    }

    /**
     * Every branch sets the same set of views so nothing from the previous mode stays visible. The
     * two store modes fetch stores from the server behind the progress dialog, and SEARCH_CITY
     * builds the city list from the database with no request.
     */
    private void changeViewType() {

        switch (viewType) {
            case STORE_LIST:
                // The default-store shortcut appears only in ordering mode.
                viewDefaultStore.setVisibility(isOrder ? View.VISIBLE : View.GONE);
                txtSearchCancel.setVisibility(View.GONE);
                viewLoadLocation.setVisibility(View.GONE);
                viewSearchHistory.setVisibility(View.GONE);
                viewChangeCity.setVisibility(View.VISIBLE);
                txtSearchKey.setVisibility(View.VISIBLE);
                // In the plain list the edit box is hidden and disabled and the tappable label
                // shows instead; tapping the label switches to SEARCH_STORE.
                edSearchKey.setVisibility(View.GONE);
                icSearchStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                edSearchKey.setEnabled(false);
                edSearchKey.setHint("搜尋");
                // Shown before the request so the reply handler has a dialog to dismiss.
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                getData(DATA_GET_STORE);
                break;
            case SEARCH_STORE:
                viewDefaultStore.setVisibility(View.GONE);
                txtSearchCancel.setVisibility(View.VISIBLE);
                viewLoadLocation.setVisibility(View.GONE);
                viewSearchHistory.setVisibility(View.VISIBLE);
                viewChangeCity.setVisibility(View.VISIBLE);
                txtSearchKey.setVisibility(View.GONE);
                edSearchKey.setVisibility(View.VISIBLE);
                icSearchStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                edSearchKey.setEnabled(true);
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                // Stores are fetched again so the local search filters a fresh list, and the saved
                // keys are reloaded into the history row.
                getData(DATA_GET_STORE);
                setSearchHistory();
                break;
            case SEARCH_CITY:
                viewDefaultStore.setVisibility(View.GONE);
                txtSearchCancel.setVisibility(View.GONE);
                viewLoadLocation.setVisibility(View.GONE);
                viewSearchHistory.setVisibility(View.GONE);
                viewChangeCity.setVisibility(View.VISIBLE);
                txtSearchKey.setVisibility(View.GONE);
                edSearchKey.setVisibility(View.VISIBLE);
                // The up arrow marks the picker as open; tapping the city bar again closes it back
                // to STORE_LIST.
                icSearchStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_black));
                edSearchKey.setEnabled(true);
                // The city list is filtered by whatever text the edit box holds at this moment.
                setCityData();
                break;
        }
    }

    /**
     * Parses the reply as a JSON array of store maps. A non-empty list is given the current
     * position for distances and shown in a new adapter.
     */
    private void setStoreData(String response) {
        // Calling swapAdapter with the same adapter and true removes and recycles the rows already
        // shown before new data is bound.
        if (recyDetail.getAdapter() != null) {
            recyDetail.swapAdapter(recyDetail.getAdapter(), true);
        }

        ArrayList<HashMap<String, String>> storeList = new JsonToData().jsonArrayToArrayList(response);
        if (storeList.size() == 0) {
            // An empty store list leaves the current adapter in place. Only a which value of
            // BUTTON_POSITIVE from the dialog opens the city picker.
            new InfoDialog.Builder(getFragmentManager(), "info").setType("info")
                    .setTitle("提示").setMessage("此地區沒有門市，請選擇其他地區。")
                    .setDefine("確認").setOnInfoDialogListener(aWhich -> {
                if (aWhich == DialogInterface.BUTTON_POSITIVE) {
                    viewType = ViewType.SEARCH_CITY;
                    changeViewType();
                }
            }).show();
        } else {
            // Receives the list and myLatLng before the adapter is built, so distances are ready
            // when the rows bind.
            StoreHelper.calStoreDistance(storeList, myLatLng);
            // Row height comes from getItemHeight with a fraction: 0.1 for store rows, 0.07 for
            // city rows and 0.03 for history keys.
            int height = getItemHeight(0.1);

            SimpleOrderStoreAdapter adapter = new SimpleOrderStoreAdapter(storeList, height);
            adapter.setOnItemClickListener(this);
            recyDetail.setAdapter(adapter);
        }
    }

    /**
     * Builds one group per name in CacheValue.areaArray. Each group holds the cities of that area
     * that match the current search text, with every database column copied into a map. A group
     * with three matching rows gets three maps and takes its heading from row 0's area_name. A
     * group with no match keeps an empty list and a "" heading.
     */
    private void setCityData() {
        if (recyDetail.getAdapter() != null) {
            recyDetail.swapAdapter(recyDetail.getAdapter(), true);
        }
        ArrayList<SimpleOrderCityAdapter.OrderCityDto> orderCityDtoList = new ArrayList<>();
        for (String city : CacheValue.areaArray) {
            SimpleOrderCityAdapter.OrderCityDto dto = new SimpleOrderCityAdapter.OrderCityDto();
            ArrayList<HashMap<String, String>> cityList = new ArrayList<>();
            ArrayList<String> cityColumnList = dbMethod.getDBColumnAll(dbHelper, "custom_city");
            Cursor city_cursor = CityHelper.searchCityByAreaName(dbHelper, city, edSearchKey.getText().toString());
            String cityType = "";
            // The loop reads before it moves and never calls moveToFirst, so it assumes the cursor
            // comes back already on its first row.
            for (int i = 0; i < city_cursor.getCount(); i++) {
                HashMap<String, String> cityMap = new HashMap<>();
                for (String column : cityColumnList) {
                    cityMap.put(column, city_cursor.getString(city_cursor.getColumnIndex(column)));
                }
                if (i == 0) {
                    cityType = cityMap.get("area_name");
                }
                cityList.add(cityMap);
                city_cursor.moveToNext();
            }
            city_cursor.close();
            dto.cityTypeStr = cityType;
            dto.cityList = cityList;
            orderCityDtoList.add(dto);
        }

        int cellHeight = getItemHeight(0.07);

        SimpleOrderCityAdapter cityAdapter = new SimpleOrderCityAdapter(getActivity().getApplicationContext()
                , orderCityDtoList, cellHeight);
        cityAdapter.setOnCityClickListener(this);
        recyDetail.setAdapter(cityAdapter);

    }

    /**
     * Reloads the saved search keys and replaces the history adapter. It runs on entering
     * SEARCH_STORE and after each search, so a new key shows up at once.
     */
    private void setSearchHistory() {
        ArrayList<SearchHistoryKeyDto> list = SearchStoreHistoryHelper.getSearchKeyList(getActivity().getApplicationContext());
        int height = getItemHeight(0.03);
        SimpleOrderSearchHistoryAdapter adapter = new SimpleOrderSearchHistoryAdapter(list, height);
        adapter.setOnItemClickListener(this);
        recySearchHistory.setAdapter(adapter);
    }

    /**
     * Opens the time dialog for one store id. A null or "" time means the store has no pickup time
     * on the chosen date, so only a notice is shown; otherwise the order cache is filled and the
     * order screen opens.
     */
    public void showStoreTime(String storeId) {

        new OrderDialog.Builder(getChildFragmentManager())
                .setStoreIdStr(storeId)
                .setOrderInfoListener((aTakeMealType, aOrderTime) -> {
                    if (aOrderTime == null || aOrderTime.equals("")) {
                        new InfoDialog.Builder(getParentFragmentManager(), "info").setType("info")
                                .setTitle("提示")
                                .setMessage("此門市所選日期無可取餐時間")
                                .show();
                    } else {
                        setOrderCacheAndStartOrder(aTakeMealType, aOrderTime);
                    }
                })
                .show();
    }

    /**
     * Expects the selected store map to be set already, as storeAction does. The old order cache
     * is cleared first, then a new one is built from that store, the take-meal type and the time
     * before OrderInfo is started.
     */
    private void setOrderCacheAndStartOrder(String aTakeMealType, String aOrderTime) {
        getCacheValue().loadStoreTime = false;
        getCacheValue().setOrderCacheDto(null);
        OrderCacheDto orderCacheDto = new OrderCacheDto();
        orderCacheDto.storeMap = getCacheValue().getSelOrderStoreInfoMap();
        orderCacheDto.takeMealType = aTakeMealType;
        orderCacheDto.orderTime = aOrderTime;
        getCacheValue().setOrderCacheDto(orderCacheDto);
        Intent it = new Intent();
        it.setClass(getActivity(), OrderInfo.class);
        startActivity(it);
    }

    /**
     * In ordering mode the store is cached as the selected order store. Shopping then goes
     * straight to the order with the current time, and other sale types open the time dialog. In
     * default-store mode the map is kept and a save request is sent.
     */
    private void storeAction(HashMap<String, String> aStoreMap) {
        if (isOrder) {
            getCacheValue().setSelOrderStoreInfoMap(aStoreMap);
            if (saleType.equals("DEFAULT")) {
                // The pattern uses "HH", a 24-hour clock, so 14:05 on a given day formats as
                // "... 14:05".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date();
                // Shopping skips the time dialog; "DEFAULT" is passed as the take-meal type
                // together with the current time.
                setOrderCacheAndStartOrder("DEFAULT", sdf.format(date));
            } else {
                showStoreTime(aStoreMap.get("id"));
            }
        } else {
            // Kept in a field because both the POST body and the preference writes after the reply
            // read it.
            store = aStoreMap;
            getData(DATA_SAVE_DEFAULT_STORE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /////-----------interface-----------//////////////////

    /////TextView.OnEditorActionListener///////////////
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                switch (viewType) {
                    case STORE_LIST:

                        break;
                    case SEARCH_STORE:
                        // The key is filtered locally only when the store list adapter is
                        // installed, then added to the history and the history row rebuilt.
                        if (recyDetail.getAdapter() instanceof SimpleOrderStoreAdapter) {
                            SimpleOrderStoreAdapter adapter = (SimpleOrderStoreAdapter) recyDetail.getAdapter();
                            adapter.searchStore(edSearchKey.getText().toString());
                        }
                        // The key is saved even when the city adapter is showing.
                        SearchStoreHistoryHelper.addStoreSearchKey(getActivity().getApplicationContext()
                                , edSearchKey.getText().toString());
                        setSearchHistory();
                        break;
                    case SEARCH_CITY:
                        // The city picker is rebuilt with the new filter text.
                        setCityData();
                        break;
                }
                // The keyboard is closed after any search, in any mode.
                closeKeyboard(getActivity().getApplicationContext(), v);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void keyClick(SearchHistoryKeyDto aKeyDto) {
        edSearchKey.setText(aKeyDto.key);
        if (recyDetail.getAdapter() instanceof SimpleOrderStoreAdapter) {
            ((SimpleOrderStoreAdapter) recyDetail.getAdapter()).searchStore(aKeyDto.key);
        }
    }

    ////View.OnClickListener///////////////
    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        switch (v.getId()) {
            // In shopping mode back returns to the home tab; otherwise this fragment is popped off
            // the back stack.
            case R.id.im_action_bar_pre:
                if (saleType.equals("DEFAULT")) {
                    setChangeTag("首頁", null);
                } else {
                    getParentFragmentManager().popBackStack();
                }
                break;
            case R.id.txt_tab_order_now_location:
                viewType = ViewType.STORE_LIST;
                changeViewType();
                break;
            case R.id.txt_tab_order_search:
                viewType = ViewType.SEARCH_STORE;
                changeViewType();
                break;
            // Switching back starts a new store request, which reads selArea/selCity and not the
            // text, so clearing the box afterwards does not change what is fetched.
            case R.id.txt_tab_order_search_cancel:
                viewType = ViewType.STORE_LIST;
                changeViewType();
                edSearchKey.setText("");
                break;
            // Tapping the city bar toggles between the picker and the store list.
            case R.id.view_tab_order_city:
                if (viewType == ViewType.SEARCH_CITY) {
                    viewType = ViewType.STORE_LIST;
                } else {
                    viewType = ViewType.SEARCH_CITY;
                }
                changeViewType();
                break;
            // Does nothing until a default store has loaded. A missing purchase_type becomes "",
            // which contains neither mode, so it always ends in the notice. Example: with saleType
            // "" and purchase_type "SHOPPING", the RESTAURANT check fails and the notice appears.
            case R.id.view_tab_order_default_store:
                if (defaultStoreMap != null) {
                    String pType = "";
                    if (defaultStoreMap.get("purchase_type") != null) {
                        pType = defaultStoreMap.get("purchase_type");
                    }
                    if (saleType.equals("DEFAULT")){
                        if (pType.contains("SHOPPING")) {
                            storeAction(defaultStoreMap);
                        } else {
                            new InfoDialog.Builder(getParentFragmentManager(), "info").setType("info")
                                    .setTitle("提示")
                                    .setMessage("此門市目前未開放線上購物")
                                    .show();
                        }
                    } else {
                        if (pType.contains("RESTAURANT")) {
                            storeAction(defaultStoreMap);
                        } else {
                            new InfoDialog.Builder(getParentFragmentManager(), "info").setType("info")
                                    .setTitle("提示")
                                    .setMessage("此門市目前未開放點餐")
                                    .show();
                        }
                    }



                }
                break;
        }
    }

    ////ChangeCityListener///////////////
    @Override
    public void orderCityClick(HashMap<String, String> aHashMap) {
        // With selArea now non-empty, the next store request skips the nearest-area lookup and
        // uses this city's ids.
        viewType = ViewType.STORE_LIST;
        selCity = aHashMap.get("id");
        selArea = aHashMap.get("area_id");
        txtSelCity.setText(aHashMap.get("name"));
        // Resets the bar's tag to the open state after a city is picked.
        viewChangeCity.setTag(TAG_BTN_CHANGE_CITY_OPEN);
        changeViewType();
    }

    @Override
    public void click(HashMap<String, String> aStoreMap) {
        // A tap from the store adapter goes through the same path as the default-store row.
        storeAction(aStoreMap);
    }


    ////-----------Request-----------//////////////////
    private void getData(String aTag) {
        // Each tag sets the HTTP method, the URL and either a query map or a JSON body. The
        // request is then built, given the bearer header and started asynchronously with the tag,
        // so onResponse can route the reply. An exception while building is printed and no request
        // is sent.
        HttpDataClient.ClintType VALUE_HTTP_METHOD = null;
        HashMap<String, String> data_map = new HashMap<>();
        HashMap<String, String> header_map = new HashMap<>();
        HashMap<String, String> param_map = new HashMap<>();
        /////-----------header data-----------//////
        header_map.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        String url = "";
        switch (aTag) {
            // POSTs {"id": ...} for the chosen store to the default-store URL; the body exists
            // only because data_map is filled here.
            case DATA_SAVE_DEFAULT_STORE:
                VALUE_HTTP_METHOD = HttpDataClient.ClintType.POST;
                data_map.put("id", store.get("id"));
                url = GlobalValue.defaultStoreURL;
                break;
            case DATA_GET_DEFAULT_STORE:
                VALUE_HTTP_METHOD = HttpDataClient.ClintType.GET;
                // The member id is read from the member cursor's current row, so this assumes the
                // helper returns it on a row.
                Cursor cursor = MemberHelper.getMember(dbHelper);
                String memId = cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                param_map.put("member_id", memId);
                url = new HttpDataClient().createGetParamURL(GlobalValue.defaultStoreURL, param_map);
                break;
            case DATA_GET_CITY:

                break;
            case DATA_GET_STORE:
                // With no area chosen yet, one is picked before querying: the nearest entry of
                // this fixed area-to-point table when a position is known, then the matching row
                // in the city table.
                if (selArea.equals("")) {
                    Cursor cityCursor = CityHelper.getAllCity(dbHelper);
                    String areaName = "";
                    // Starting at Float.MAX_VALUE makes the first area always win, and later ones
                    // replace it only when closer. Example: areas at 40 and 3 units away leave
                    // minDis at 3 and areaName on the second.
                    float minDis = Float.MAX_VALUE;
                    HashMap<String, LatLng> areaLatLng = new HashMap<>();
                    areaLatLng.put("基隆市",new LatLng(25.10898, 121.70810));
                    areaLatLng.put("台北市",new LatLng(25.09108, 121.5598));
                    areaLatLng.put("新北市",new LatLng(25.02180, 121.4488));
                    areaLatLng.put("桃園市",new LatLng(24.93759, 121.2168));
                    areaLatLng.put("新竹市",new LatLng(24.80395, 120.9647));
                    areaLatLng.put("新竹縣",new LatLng(24.85848, 121.0164));
                    areaLatLng.put("苗栗縣",new LatLng(24.48927, 120.9417));
                    areaLatLng.put("台中市",new LatLng(24.17610, 120.6782));
                    areaLatLng.put("彰化縣",new LatLng(23.99297, 120.4818));
                    areaLatLng.put("南投縣",new LatLng(23.83876, 120.9876));
                    areaLatLng.put("雲林縣",new LatLng(23.75585, 120.3897));
                    areaLatLng.put("嘉義市",new LatLng(23.47545, 120.4473));
                    areaLatLng.put("嘉義縣",new LatLng(23.46695, 120.2436));
                    areaLatLng.put("台南市",new LatLng(23.10247, 120.2513));
                    areaLatLng.put("高雄市",new LatLng(22.71635, 120.3008));
                    areaLatLng.put("屏東縣",new LatLng(22.49605, 120.6498));
                    areaLatLng.put("台東縣",new LatLng(22.85058, 121.0421));
                    areaLatLng.put("花蓮縣",new LatLng(23.70838, 121.4584));
                    areaLatLng.put("宜蘭縣",new LatLng(24.69295, 121.7195));
                    areaLatLng.put("澎湖縣",new LatLng(23.56548, 119.6151));
                    areaLatLng.put("金門縣",new LatLng(24.43679, 118.3186));
                    areaLatLng.put("連江縣",new LatLng(26.36645, 120.4916));

                    Set<String> set = areaLatLng.keySet();
                    // Without a position the search is skipped and the ids below come from
                    // wherever the city cursor already stands.
                    if (myLatLng != null) {

                        // nearest area to the current location
                        for (String area : set) {
                            LatLng latLng = areaLatLng.get(area);
                            float dis = LoadLocation.distance(myLatLng.latitude,myLatLng.longitude
                                    ,latLng.latitude,latLng.longitude);
                            if(minDis > dis){
                                minDis = dis;
                                areaName = area;
                            }
                        }

                        // Breaking on the name match leaves the cursor on that row for the reads
                        // below.
                        for (cityCursor.moveToFirst(); !cityCursor.isAfterLast(); cityCursor.moveToNext()){
                            if(cityCursor.getString(cityCursor.getColumnIndex("name")).equals(areaName)){
                                break;
                            }
                        }
                    }
                    selArea = cityCursor.getString(cityCursor.getColumnIndex("area_id"));
                    selCity = cityCursor.getString(cityCursor.getColumnIndex("id"));
                    txtSelCity.setText(cityCursor.getString(cityCursor.getColumnIndex("name")));
                    cityCursor.close();
                }
                VALUE_HTTP_METHOD = HttpDataClient.ClintType.GET;
                // The query asks for stores that allow the current sale type: SHOPPING for
                // "DEFAULT", RESTAURANT otherwise.
                param_map.put("purchase_type", saleType.equals("DEFAULT") ? "SHOPPING" : "RESTAURANT");

                param_map.put("area", selArea);
                param_map.put("city", selCity);
                url = new HttpDataClient().createGetParamURL(GlobalValue.getStoreURL, param_map);
                break;
        }
        try {
            RequestBody body = null;
            // Only the save request fills data_map, so GET requests are built with a null body.
            if (data_map.keySet().size() != 0) {
                String dataJson = new JsonToData().setMapToJson(data_map);
                body = new HttpDataClient().createJsonRequestBody(dataJson);
            }
            Request request = new HttpDataClient().setRequestBuilder(VALUE_HTTP_METHOD
                    , body, url);
            // The Authorization header is always present, so this branch always runs.
            if (header_map.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request
                        , header_map);
            }


            // The tag travels with the request and comes back in onResponse.
            new HttpDataClient.Builder().setRequest(request)
                    .setOnClientListener(this).setTag(aTag).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String data) {

    }

    /**
     * Only the dialog is closed; the shown list and state stay as they were, and nothing is
     * retried.
     */
    @Override
    public void onFailure(String aErrorStr) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(Response aResponse, String aTag, String aResponseStr) {
        switch (aTag) {
            case DATA_GET_CITY:

                break;
            case DATA_GET_STORE:
                // In ordering mode with a logged-in member, the default-store request is chained
                // and the dialog stays open until that reply. In every other case it is closed
                // now. The store list is shown either way.
                if (isOrder) {
                    if (MemberHelper.checkMemberLogin(dbHelper)) {
                        getData(DATA_GET_DEFAULT_STORE);
                    } else {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                    }
                } else {
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                }
                setStoreData(aResponseStr);
                break;
            case DATA_GET_DEFAULT_STORE:
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                // Only the first element is used. Its "location" value is JSON itself and is
                // parsed again to read the address. An empty reply hides the default-store row.
                ArrayList<HashMap<String, String>> list = new JsonToData().jsonArrayToArrayList(aResponseStr);
                if (list.size() > 0) {
                    defaultStoreMap = list.get(0);
                    txtDefaultStoreName.setText(defaultStoreMap.get("name"));
                    JsonToData loc = new JsonToData();
                    txtDefaultStoreAddress.setText((CharSequence) loc.jsonObjectToData(defaultStoreMap.get("location")).get("address"));
                } else {
                    viewDefaultStore.setVisibility(View.GONE);
                }
                break;
            case DATA_SAVE_DEFAULT_STORE:
                // The store name and id are saved to preferences only on a 204 reply, but
                // OrderOptionFragment opens whatever the code.
                if (aResponse.code() == 204) {
                    SharePreferenceUtils.setStore(getContext(), store.get("name"));
                    SharePreferenceUtils.setStoreId(getContext(), store.get("id"));
                }
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                OrderOptionFragment orderOptionFragment = new OrderOptionFragment();
                // add rather than replace keeps this fragment under the new one, and the "home"
                // back-stack entry lets back return here.
                fragmentTransaction.add(R.id.realtabcontent, orderOptionFragment);
                fragmentTransaction.addToBackStack("home");
                fragmentTransaction.commit();
                break;

        }
    }

}
