/*
 * Lets the user choose a pickup date and time for an order and then hands the choice back to
 * OrderSelType. Tapping the date row fetches the store's base settings, and the reply opens a date
 * picker that runs from today to today plus available_days. Tapping the time row fetches the
 * pickup times for the chosen date and shows them in a list dialog. Both requests go out through
 * getData, and onResponse routes each reply by its tag. Confirm needs both fields filled, while
 * back returns whatever is shown. The store id and cached values must be set before the view is
 * created and before any request is made.
 */
package com.david.appap_leezen.control.dialog.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.dto.OrderTimeDto;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One instance acts both as the click listener for its rows and as the HTTP callback target, so
 * clicks start requests and the replies come back to this same object.
 */
public class OrderSelTime extends ACFragment implements View.OnClickListener , OnClientListener {

    /**
     * Each of these view tags goes on a clickable view in init, but onClick dispatches on the view
     * id and reads the tag only through getTag().toString().
     */
    private final String TAG_BTN_SEL_DATE = "sel_date" ;
    private final String TAG_BTN_SEL_TIME = "sel_time" ;

    private final String TAG_BTN_BACK = "back" ;
    private final String TAG_BTN_CONFIRM = "confirm" ;

    /**
     * These request tags travel with each HTTP call and return in onResponse, which uses them to
     * decide which reply it is handling.
     */
    private final String DATA_GET_ORDER_TIME = "get_order_time" ;
    private final String DATA_GET_ORDER_BASE_OPTION = "get_order_base_option" ;

    private View view ;
    private TextView txtDate , txtTime ;

    /**
     * An empty string means "not set"; the checks in onCreateView and the order_type bundle entry
     * rely on this.
     */
    private String storeIdStr = "" ;
    private String orderTypeStr = "" ;
    private String cacheDateStr = "" , cacheTime = "" ;

