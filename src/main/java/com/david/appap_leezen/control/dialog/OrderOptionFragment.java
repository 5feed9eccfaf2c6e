/*
 * Offers three ways to start an order: reserve, quick order and scanning a code, plus a picker for
 * choosing the store. onViewCreated checks the local member table and sends the user to Login when
 * it is empty. init reads a cached table-order Uri, if any, to prefill the store and order-type
 * fields. A quick order runs as a chain: getData asks for the member's default store, onResponse
 * keeps the first store and asks for today's pickup times, and quickOrder builds an OrderCacheDto
 * and starts OrderInfo. The callbacks share quickOrderStoreMap, orderType, clientDevice,
 * tableNumber and loadDialog.
 */
package com.david.appap_leezen.control.dialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.TabOrder;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderTimeDto;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.scan.CodeScan;
import com.david.appap_leezen.model.scan.OnScanResultListener;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.SharePreferenceUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderOptionFragment extends ACFragment implements OnClientListener,View.OnClickListener {
    private View view;
    private CacheValue cacheValue;
    private ViewType viewType;
    private TextView txtShowSelStore;
    public DbHelper dbHelper;
    private LoadDialog loadDialog;
    private ImageButton ibReserveOrder,ibQuickOrder,ibScanOrder;
    /**
     * Holds the chosen store's "id" and "name". It is filled from preferences on the table-order
     * path, or from the first element of the default-store response. It must be non-null before a
     * DATA_QUICK_ORDER_TIME request, because getData reads its "id".
     */
    private HashMap<String,String> quickOrderStoreMap;
    /**
     * Each of these strings is passed as the request tag and comes back as getType in onResponse,
     * where it picks the branch.
     */
    private final String DATA_QUICK_ORDER_STORE = "DATA_QUICK_ORDER_STORE";
    private final String DATA_QUICK_ORDER_TIME = "quick_order_time";
    private final String DATA_TABLE_ORDER_TIME = "table_order_time";
    /**
     * Empty strings mean the order did not come from a table scan. quickOrder tests orderType
     * against "" to decide whether to override the take-meal type and add the table fields.
     */
    private String clientDevice = "",orderType = "",tableNumber = "";
    private final String DATA_GET_CITY = "get_city";
    private final String DATA_GET_STORE = "get_store";
    private final String TAG_BTN_BACK = "btn_back";
    private final String TAG_BTN_CHANGE_CITY_OPEN = "change_city_open";
    private final String TAG_BTN_CHANGE_CITY_CLOSE = "change_city_close";
    private final String TAG_BTN_SET_LOCATION = "set_location";
    private final String TAG_BTN_SEARCH_STORE = "search_store";
    private final String TAG_BTN_SEARCH_CANCEL = "search_cancel";
    private final String TAG_BTN_LOAD_LOCATION = "load_location";
    private final String TAG_BTN_CLEAR_HISTORY = "btn_clear_history";
    private final String TAG_BTN_MENU = "btn_menu";
    private final String selArea = "";
    private final String selCity = "";
    private final boolean isOrder = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_option,container,false);
        setTitle("");
        // The cast requires the application class to be CacheValue; otherwise it throws
        // ClassCastException. It is assigned before init because init calls getCacheValue().
        cacheValue = (CacheValue) getActivity().getApplicationContext();
        init();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //read member database
        dbHelper = getDbHelper();
        Cursor cursor = MemberHelper.getMember(dbHelper);
        // The count is read before the cursor is closed. A count of zero means no member row
        // exists, so the view is hidden, the home tab is selected and Login is started.
        int num = cursor.getCount();
        //  若無訪客資料(尚未登入)，獲取資料異常，導向登入頁
        cursor.close();
        if (num == 0){
            getView().setVisibility(View.INVISIBLE);
            setChangeTag("首頁",null);
            Intent login = new Intent();
            login.setClass(getActivity(),Login.class);
            startActivity(login);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setOnChangeTabListener(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void init(){
        // An empty stored store name shows the placeholder text instead.
        String showSelectStore = SharePreferenceUtils.getStore(getContext()).equals("") ? "請選擇..." : SharePreferenceUtils.getStore(getContext());
        setActionBarItem(view,R.id.view_tab_order_option_bar);
        LinearLayout selStoreView = view.findViewById(R.id.view_tab_home_sel_store);
        txtShowSelStore = view.findViewById(R.id.txt_tab_home_show_sel_store);
        ibQuickOrder = view.findViewById(R.id.ib_quick_order);
        ibReserveOrder = view.findViewById(R.id.ib_reserve_order);
        ibScanOrder = view.findViewById(R.id.ib_scan_order);
        ImageView imButBack = getButBack();
        txtShowSelStore.setText(showSelectStore);
        //若由掃桌邊下單進入，自動帶入父活動店家訊息
        Uri tableOrder = getCacheValue().tableOrderUri;
        // A table-order Uri cached in the application supplies the type, client_device and
        // table_number query parameters, and the store comes from saved preferences. This makes a
        // later quick order use that store and table.
        if (tableOrder != null){
            quickOrderStoreMap = new HashMap<>();
            quickOrderStoreMap.put("id",SharePreferenceUtils.getStoreId(getContext()));
            quickOrderStoreMap.put("name",SharePreferenceUtils.getStore(getContext()));
            orderType = tableOrder.getQueryParameter("type");
            clientDevice= tableOrder.getQueryParameter("client_device");
            tableNumber= tableOrder.getQueryParameter("table_number");
        }else{
            // Resets all table-order fields so that a reused fragment instance does not keep
            // values from an earlier table scan.
            getCacheValue().tableOrderUri = null;
            quickOrderStoreMap = null;
            orderType = "";
            clientDevice = "";
            tableNumber = "";
        }
        // Opens TabOrder with view_type "sel_store" on top of realtabcontent. The "home"
        // back-stack entry lets Back return to this screen.
        selStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TabOrder tabOrder = new TabOrder();
                Bundle bundle = new Bundle();
                bundle.putString("view_type","sel_store");
                tabOrder.setArguments(bundle);
                fragmentTransaction.add(R.id.realtabcontent,tabOrder);
                fragmentTransaction.addToBackStack("home");
                fragmentTransaction.commit();
            }
        });
        ibScanOrder.setOnClickListener(this);
        ibReserveOrder.setOnClickListener(this);
        ibQuickOrder.setOnClickListener(this);
        imButBack.setOnClickListener(this);
    }

    /**
     * Opens TabOrder with no arguments. Both the reserve button and the "ordering time has passed"
     * dialog use it.
     */
    private void selStore(){
        //show order fragment
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.realtabcontent,new TabOrder());
        fragmentTransaction.addToBackStack("home");
        fragmentTransaction.commit();
    }

    @Override
    public CacheValue getCacheValue() {
        return cacheValue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //選單
            case R.id.ib_reserve_order:
                selStore();
                break;
            case R.id.ib_quick_order:
                // The loading dialog is dismissed in onResponse or onFailure.
                if (getActivity().getApplicationContext() != null){
                    // The dialog is only created when the application context exists, so
                    // loadDialog can stay null. Both callbacks check for null before dismissing
                    // it.
                    loadDialog = LoadDialog.progressShow(getParentFragmentManager(),"請稍候");
                }
                getData(DATA_QUICK_ORDER_STORE);
                break;
            case R.id.ib_scan_order:
                // A successful scan is URL-decoded, parsed as a Uri and opened with a browsable
                // ACTION_VIEW intent in a new task. An exception while starting it sets msg, which
                // shows an info dialog. A failed scan leaves msg empty, so nothing is shown.
                new CodeScan.Builder((AppCompatActivity) getActivity())
                        .setScanResultListener(new OnScanResultListener() {
                            @Override
                            public void scanResult(boolean result, String code) {
                                String msg = "";
                                if (result){
                                    Uri uri = Uri.parse(Uri.decode(code));
                                    try{
                                        Intent intentCode = new Intent(Intent.ACTION_VIEW, uri)
                                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentCode);
                                    }catch (Exception ex){
                                        msg = "無法開啟此條碼內容";
                                    }
                                }
                                if (!msg.equals("")){
                                    new InfoDialog.Builder(getParentFragmentManager())
                                            .setType("info")
                                            .setTitle("提示")
                                            .setMessage(msg).show();
                                }
                            }
                        }).scan();
                break;
            //上一頁
            case R.id.im_action_bar_pre:
                setChangeTag("首頁",null);
                break;
        }
    }

    /** all in view enum*/
    private enum ViewType{
        STORE_LIST,SEARCH_STORE,SEARCH_CITY
    }

    /**
     * Builds a GET URL for the requested type. Every request carries an Authorization bearer
     * header taken from the cache. The response arrives in onResponse or onFailure, tagged with
     * getType.
     */
    private void getData(String getType){
        String requestUrl = "";
        HttpDataClient.ClintType clintType = null;
        RequestBody requestBody = null;
        HashMap<String, String> body = new HashMap<>();
        HashMap<String, String> headerData = new HashMap<>();
        HashMap<String, String> paramData = new HashMap<>();
        headerData.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (getType){
            case DATA_QUICK_ORDER_STORE:
                //get the member's default store
                clintType = HttpDataClient.ClintType.GET;
                Cursor cursor = MemberHelper.getMember(dbHelper);
                // The member id comes from the local member table read through MemberHelper.
                String memId = cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                paramData.put("member_id",memId);
                requestUrl = new HttpDataClient().createGetParamURL(GlobalValue.defaultStoreURL, paramData);
                break;
            case DATA_QUICK_ORDER_TIME:
                clintType = HttpDataClient.ClintType.GET;
                paramData.put("store_id",quickOrderStoreMap.get("id"));
                // The pickup date sent is today, formatted yyyy-MM-dd.
                paramData.put("pickup_date",new GetDate().getNowTime("yyyy-MM-dd"));
                requestUrl = new HttpDataClient().createGetParamURL(GlobalValue.getOrderTime, paramData);
                break;
            default:
                break;
        }
        try {
            // For both request types shown, the body map stays empty, so the request is built
            // without a JSON body.
            if (body.keySet().size() != 0){
                //create request body data
                String data = new JsonToData().setMapToJson(body);
                requestBody = new HttpDataClient().createJsonRequestBody(data);
            }
            //create request info
            Request request = new HttpDataClient().setRequestBuilder(clintType, requestBody, requestUrl);
            // headerData always holds Authorization, so this branch runs on every call.
            if (headerData.keySet().size() != 0){
                //add extra header(exp. token)
                request = new HttpDataClient()
                        .addRequestMultiExtraHeader(request, headerData);
            }
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(getType)
                    .start();
        }catch (Exception ex){
            // An exception while building or starting the request is only printed.
            ex.printStackTrace();
        }
    }

    @Override
    public void getRequest(String getType, String getSetting) {

    }

    @Override
    public void onFailure(String message) {
        if (loadDialog != null){
            // dismissAllowingStateLoss avoids an IllegalStateException if the host state has
            // already been saved.
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getParentFragmentManager(),"info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線").show();
    }

    @Override
    public void onResponse(Response response, String getType, String getSetting) {
        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
        // The parsed object supplies the "message" field shown when the request counts as an
        // error.
        HashMap<String,String> getData = new JsonToData().jsonObjectToData(getSetting);
        boolean getError = false;
        // For the default-store request, 204 is treated as success, meaning the member has no
        // default store. Any other non-200 code is an error. For the time request, every status
        // code goes to the success branch.
        if (response.code() != 200){
            switch (getType){
                case DATA_QUICK_ORDER_STORE:
                    if (response.code() != 204){
                        getError = true;
                    }
                    break;
                default:
                    break;
            }
        }
        if (getError){
            new InfoDialog.Builder(getParentFragmentManager(),"info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(getData.get("message")).show();
        }else{
            switch (getType){
                case DATA_QUICK_ORDER_STORE:
                    ArrayList<HashMap<String,String>> getStoreData = new JsonToData().jsonArrayToArrayList(getSetting);
                    // A 204 or an empty array gives a size of 0. The loader is already dismissed,
                    // so nothing else happens and the user stays on this screen.
                    if (getStoreData.size() > 0){
                        quickOrderStoreMap = getStoreData.get(0);
                        getData(DATA_QUICK_ORDER_TIME);
                    }
                    break;
                case DATA_QUICK_ORDER_TIME:
                    OrderTimeDto orderTimeDto = new Gson().fromJson(getSetting, OrderTimeDto.class);
                    // The first available slot is dropped. For example, [11:00, 11:30, 12:00]
                    // becomes [11:30, 12:00], and quickOrder then uses 11:30.
                    if (orderTimeDto.available_times != null && orderTimeDto.available_times.size() > 0)
                        orderTimeDto.available_times.remove(0);
                    quickOrder(orderTimeDto);
                    break;
                default:
                    break;
            }
        }
    }

    public void quickOrder(OrderTimeDto orderTimeDto){
        // Clears the cached table-order Uri so that the next init takes the non-table branch.
        getCacheValue().tableOrderUri = null;
        // Fewer than two slots left after the removal counts as too late for today. The server
        // must therefore return at least three slots for a quick order to continue. Tapping the
        // dialog opens store selection instead.
        if (orderTimeDto.available_times == null || orderTimeDto.available_times.size() == 0 || orderTimeDto.available_times.size() == 1){{
           new InfoDialog.Builder(getParentFragmentManager(),"info")
                   .setType("info")
                   .setTitle("提示")
                   .setMessage("您好，今日訂餐時間已過，請預約明日餐點或改由其他訂餐方式")
                   .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                       @Override
                       public void onDialogClick(int which) {
                           selStore();
                       }
                   })
                   .show();
        }}else{
            //跳至訂單頁面
            getCacheValue().loadStoreTime = false;
            Date nowTime = new Date();
            SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");
            // A scan-order client ("掃碼下單") uses the current time rather than the first slot. For
            // example, at 14:05 selTime is "14:05".
            String selTime = !"掃碼下單".equals(clientDevice) ? orderTimeDto.available_times.get(0).time: sdFormat.format(nowTime);
            OrderCacheDto orderCacheDto = new OrderCacheDto();
            // Today's date joined to the slot, for example "yyyy-MM-dd" followed by a space and
            // then "11:30".
            orderCacheDto.orderTime = new GetDate().getNowTime("yyyy-MM-dd") + " " + selTime;
            orderCacheDto.storeMap = quickOrderStoreMap;
            orderCacheDto.takeMealType = "PICK_UP";
            // A table order replaces the default PICK_UP type with the scanned type and adds the
            // table number and client device.
            if (!orderType.equals("")){
                orderCacheDto.takeMealType = orderType;
                orderCacheDto.tableNumber = tableNumber;
                orderCacheDto.clientDevice = clientDevice;
            }
            // The DTO is put in the application cache before OrderInfo starts.
            getCacheValue().setOrderCacheDto(orderCacheDto);
            Intent intent = new Intent();
            intent.setClass(getActivity(),OrderInfo.class);
            startActivity(intent);
        }
    }
}
