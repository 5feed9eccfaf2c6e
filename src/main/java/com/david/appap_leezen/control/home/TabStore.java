/*
 * A fragment that lists stores for one area and city and lets the user switch between three modes:
 * the plain list, a keyword search over the loaded stores with a saved search history, and a city
 * picker built from the local database. Rendering starts only after a location request either
 * returns a position or has its permission refused, and both cases end in changeViewType. In list
 * and search mode, getStores first picks a default city nearest the user if none is chosen, then
 * fetches stores over Retrofit, and setStoreData turns the JSON into row maps with distances for
 * the adapter. The methods share viewType, selArea and selCity, myLatLng and loadDialog, and each
 * mode switch rebuilds what the shared recyDetail list shows.
 */
package com.david.appap_leezen.control.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.store.StoreInfo;
import com.david.appap_leezen.entity.dto.SearchHistoryKeyDto;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.CityHelper;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.david.appap_leezen.helper.custom.SearchStoreHistoryHelper;
import com.david.appap_leezen.helper.custom.StoreHelper;
import com.david.appap_leezen.helper.menu.MenuViewHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.StoresRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderCityAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderSearchHistoryAdapter;
import com.david.appap_leezen.model.adapter.recycle.SimpleSearchStoreAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.custom.image.NotificationImageView;
import com.david.appap_leezen.model.gps.MyLocation;
import com.david.appap_leezen.model.sys_file.SysFile;
import com.david.appap_leezen.utill.gps.LoadLocation;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.HttpDataClient.ClintType;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe:顯示門市資料.
 */