    /**
     * This progress dialog is shown only for the time request; onFailure and onResponse dismiss it
     * whenever it is non-null.
     */
    private LoadDialog loadDialog ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.custom_dialog_fragment_select_order_time , container , false) ;
        init() ;

        // The cached values are read only here, so setCacheDateStr and setCacheTime must be called
        // before the view is created for a reopened selection to be restored.
        if (!cacheDateStr.equals("")) {
            txtDate.setText(cacheDateStr);
        }

        if (!cacheTime.equals("")){
            txtTime.setText(cacheTime);
        }

        return view;
    }

    /**
     * * 初始化
     */
    private void init(){
        getDbHelper();

        txtDate = view.findViewById(R.id.txt_dialog_fragment_select_order_time_order_date);
        txtTime = view.findViewById(R.id.txt_dialog_fragment_select_order_time_order_time);
        TextView txtConfirm = view.findViewById(R.id.txt_dialog_fragment_select_order_time_confirm);

        ImageView imgBack = view.findViewById(R.id.im_dialog_fragment_select_order_time_back);

        LinearLayout viewDate = view.findViewById(R.id.view_dialog_fragment_select_order_time_order_date);
        LinearLayout viewTime = view.findViewById(R.id.view_dialog_fragment_select_order_time_order_time);

        // onClick calls getTag().toString() on whatever was clicked, so every view registered
        // below must carry a tag or the click throws a NullPointerException.
        viewDate.setTag(TAG_BTN_SEL_DATE);
        viewTime.setTag(TAG_BTN_SEL_TIME);

        txtConfirm.setTag(TAG_BTN_CONFIRM);

        imgBack.setTag(TAG_BTN_BACK);

        viewDate.setOnClickListener(this);
        viewTime.setOnClickListener(this);

        txtConfirm.setOnClickListener(this);

        imgBack.setOnClickListener(this);
    }

    /**
     * 用來關閉選擇時段
     * 並返回資料至OrderSelType
     * @param bundle 取餐資料
     */
    private void sendBackData(Bundle bundle){
        // Closes this screen by swapping in a fresh OrderSelType that carries the bundle and the
        // store id, and removes this fragment in the same transaction.
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderSelType orderSelType = new OrderSelType();

        // Every fragment currently held by the parent manager, this one included, receives the
        // same result bundle as its arguments.
        for (Fragment fragment : fragmentManager.getFragments()){
            fragment.setArguments(bundle);
        }

        // The pop is only queued here, like the commit below, so both take effect after this
        // method returns.
        getParentFragmentManager().popBackStack();
        orderSelType.setArguments(bundle);
        orderSelType.setStoreId(storeIdStr);

        fragmentTransaction.remove(OrderSelTime.this);
        fragmentTransaction.replace(R.id.view_dialog_order , orderSelType);
        fragmentTransaction.commit();
    }

    /**
     * 用來選擇日期
     */
    private void selDate(String jsonStr) {
        final Calendar min = Calendar.getInstance(); // 最小日期：今天
        final Calendar max = Calendar.getInstance();

        // available_days is read from the base settings JSON as a string and bounds how far ahead
        // a date may be picked.
        String days = (String) new JsonToData().jsonObjectToData(jsonStr).get("available_days");

        DatePickerDialog datePickerDialog = new DatePickerDialog();
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Months from the picker are zero-based, and both parts are zero-padded:
                // monthOfYear 2 and dayOfMonth 5 give "03" and "05", so the text reads year-03-05.
                int m = monthOfYear + 1;
                String month , day ;

                if (m < 10) {
                    month = "0" + m;
                }else {
                    month = "" + m;
                }

                if (dayOfMonth < 10 ){
                    day = "0" + dayOfMonth ;
                } else {
                    day = "" + dayOfMonth ;
                }

                txtDate.setText(year + "-" + month + "-" + day);
                // The time is cleared because the time list depends on the date, which is sent as
                // pickup_date by the time request.
                txtTime.setText("");
            }
        }, min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
        int addDay = 0 ;

        // A missing or empty value falls back to 0, and a non-numeric one leaves addDay at 0 after
        // the exception is printed. In both cases max equals today, so only today can be picked;
        // "7" allows today through seven days ahead.
        if (days == null || days.equals("")){
            days = "0" ;
        }
        try{
            addDay = Integer.parseInt(days);
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }

        max.add(Calendar.DATE , addDay);

        dpd.setMinDate(min);
        dpd.setMaxDate(max);
        dpd.setAccentColor(getResources().getColor(R.color.sys_color));
        dpd.show(getActivity().getSupportFragmentManager(), "date");
    }

    /**
     * 用來選擇時間
     */
    private void selTime() {
        final Calendar calendar = Calendar.getInstance();

        TimePickerDialog timePickerDialog = new TimePickerDialog();
        TimePickerDialog timePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                String hour = "" , min = "";
                if (hourOfDay < 10){
                    hour = "0" + hourOfDay ;
                }else {
                    hour = "" + hourOfDay ;
                }

                if (minute < 10) {
                    min = "0" + minute ;
                }else {
                    min = "" + minute ;
                }

                txtTime.setText(hour + ":" + min);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);

        timePicker.setAccentColor(getResources().getColor(R.color.sys_color));
        timePicker.show(getActivity().getSupportFragmentManager(), "date");
    }

    @Override
    public void onClick(View v) {
        // All four views registered in init carry a tag, so this call does not receive null here.
        String tag = v.getTag().toString();

        Bundle bundle = new Bundle();
        int resultCode = 0;
        String result = "", date, time;
        date = txtDate.getText().toString();
        time = txtTime.getText().toString();

        switch (v.getId()) {
            case R.id.view_dialog_fragment_select_order_time_order_date:
                // No progress dialog is shown for the date request; the date picker opens only
                // once the settings reply reaches onResponse.
                getData(DATA_GET_ORDER_BASE_OPTION);
                break;
            case R.id.view_dialog_fragment_select_order_time_order_time:
                // The progress dialog appears before the request and stays up until onFailure or
                // onResponse dismisses it.
                loadDialog = LoadDialog.progressShow(getParentFragmentManager() , "請稍候") ;
                getData(DATA_GET_ORDER_TIME);
                break;
            case R.id.txt_dialog_fragment_select_order_time_confirm:
                // Only when both texts are non-empty do result_code become RESULT_OK and result
                // become the date and time joined by one space; otherwise result stays empty and
                // the user is prompted instead.
                if (!date.equals("") && !time.equals("")) {
                    resultCode = Activity.RESULT_OK;
                    result = date + " " + time;
                }

                if (result.equals("")){
                    new InfoDialog.Builder(getParentFragmentManager() , "info").setType("info").setTitle("提示").setMessage("請選擇日期/時間").show();
                }else {
                    bundle.putInt("result_code", resultCode);
                    bundle.putString("data_date", date);
                    bundle.putString("data_time", time);
                    bundle.putString("result", result);
                    bundle.putString("order_type" , orderTypeStr.equals("") ? "" : orderTypeStr);

                    sendBackData(bundle);
                }
                break;
            case R.id.im_dialog_fragment_select_order_time_back:
                // Back always sends result_code 0 and an empty result, even when both date and
                // time are filled, along with the current texts.
                bundle.putInt("result_code", resultCode);
                bundle.putString("data_date", date);
                bundle.putString("data_time", time);
                bundle.putString("result", result);
                bundle.putString("order_type" , orderTypeStr.equals("") ? "" : orderTypeStr);

                sendBackData(bundle);
                break;
        }
    }

    /**
     * Supplies the store id sent as store_id by both requests and passed on to OrderSelType, so it
     * must be set before the user taps a row.
     */
    public void storeIdStr(String str){
        storeIdStr = str ;
    }

    public void orderTypeStr(String str){
        orderTypeStr = str ;
    }

    public void setCacheDateStr(String cacheDateStr) {
        this.cacheDateStr = cacheDateStr;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * 獲取資料
     * @param tag 資料透傳通道
     */
    private void getData(String tag){
        // Both known tags build GET requests whose parameters go in the query string.
        // requestBodyMap stays empty, so body remains null.
        RequestBody body = null ;
        Request request = null ;
        String url = "" ;

        HashMap<String , String > requestBodyMap = new HashMap<>() ;
        HashMap<String , String > headMap = new HashMap<>() ;
        HashMap<String , String > map = new HashMap<>() ;

        HttpDataClient.ClintType clintType = null ;
        HttpDataClient client = null ;

        // Every request carries a Bearer token taken from the cached auth key.
        headMap.put("Authorization" , "Bearer " + getCacheValue().getAuthKey());

        switch (tag){
            case DATA_GET_ORDER_BASE_OPTION:
                clintType = HttpDataClient.ClintType.GET ;
                map.put("store_id" , storeIdStr) ;

                client = new HttpDataClient();
                url = client.createGetParamURL(GlobalValue.baseSettingURL , map) ;
                break;
            case DATA_GET_ORDER_TIME:
                clintType = HttpDataClient.ClintType.GET ;
                map.put("store_id" , storeIdStr) ;
                // The date is sent exactly as displayed: the picker's yyyy-MM-dd text, a cached
                // value, or an empty string if no date was chosen.
                map.put("pickup_date" , txtDate.getText().toString()) ;

                client = new HttpDataClient();
                url = client.createGetParamURL(GlobalValue.getOrderTime , map) ;
                break;
        }

        try{
            if (requestBodyMap.keySet().size() != 0) {
                String s = new JsonToData().setMapToJson(requestBodyMap);
                body = new HttpDataClient().createJsonRequestBody(s);
            }

            request = new HttpDataClient().setRequestBuilder(clintType , body , url);

            if (headMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request , headMap);
            }

            // The call runs asynchronously, and its reply arrives in onResponse or onFailure
            // carrying the same tag.
            new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(tag).start();
        }catch (Exception e){
            // An exception while building or starting the request is only printed, and no callback
            // follows.
            e.printStackTrace();
        }
    }

    /**
     * The raw request callback is not used by this screen.
     */
    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onFailure(String message) {
        // A failure only closes the progress dialog; no message is shown to the user.
        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(Response response, String tag, String resultStr) {
        JsonToData jsonToData = new JsonToData();
        // The body is parsed before the status check so that its "message" field is available for
        // error handling.
        HashMap<String, String> result = jsonToData.jsonObjectToData(resultStr);

        if (loadDialog != null){
            loadDialog.dismissAllowingStateLoss();
        }

        boolean errFlag = false ;

        // A non-200 reply to the settings request is not treated as an error; selDate still runs,
        // and if the body lacks available_days, only today can be picked.
        if (response.code() != 200) {
            switch (tag){
                case DATA_GET_ORDER_BASE_OPTION:
                    break;
                default:
                    errFlag = true ;
                    break;
            }
        }

        if (errFlag) {
            // The error text comes from the body's message when present, otherwise from the HTTP
            // reason phrase; LogoutHelper receives it along with the activity and dbHelper.
            String msg = result.get("message");
            new LogoutHelper.Builder()
                    .setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper)
                    .setErrorMsg(msg == null ? response.message() : msg)
                    .check();
        } else {
            switch (tag) {
                case DATA_GET_ORDER_BASE_OPTION:
                    selDate(resultStr);
                    break;
                case DATA_GET_ORDER_TIME:

                    OrderTimeDto orderTimeDto = new Gson().fromJson(resultStr ,OrderTimeDto.class) ;

                    // The first available time is always dropped. With three times, two remain;
                    // with only one, the list becomes empty and the "no pickup time" dialog is
                    // shown.
                    if (orderTimeDto.available_times.size() > 0) {
                        orderTimeDto.available_times.remove(0);
                    }

                    if (orderTimeDto.available_times.size() == 0){
                        new InfoDialog.Builder(getParentFragmentManager() , "info").setType("info").setTitle("提示").setMessage("此門市所選日期無可取餐時間").setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                            @Override
                            public void onDialogClick(int which) {

                            }
                        }).show();
                    } else {

                        ArrayList<HashMap<String , String >> list = new JsonToData().jsonArrayToArrayList(result.get("available_times")) ;
                        // This list is rebuilt from the raw JSON and drops its first entry too, so
                        // it holds the same times that the OrderTimeDto check above counted.
                        list.remove(0) ;

                        // Each list entry's "time" value is bound to the single text view of the
                        // row layout.
                        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity().getApplicationContext() , list , R.layout.custom_spinner_city_detail , new String[]{"time"} , new int[]{R.id.txt_list_store_detail_store_name});

                        new ListDialog.Builder(getParentFragmentManager()).setAdapter(simpleAdapter).setOnListDialogItemListener(new ListDialog.OnListDialogItemListener() {
                            @Override
                            public void listItemClick(HashMap<String, String> map) {
                                // The chosen entry's time fills txtTime, which the confirm button
                                // reads later.
                                txtTime.setText(map.get("time"));
                            }
                        }).show();
                    }
                    break;
            }
        }
    }
}
