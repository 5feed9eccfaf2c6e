/*
 * Lets the user pick an order type and a reservation time for one store, as a child page inside an
 * OrderDialog. onCreateView inflates the layout and init binds views and click listeners, then
 * onViewCreated fills store details from the cache and reservation details from the arguments.
 * Tapping the type row shows a loader and fetches the store's sale methods over HTTP, and
 * onResponse dismisses the loader and opens a list whose pick becomes the type text. The
 * reservation row swaps this page for OrderSelTime, and submit turns the type text into an enum
 * for the parent dialog.
 */
package com.david.appap_leezen.control.dialog.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.dialog.OrderDialog;
import com.david.appap_leezen.entity.dto.OrderTimeDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderSelType extends ACFragment implements View.OnClickListener, OnClientListener {
    private TextView txtStoreTitle, txtStoreAddress, txtOrderTypeVal, txtReservationTime, txtReservationRemark, txtReservationTitle;
    /**
     * Each of the two DATA_ values is passed as the HTTP client tag and comes back in onResponse
     * to choose how the body is handled.
     */
    private final String TAG_RADIO_QUICK = "radio_quick",
    TAG_RESERVATION = "btn_reservation",
    TAG_BTN_GET_ORDER_TYPE = "btn_get_order_type",
    TAG_BTN_CANCEL = "cancel",
    TAG_BTN_INTERNAL_USE = "internal_use",
    TAG_BTN_TAKEAWAY = "takeaway",
    TAG_BTN_SUBMIT = "btn_submit",
    DATA_GET_ORDER_TIME = "get_order_time",
    DATA_GET_ORDER_TYPE = "get_order_type";
    private View view;
    /**
     * storeIdStr is sent as the store_id query parameter, so setStoreId must run before any
     * request or an empty id goes out; quickTimeStr is set from the order-time response.
     */
    private String storeIdStr = "", quickTimeStr = "";
    /**
     * Stays null until the first type request, which is why every dismiss checks for null first.
     */
    private LoadDialog loadDialog;

    public OrderSelType() {
    }

    public void setStoreId(String id) {
        storeIdStr = id;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because init looks up every child view on it.
        view = inflater.inflate(R.layout.custom_dialog_fragment_select_order_type, container, false);

        init();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();

        // setView runs again below regardless, so store details are filled even with no arguments
        // or a result code of 0.
        if (data!=null && data.getInt("result_code")!=0) {
            setView();
        }

        setView();
    }

    private void getOrderType() {
        // Shown before the request starts and dismissed in onFailure or onResponse.
        loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
        getData(DATA_GET_ORDER_TYPE);
    }

    private void setView() {
        Bundle data = getArguments();
        // The cached store map holds "location" as a JSON object string, which is parsed to reach
        // its "address".
        HashMap<String, String> cache = getCacheValue().getSelOrderStoreInfoMap(), datamap;
        JsonToData data2d = new JsonToData();

        // With no cached store, the title and address keep the layout's own text.
        if (cache!=null) {
            datamap = data2d.jsonObjectToData(cache.get("location"));

            txtStoreTitle.setText(cache.get("name"));
            txtStoreAddress.setText(datamap.get("address"));
        }

        if (data!=null) {
            int code = data.getInt("result_code");
            String result = data.getString("result"), type = data.getString("order_type");

            // Only code -1 fills the reservation block; for example result "12:30" puts 12:30 in
            // the time field and order_type in the type field.
            if (code==-1) {
                txtReservationTime.setText(result);
                txtOrderTypeVal.setText(type);
                txtReservationRemark.setText("指定時間前往取餐");
                txtReservationTitle.setText("預約點餐");

            }
        }
    }
    private void init() {
        getDbHelper();

        this.txtStoreTitle = view.findViewById(R.id.txt_dialog_fragment_select_order_type_store_name);
        this.txtStoreAddress = view.findViewById(R.id.txt_dialog_fragment_select_order_type_store_address);
        this.txtReservationTitle = view.findViewById(R.id.txt_dialog_fragment_select_order_type_reservation_title);
        this.txtReservationTime = view.findViewById(R.id.txt_dialog_fragment_select_order_type_reservation_time);
        this.txtReservationRemark = view.findViewById(R.id.txt_dialog_fragment_select_order_type_reservation_remark);
        this.txtOrderTypeVal = view.findViewById(R.id.txt_dialog_fragment_select_order_type_val);

        ImageView imCancel = view.findViewById(R.id.im_dialog_fragment_select_order_type_cancel);
        Button btnNext = view.findViewById(R.id.btn_dialog_fragment_select_order_submit);
        LinearLayout viewOrderTime = view.findViewById(R.id.view_dialog_fragment_select_order_type_order_reservation),
                viewType = view.findViewById(R.id.view_dialog_fragment_select_order_type);

        // onClick calls getTag().toString() on every clicked view, so each view given this
        // listener needs a tag or the click throws.
        imCancel.setTag(TAG_BTN_CANCEL);
        btnNext.setTag(TAG_BTN_SUBMIT);
        viewType.setTag(TAG_BTN_GET_ORDER_TYPE);
        viewOrderTime.setTag(TAG_RESERVATION);

        imCancel.setOnClickListener(this);
        viewType.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        viewOrderTime.setOnClickListener(this);
    }

    private void setOrderTime() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        OrderSelTime fragment = new OrderSelTime();
        // Falls back to an empty Bundle, so the date and time read here may be null and are turned
        // into empty strings below.
        Bundle data = getBundleData();
        String d = data.getString("data_date"),
                t = data.getString("data_time");
        d = d==null? "":d;
        t = t==null? "":t;

        fragment.storeIdStr(storeIdStr);
        fragment.setCacheDateStr(d);
        fragment.setCacheTime(t);
        // The currently shown type text is handed on so the time page can carry it forward.
        fragment.orderTypeStr(txtOrderTypeVal.getText().toString());
        // This page is removed and OrderSelTime takes the view_dialog_order container without a
        // back stack entry.
        transaction.remove(this);
        transaction.replace(R.id.view_dialog_order, fragment);
        transaction.commit();
    }

    /**
     * Returns the arguments, or a new empty Bundle when there are none or they hold no keys.
     */
    private Bundle getBundleData() {
        Bundle bundle = this.getArguments();

        if (bundle==null || bundle.keySet().size()==0) {
            bundle = new Bundle();
        }
        return bundle;
    }
    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        // Dispatch goes by view id; the tag read above only has to be non-null.
        switch (v.getId()) {
            case R.id.im_dialog_fragment_select_order_type_cancel:
                ((OrderDialog)getParentFragment()).dismiss();
                break;
            case R.id.btn_dialog_fragment_select_order_submit:
                OrderDialog orderDialog = (OrderDialog) getParentFragment();
                // Stays null for any text other than the two labels below, for example the
                // layout's initial text before a type was picked.
                OrderDialog.OrderType orderType = null;
                String typeStr = txtOrderTypeVal.getText().toString();

                switch (typeStr) {
                    case "內用":
                        orderType = OrderDialog.OrderType.INTERNAL_USE;
                        break;
                    case "外帶" :
                        orderType = OrderDialog.OrderType.TAKEAWAY;
                        break;
                }

                // The reservation time goes to the parent exactly as displayed, empty or not.
                orderDialog.setOrderType(orderType, this.txtReservationTime.getText().toString());
                break;
            case R.id.view_dialog_fragment_select_order_type:
                getOrderType();
                break;
            case R.id.view_dialog_fragment_select_order_type_order_reservation:
                setOrderTime();
                break;
        }
    }

    /**
     * Builds an authorised GET request for the given DATA_ kind and starts it asynchronously, with
     * this fragment as listener.
     */
    private void getData(String doType) {
        HttpDataClient.Builder build = new HttpDataClient.Builder();
        HttpDataClient dataClient = new HttpDataClient();
        HttpDataClient.ClintType ct = null;
        Request req;
        HashMap<String, String> bodyParams = new HashMap<>(),
                params = new HashMap<>(),
                header = new HashMap<>();
        String hUri = "",
                mediaJson = "";

        // Every request carries the cached auth key as a bearer token, so the header map is never
        // empty and the header step below always runs.
        header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());

        RequestBody rb = null;

        // Any other doType leaves the method type null and the URL empty.
        switch (doType) {
            case DATA_GET_ORDER_TIME:
                ct = HttpDataClient.ClintType.GET;

                params.put("store_id", storeIdStr);
                // Asks for today's slots, formatted like yyyy-MM-dd.
                params.put("pickup_date", new GetDate().getNowTime("yyyy-MM-dd"));

                hUri = dataClient.createGetParamURL(GlobalValue.getOrderTime, params);
                break;
            case DATA_GET_ORDER_TYPE:
                ct = HttpDataClient.ClintType.GET;

                params.put("store_id", storeIdStr);
                params.put("client_device", "APP");

                hUri = dataClient.createGetParamURL(GlobalValue.getOrderTypeURL, params);
                break;
        }

        try {
            // bodyParams gets no entries in either branch, so no JSON body is attached and rb
            // stays null.
            if (bodyParams.keySet().size()!=0) {
                mediaJson = new JsonToData().setMapToJson(bodyParams); // json字串轉換
                rb = dataClient.createJsonRequestBody(mediaJson);
            }
            req = dataClient.setRequestBuilder(ct, rb, hUri);  //建立Request，設置連線方式、Json字串、網址

            if (header.keySet().size()!=0) {
                req = dataClient.addRequestMultiExtraHeader(req, header);  //建立Request，並設置需要添加的header標頭
            }

            // The doType tag set here is what onResponse later switches on.
            build.setRequest(req)  //設置client端的request
                    .setOnClientListener(this)  //獲取此類別(activity or fragment)繼承的介面
                    .setTag(doType)
                    .start();  //client開始執行
        } catch (Exception ex) {
            // A failure while building the request is only logged; no request is sent.
            ex.printStackTrace();
        }
    }
    @Override
    public void onFailure(String message) {
        // State loss is allowed because the network callback may arrive after the fragment's state
        // was saved.
        if (loadDialog!=null) {
            loadDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(Response response, String tag, String data) {
        JsonToData data2d = new JsonToData();
        // The body is parsed before the status check so the error branch can read its "message".
        HashMap<String, String> datamap = data2d.jsonObjectToData(data);

        if (loadDialog!=null) {
            loadDialog.dismissAllowingStateLoss();
        }

        if (response.code() == 200) {
            switch (tag) {
                case DATA_GET_ORDER_TYPE:
                    // sale_methods is a JSON array whose element maps each hold a "name" shown in
                    // the list row; an empty array opens no dialog and the type stays unchanged.
                    ArrayList<HashMap<String, String>> list = data2d.jsonArrayToArrayList(datamap.get("sale_methods"));
                    if (list.size()>0) {
                        SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(), list,
                                R.layout.custom_spinner_city_detail, new String[]{ "name" }, new int[]{ R.id.txt_list_store_detail_store_name });

                        new ListDialog.Builder(getParentFragmentManager())
                                .setAdapter(adapter)
                                .setOnListDialogItemListener(new ListDialog.OnListDialogItemListener() {
                                    @Override
                                    public void listItemClick(HashMap<String, String> map) {
                                        // The chosen name becomes the text that submit later maps
                                        // to an enum.
                                        txtOrderTypeVal.setText(map.get("name"));
                                    }
                                })
                                .show();
                    }
                    break;
                case DATA_GET_ORDER_TIME:
                    OrderTimeDto dto = new Gson().fromJson(data, OrderTimeDto.class);
                    // The first available slot is dropped; for example slots 10:00, 10:15, 10:30
                    // leave 10:15 and 10:30.
                    if (dto.available_times.size()>0) {
                        dto.available_times.remove(0);
                    }

                    // With no slot left, an info dialog is shown and the view is not refreshed.
                    if (dto.available_times.size()==0) {  //所選日期無可取餐時間
                        new InfoDialog.Builder(getParentFragmentManager(), "info")
                                .setType("info")
                                .setTitle("提示")
                                .setMessage("此門市所選日期無可取餐時間")
                                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                                    @Override
                                    public void onDialogClick(int which) {
                                    }
                                })
                                .show();
                    } else {
                        String today = new GetDate().getNowTime("yyyy-MM-dd"),
                                now = new GetDate().getNowTime("yyyy-MM-dd HH:mm"),
                                quickT;
                        Date nowDate = new Date();
                        DateFormat formatter = new SimpleDateFormat("HH:mm");

                        // The quick time is the first remaining slot, 10:15 in the example above,
                        // unless the cached client device equals the literal checked here, in
                        // which case the current clock time in HH:mm is used.
                        quickT = !"掃碼下單".equals(getCacheValue().orderCacheDto.clientDevice)? dto.available_times.get(0).time:formatter.format(nowDate);
                        // Joins today's date, a space and the quick time, matching the yyyy-MM-dd
                        // HH:mm pattern used just below.
                        quickTimeStr = today + " " + quickT;

                        GetDate.dateDiff(now, quickTimeStr, "yyyy-MM-dd HH:mm", "m");

                        // Refills the store and reservation texts from the cache and arguments.
                        setView();
                    }
                    break;
            }
        } else {
            // Any non-200 reply is passed to LogoutHelper together with the server's message, the
            // activity and dbHelper.
            new LogoutHelper.Builder()
                    .setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper)
                    .setErrorMsg(datamap.get("message"))
                    .check();
        }
    }

    /**
     * Left empty, so the request callback does nothing here.
     */
    @Override
    public void getRequest(String tag, String request) {

    }

}