public class TabStore extends ACFragment implements OnClientListener, View.OnClickListener,
        TextView.OnEditorActionListener,
        SimpleOrderCityAdapter.OnCityClickListener, SimpleSearchStoreAdapter.OnItemClickListener,
        SimpleOrderSearchHistoryAdapter.OnItemClickListener {
    /**
     * Root of the inflated layout; intit looks up every child view through it, so it must be
     * assigned before intit runs.
     */
    private View view;
    private RecyclerView recyDetail;
    private EditText edSearchKey;
    private TextView txtSearchKey, txtSearchCancel, txtSelCity, txtNowCity;
    private LinearLayout viewChangeCity, viewReLoadLocation, viewSearchHistory,
            viewLoadLocation;
    private RecyclerView recySearchHistory;
    private DrawerLayout drawerLayout;
    private NotificationImageView menuBar;
    private LoadDialog loadDialog;
    private ImageView icSearchStatus;
    /**
     * Tag strings set on the clickable views in intit; onClick dispatches by view id, but it calls
     * getTag().toString() first, so every view that uses this fragment as its click listener needs
     * a tag.
     */
    private final String DATA_GET_CITY = "get_city", DATA_GET_STORE = "get_store",
            TAG_BTN_BACK = "btn_back", TAG_BTN_CHANGE_CITY_OPEN = "change_city_open",
            TAG_BTN_CHANGE_CITY_CLOSE = "change_city_close",
            TAG_BTN_SET_LOCATION = "set_location", TAG_BTN_SEARCH_STORE = "search_store",
            TAG_BTN_SEARCH_CANCEL = "search_cancel", TAG_BTN_LOAD_LOCATION = "load_location",
            TAG_BTN_CLEAR_HISTORY = "btn_clear_history", TAG_BTN_MENU = "btn_menu";
    //地圖坐標
    private LatLng myLatLng;
    /**
     * myLatLng stays null until the location callback delivers a position; while it is null,
     * getStores skips the nearest-city search and setStoreData passes null to the distance helper.
     */
    private MyLocation myLocation;
    private ViewType viewType;
    /**
     * An empty selArea means no city has been chosen yet; getStores then fills selArea and selCity
     * from the city table, and orderCityClick overwrites them with the picked city's area_id and
     * id.
     */
    private String selArea = "", selCity = "";
    private final boolean isOrder = true;

    public TabStore() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated before intit because intit resolves all views from this root.
        view = inflater.inflate(R.layout.fragment_tab_store, container, false);
        intit();
        setTitle("門市據點");
        // viewType must be set before the location request starts, because both callbacks call
        // changeViewType, which switches on it.
        viewType = ViewType.STORE_LIST;
        //初始定位後才開始顯示資料
        MyLocation.Builder builder = new MyLocation.Builder();
        // Both the location callback and the permission-cancel callback end in changeViewType, so
        // the store list loads either way; only the first one stores a position for distance
        // sorting and nearest-city selection.
        myLocation = builder.setContent(getActivity()).setOnLocationGetListener(new
                MyLocation.OnLocationGetListener() {
            @Override
            public void getLocation(LatLng latLng) {
                myLatLng = latLng;
                changeViewType();
            }
        }).setOnPermissionCancelListener(new MyLocation.OnPermissionCancelListener() {
            @Override
            public void LocationPermissionCancel() {
                changeViewType();
            }
        }).start();
        // The menu badge shows the unread message count read from dbHelper, which intit has just
        // assigned.
        menuBar.setNotificationNum(MessageHelper.getMessageUnReadCount(dbHelper));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the location request so that a late callback does not call changeViewType on views
        // that belong to a destroyed layout.
        myLocation.stop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // setOnChangeTabListener receives the host context as soon as the fragment attaches,
        // before any view exists.
        setOnChangeTabListener(context);
    }

    /**
     * Resolves the views, sets the tags that onClick reads, registers this fragment as the click
     * and editor listener, and wires the side menu through MenuViewHelper.
     */
    private void intit() {
        // dbHelper is assigned first because the menu builder below and the unread-count badge in
        // onCreateView both read it.
        dbHelper = getDbHelper();
        setActionBarItem(view, R.id.view_tab_store_bar);
        edSearchKey = view.findViewById(R.id.edit_tab_store_key);
        recyDetail = view.findViewById(R.id.recy_tab_store_detail);
        recySearchHistory = view.findViewById(R.id.recy_tab_store_search_history);
        viewChangeCity = view.findViewById(R.id.view_tab_store_city);
        viewSearchHistory = view.findViewById(R.id.view_tab_store_search_history);
        viewLoadLocation = view.findViewById(R.id.view_tab_store_location);
        viewReLoadLocation = view.findViewById(R.id.view_tab_store_re_load_location);
        ImageView butBack = getButBack();
        TextView txtClearHistory = view.findViewById(R.id.txt_tab_store_clear_history);
        icSearchStatus = view.findViewById(R.id.im_tab_store_city);
        txtSearchCancel = view.findViewById(R.id.txt_tab_store_search_cancel);
        txtNowCity = view.findViewById(R.id.txt_tab_store_now_location);
        txtSearchKey = view.findViewById(R.id.txt_tab_store_search);
        txtSelCity = view.findViewById(R.id.txt_tab_store_city);
        drawerLayout = view.findViewById(R.id.drawer_tab_store);
        menuBar = view.findViewById(R.id.menu_tab_store);
        // Search history keys appear as a horizontal strip; store and city results use a vertical
        // list.
        recySearchHistory.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView
                .HORIZONTAL, false));
        recyDetail.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView
                .VERTICAL, false));
        txtClearHistory.setTag(TAG_BTN_CLEAR_HISTORY);
        butBack.setTag(TAG_BTN_BACK);
        viewChangeCity.setTag(TAG_BTN_CHANGE_CITY_OPEN);
        txtSearchKey.setTag(TAG_BTN_SEARCH_STORE);
        viewReLoadLocation.setTag(TAG_BTN_LOAD_LOCATION);
        txtSearchCancel.setTag(TAG_BTN_SEARCH_CANCEL);
        txtNowCity.setTag(TAG_BTN_SET_LOCATION);
        menuBar.setTag(TAG_BTN_MENU);
        menuBar.setOnClickListener(this);
        butBack.setOnClickListener(this);
        viewChangeCity.setOnClickListener(this);
        txtSearchKey.setOnClickListener(this);
        viewReLoadLocation.setOnClickListener(this);
        txtSearchCancel.setOnClickListener(this);
        txtNowCity.setOnClickListener(this);
        edSearchKey.setOnEditorActionListener(this);
        txtClearHistory.setOnClickListener(this);
        // The menu helper gets this fragment, its activity, dbHelper and the badge view, so the
        // drawer menu shares the same database and notification icon.
        MenuViewHelper.Builder menuBuilder = new MenuViewHelper.Builder();
        menuBuilder.setACappActivity((ACappActivity) getActivity())
                .setACFragment(this).setFragmentManager(getFragmentManager())
                .setDbHelper(dbHelper).setNotificationImageView(menuBar)
                .setMenuView(view.findViewById(R.id.view_tab_store_menu_view)).setView();
    }


    /**
     * Applies the current viewType to the header widgets and then loads content; STORE_LIST and
     * SEARCH_STORE both show a progress dialog and refetch stores, while SEARCH_CITY rebuilds the
     * city list from the database without a network call.
     */
    private void changeViewType() {
        switch (viewType) {
            case STORE_LIST:
                //顯示門市列表
                txtSearchCancel.setVisibility(View.GONE);
                viewLoadLocation.setVisibility(View.GONE);
                viewSearchHistory.setVisibility(View.GONE);
                viewChangeCity.setVisibility(View.VISIBLE);
                txtSearchKey.setVisibility(View.VISIBLE);
                edSearchKey.setVisibility(View.GONE);
                // A down arrow marks the city picker as closed and an up arrow marks it as open.
                icSearchStatus.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_arrow_down_black));
                // In list mode the edit box is hidden and disabled, so onEditorAction only matters
                // in the two search modes.
                edSearchKey.setEnabled(false);
                edSearchKey.setHint("搜尋");
                // loadDialog is kept in a field so that the asynchronous response or failure
                // handlers can dismiss it later.
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                getStores();
                break;
            case SEARCH_CITY:
                txtSearchCancel.setVisibility(View.GONE);
                viewLoadLocation.setVisibility(View.GONE);
                viewSearchHistory.setVisibility(View.GONE);
                viewChangeCity.setVisibility(View.VISIBLE);
                txtSearchKey.setVisibility(View.GONE);
                edSearchKey.setVisibility(View.VISIBLE);
                icSearchStatus.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_arrow_up_black));
                edSearchKey.setEnabled(true);
                // The city list is filtered by whatever text is already in the edit box, so a
                // keyword typed earlier still applies when the picker reopens.
                setCityData(edSearchKey.getText().toString());
                break;
            default:
                //查詢顯示歷史紀錄
                txtSearchCancel.setVisibility(View.VISIBLE);
                viewLoadLocation.setVisibility(View.GONE);
                viewSearchHistory.setVisibility(View.VISIBLE);
                viewChangeCity.setVisibility(View.VISIBLE);
                txtSearchKey.setVisibility(View.GONE);
                edSearchKey.setVisibility(View.VISIBLE);
                icSearchStatus.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_arrow_down_black));
                edSearchKey.setEnabled(true);
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                getStores();
                // Search mode also shows the store list, refetched above, so the typed keyword can
                // filter it through the store adapter.
                setSearchHistory();
                break;
        }
    }

    /**
     * Takes a JSON array of stores, converts it to one map per store, and either shows an
     * empty-area dialog or installs a new store adapter.
     */
    private void setStoreData(String result) {
        if (recyDetail.getAdapter() != null) {
            // swapAdapter with removeAndRecycleExistingViews set to true clears the rows currently
            // on screen before a new adapter is attached.
            recyDetail.swapAdapter(recyDetail.getAdapter(), true);
        }
        JsonToData jsonToData = new JsonToData();
        ArrayList<HashMap<String, String>> storeList = jsonToData.jsonArrayToArrayList(result);
        // With no stores, the dialog's confirm button switches to SEARCH_CITY so the user can pick
        // another area right away.
        if (storeList.size() == 0) {
            InfoDialog.Builder builder = new InfoDialog.Builder(getFragmentManager(), "info");
            builder.setType("info").setTitle("提示").setMessage("此地區沒有門市，請選擇其他地區。")
                    .setDefine("確認").setOnInfoDialogListener(new InfoDialog
                    .OnInfoDialogListener() {
                @Override
                public void onDialogClick(int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        viewType = ViewType.SEARCH_CITY;
                        changeViewType();
                    }
                }
            }).show();
        } else {
            // The distance helper receives myLatLng even when it is still null because location
            // permission was refused.
            StoreHelper.calStoreDistance(storeList, myLatLng);
            // Row height comes from getItemHeight with a factor of 0.1 for store rows, 0.07 for
            // city rows and 0.03 for history chips.
            int bodyHeight = getItemHeight(0.1);
            SimpleSearchStoreAdapter adapter = new SimpleSearchStoreAdapter(storeList, bodyHeight);
            adapter.setOnItemClickListener(this);
            recyDetail.setAdapter(adapter);
        }
    }

    /**
     * Builds one group per area in CacheValue.areaArray, each holding the cities whose search
     * matches key, with every city row copied into a map keyed by column name.
     */
    private void setCityData(String key) {
        if (recyDetail.getAdapter() != null) {
            recyDetail.swapAdapter(recyDetail.getAdapter(), true);
        }
        ArrayList<SimpleOrderCityAdapter.OrderCityDto> orderCityList = new ArrayList<>();
        for (String areaName : CacheValue.areaArray) {
            SimpleOrderCityAdapter.OrderCityDto orderCityDto = new SimpleOrderCityAdapter
                    .OrderCityDto();
            ArrayList<HashMap<String, String>> cityList = new ArrayList<>();
            // The column list is queried again for every area; each cursor row is copied in full
            // using these names.
            ArrayList<String> columnList = dbMethod.getDBColumnAll(dbHelper, "custom_city");
            String cityTypeStr = "";
            Cursor cursor = CityHelper.searchCityByAreaName(dbHelper, areaName, key);
            // Row j is read at the cursor's current position and the cursor then advances, so the
            // loop runs exactly getCount() times.
            for (int j = 0; j < cursor.getCount(); j++) {
                HashMap<String, String> map = new HashMap<>();
                for (String column : columnList) {
                    map.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
                //取得區域名
                if (j == 0) {
                    cityTypeStr = map.get("area_name");
                }
                cityList.add(map);
                cursor.moveToNext();
            }
            cursor.close();
            orderCityDto.cityTypeStr = cityTypeStr;
            orderCityDto.cityList = cityList;
            //判斷有資料就增加
            if (cityList.size() > 0) {
                orderCityList.add(orderCityDto);
            }
        }
        int bodyHeight = getItemHeight(0.07);

        SimpleOrderCityAdapter adapter = new SimpleOrderCityAdapter(getActivity()
                .getApplicationContext(), orderCityList, bodyHeight);
        adapter.setOnCityClickListener(this);
        recyDetail.setAdapter(adapter);
    }

    //取得歷史紀錄
    private void setSearchHistory() {
        if (recySearchHistory.getAdapter() != null) {
            recySearchHistory.swapAdapter(recySearchHistory.getAdapter(), true);
        }
        ArrayList<SearchHistoryKeyDto> searchKeyList = SearchStoreHistoryHelper.getSearchKeyList
                (getActivity().getApplicationContext());
        int bodyHeight = getItemHeight(0.03);
        SimpleOrderSearchHistoryAdapter adapter = new SimpleOrderSearchHistoryAdapter
                (searchKeyList, bodyHeight);
        adapter.setOnItemClickListener(this);
        recySearchHistory.setAdapter(adapter);

    }


    /**
     * Handles only the keyboard's search action; it returns true for every action, so the edit box
     * never falls back to its default editor handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            switch (viewType) {
                case SEARCH_STORE:
                    // In store search mode the keyword filters the adapter already on screen, is
                    // saved to the history, and the history strip is rebuilt so the new key
                    // appears.
                    SimpleSearchStoreAdapter storeAdapter = (SimpleSearchStoreAdapter) recyDetail
                            .getAdapter();
                    storeAdapter.searchStore(edSearchKey.getText().toString());
                    //儲存搜尋紀錄
                    SearchStoreHistoryHelper.addStoreSearchKey(getActivity()
                            .getApplicationContext(), edSearchKey.getText().toString());
                    setSearchHistory();
                    break;
                // In city mode the same keyword refilters the city groups from the database.
                case SEARCH_CITY:
                    setCityData(edSearchKey.getText().toString());
                    break;
            }
            closeKeyboard(getActivity().getApplicationContext(), v);
        }
        return true;
    }

    /**
     * Tapping a history chip puts its key in the edit box and filters the store list, but it does
     * not save the key again.
     */
    @Override
    public void keyClick(SearchHistoryKeyDto dto) {
        SimpleSearchStoreAdapter storeAdapter = (SimpleSearchStoreAdapter) recyDetail.getAdapter();
        edSearchKey.setText(dto.key);
        storeAdapter.searchStore(dto.key);
    }

    /**
     * Shows a confirmation dialog; only the positive button runs storeInfoAction with the given
     * map and action type.
     */
    private void checkMsg(String msg, String define, HashMap<String, String> map,
                          StoreInfoType infoType) {
        InfoDialog.Builder builder = new InfoDialog.Builder(getFragmentManager(), "check");
        builder.setTitle("提示").setMessage(msg).setDefine(define)
                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                    @Override
                    public void onDialogClick(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            storeInfoAction(map, infoType);
                        }
                    }
                }).show();
    }


    /**
     * MAP reads the store's location JSON and builds a geo URI; for example, latitude 25.0,
     * longitude 121.5 and address "A B" give "geo:25.0,121.5?q=A%20B&z=16". PHONE builds a tel:
     * URI for ACTION_DIAL, which opens the dialer without placing the call.
     */
    private void storeInfoAction(HashMap<String, String> map, StoreInfoType infoType) {
        Intent intent = null;
        Uri uri = null;
        switch (infoType) {
            case MAP:
                JsonToData toData = new JsonToData();
                HashMap<String, String> gpsMap = toData.jsonObjectToData(map.get("location"));
                String geoPoint = "geo:" + gpsMap.get("latitude") + "," + gpsMap.get("longitude");
                // Uri.encode escapes spaces and non-ASCII characters in the address, and z sets
                // the map zoom level in the geo URI.
                String url = geoPoint + "?q=" + Uri.encode(gpsMap.get("address")) + "&z=16";
                uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case PHONE:
                uri = Uri.parse("tel:" + map.get("phone"));
                intent = new Intent(Intent.ACTION_DIAL, uri);
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The tag is read before dispatching, even though the switch itself uses the view id.
        String tag = v.getTag().toString();
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                setChangeTag("首頁", null);
                break;
            case R.id.txt_tab_store_now_location:
                viewType = ViewType.STORE_LIST;
                changeViewType();
                break;
            // The city area acts as a toggle: it closes the picker back to the list, or opens the
            // picker from either list or search mode.
            case R.id.view_tab_store_city:
                if (viewType == ViewType.SEARCH_CITY) {
                    viewType = ViewType.STORE_LIST;
                } else {
                    viewType = ViewType.SEARCH_CITY;
                }
                changeViewType();
                break;
            case R.id.txt_tab_store_search:
                viewType = ViewType.SEARCH_STORE;
                changeViewType();
                break;
            // Cancel returns to list mode, which refetches stores, and then clears the keyword.
            case R.id.txt_tab_store_search_cancel:
                viewType = ViewType.STORE_LIST;
                changeViewType();
                edSearchKey.setText("");
                break;
            case R.id.menu_tab_store:
                // The menu icon opens or closes the drawer from the start edge, depending on its
                // current state.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            // Clearing history deletes the key file, removes the filter by searching with an empty
            // key, empties the edit box and rebuilds the history strip.
            case R.id.txt_tab_store_clear_history:
                SysFile.clearFile(getActivity().getApplicationContext(),
                        "searchStoreKey.json");
                SimpleSearchStoreAdapter storeAdapter = (SimpleSearchStoreAdapter)
                        recyDetail.getAdapter();
                storeAdapter.searchStore("");
                edSearchKey.setText("");
                setSearchHistory();
                break;
        }

    }


    /**
     * Stores the picked city's ids so that getStores skips the nearest-city search, shows its
     * name, and returns to list mode, which fetches that city's stores.
     */
    @Override
    public void orderCityClick(HashMap<String, String> map) {
        viewType = ViewType.STORE_LIST;
        selCity = map.get("id");
        selArea = map.get("area_id");
        txtSelCity.setText(map.get("name"));
        // The city area's tag is reset to the open tag whenever a city is picked.
        viewChangeCity.setTag(TAG_BTN_CHANGE_CITY_OPEN);
        changeViewType();
    }

    //電話 Call
    @Override
    public void storeCall(HashMap<String, String> map) {
        checkMsg("撥號給" + map.get("name") + "?", "撥號", map, StoreInfoType.PHONE);
    }

    //開啟門市資訊
    @Override
    public void storeInfo(HashMap<String, String> map) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("store_info", map);
        intent.setClass(getActivity().getApplicationContext(), StoreInfo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //地圖顯示門市位子
    @Override
    public void storeMap(HashMap<String, String> map) {
        checkMsg("開啟地圖？", "是", map, StoreInfoType.MAP);
    }


    /**
     * When no area is selected it resolves a default city from the database, preferring the one
     * nearest the user, then requests that area's and city's stores with the cached auth key as a
     * bearer token.
     */
    private void getStores() {
        if (selArea.equals("")) {
            Cursor cursor = CityHelper.getAllCity(dbHelper);
            // Starting from Float.MAX_VALUE guarantees that the first city checked becomes the
            // current nearest.
            float tempDistance = Float.MAX_VALUE;
            String tempKey = "";
            // Each city name maps to one reference coordinate; a name only takes effect if it
            // matches a value in the city table's name column, because the cursor scan below
            // compares against that column.
            HashMap<String, LatLng> gpsMap = new HashMap<>();
            gpsMap.put("基隆市", new LatLng(25.108980, 121.708100));
            gpsMap.put("台北市", new LatLng(25.091080, 121.559800));
            gpsMap.put("新北市", new LatLng(25.021800, 121.448800));
            gpsMap.put("桃園市", new LatLng(24.937590, 121.216800));
            gpsMap.put("新竹市", new LatLng(24.803950, 120.964700));
            gpsMap.put("新竹縣", new LatLng(24.858480, 121.016400));
            gpsMap.put("苗栗縣", new LatLng(24.489270, 120.941700));
            gpsMap.put("台中市", new LatLng(24.176100, 120.678200));
            gpsMap.put("彰化縣", new LatLng(23.992970, 120.481800));
            gpsMap.put("南投縣", new LatLng(23.838760, 120.987600));
            gpsMap.put("雲林縣", new LatLng(23.755850, 120.389700));
            gpsMap.put("嘉義市", new LatLng(23.475450, 120.447300));
            gpsMap.put("嘉義縣", new LatLng(23.466950, 120.243600));
            gpsMap.put("台南市", new LatLng(23.102470, 120.251300));
            gpsMap.put("高雄市", new LatLng(22.716350, 120.300800));
            gpsMap.put("屏東縣", new LatLng(22.496050, 120.649800));
            gpsMap.put("台東縣", new LatLng(22.850580, 121.042100));
            gpsMap.put("花蓮縣", new LatLng(23.708380, 121.458400));
            gpsMap.put("宜蘭縣", new LatLng(24.692950, 121.719500));
            gpsMap.put("澎湖縣", new LatLng(23.565480, 119.615100));
            gpsMap.put("金門縣", new LatLng(24.436790, 118.318600));
            gpsMap.put("連江縣", new LatLng(26.366450, 120.491600));


            Iterator<String> it = gpsMap.keySet().iterator();
            // Keeps the city with the smallest distance; for example, distances A=3 and B=1 leave
            // tempKey as B. The strict comparison keeps the earlier key on a tie, and HashMap
            // iteration order decides which key comes first.
            if (myLatLng != null) {
                while (it.hasNext()) {
                    String key = it.next();
                    LatLng gpsDto = gpsMap.get(key);
                    float disTemp = LoadLocation.distance(myLatLng.latitude,
                            myLatLng.longitude, gpsDto.latitude,
                            gpsDto.longitude);
                    if (tempDistance > disTemp) {
                        tempDistance = disTemp;
                        tempKey = key;
                    }
                }

                // Scans the city rows until the name equals tempKey and breaks there, so the reads
                // below use that row.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("name")).equals(tempKey)) {
                        break;
                    }
                }
            }
            // area_id and id become the request parameters, and the name is shown as the selected
            // city.
            selArea = cursor.getString(cursor.getColumnIndex("area_id"));
            selCity = cursor.getString(cursor.getColumnIndex("id"));
            txtSelCity.setText(cursor.getString(cursor.getColumnIndex("name")));
            cursor.close();
        }

        // The call runs asynchronously with enqueue, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can update views directly.
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getStores("Bearer " + getCacheValue().getAuthKey(),
                        selArea, selCity).enqueue(new Callback<List<StoresRes>>() {
            @Override
            public void onResponse(Call<List<StoresRes>> call, Response<List<StoresRes>>
                    response) {
                if (loadDialog != null) {
                    // dismissAllowingStateLoss is used because the response can arrive after the
                    // host has saved its state.
                    loadDialog.dismissAllowingStateLoss();
                }
                // For an error response, the body is parsed as an ErrorMessage; only the specific
                // no-store message leads to the empty-area dialog, and any other error shows
                // nothing.
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        String error;
                        try {
                            error = response.errorBody().string();
                            ErrorMessage dto = gson.fromJson(error, ErrorMessage.class);
                            if ("沒有門市資料".equals(dto.getMessage())) {
                                setStoreData("");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // For error responses the body is null, so handling stops here after the error
                // branch.
                if (response.body() == null) {
                    return;
                }
                if (response.body().size() > 0) {
                    // The typed response is re-serialized to JSON because setStoreData works on a
                    // JSON string that it turns back into maps.
                    setStoreData(new Gson().toJson(response.body()));
                } else {
                    setStoreData("");
                }

            }

            @Override
            public void onFailure(Call<List<StoresRes>> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Dismisses any pending progress dialog and shows a connection error message.
     */
    private void httpFailure() {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        InfoDialog.Builder infoDialog = new InfoDialog.Builder(getParentFragmentManager(), "info");
        infoDialog.setType("info").setTitle("提示").setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    /**
     * Builds an OkHttp GET request for the store list through HttpDataClient, using area and city
     * query parameters and a bearer header; the result comes back through onResponse under the
     * same tag.
     */
    private void getData(String dataStatus) {
        String url = "";
        String json = "";
        RequestBody requestBody = null;
        Request request;
        ClintType type = null;
        HashMap<String, String> dataMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> paramMap = new HashMap<>();
        switch (dataStatus) {
            case DATA_GET_STORE:
                // With no city selected, the first row returned by getAllCity becomes the default,
                // with no distance check.
                if (selArea.equals("")) {
                    Cursor cursor = CityHelper.getAllCity(dbHelper);
                    selArea = cursor.getString(cursor.getColumnIndex("area_id"));
                    selCity = cursor.getString(cursor.getColumnIndex("id"));
                    txtSelCity.setText(cursor.getString(cursor.getColumnIndex("name")));
                    cursor.close();
                }
                paramMap.put("area", selArea);
                paramMap.put("city", selCity);
                type = ClintType.GET;
                url = new HttpDataClient().createGetParamURL(GlobalValue.getStoreURL, paramMap);
                headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                break;
        }

        try {
            // A JSON body is added only when dataMap has entries; the store case fills only query
            // parameters and headers.
            if (dataMap.keySet().size() != 0) {
                json = new JsonToData().setMapToJson(dataMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }
            request = new HttpDataClient().setRequestBuilder(type, requestBody, url);
            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }
            new HttpDataClient.Builder().setRequest(request)
                    .setOnClientListener(this).setTag(dataStatus).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getRequest(String tag, String request) {

    }

    /**
     * The OkHttp failure callback only dismisses the progress dialog and, unlike httpFailure,
     * shows no message.
     */
    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Dispatches by the tag given to the request; the store tag hands the raw body string to
     * setStoreData.
     */
    @Override
    public void onResponse(okhttp3.Response response, String tag, String result) {
        switch (tag) {
            case DATA_GET_STORE:
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                setStoreData(result);
                break;
        }
    }


    /**
     * The three screen modes that changeViewType renders and onClick and onEditorAction switch
     * between.
     */
    private enum ViewType {
        STORE_LIST, SEARCH_STORE, SEARCH_CITY
    }

    /**
     * Selects which external action storeInfoAction starts after confirmation: a map view or the
     * dialer.
     */
    private enum StoreInfoType {
        MAP, PHONE
    }
}
