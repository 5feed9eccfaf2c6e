/*
 * Shows the signed-in member's order history as tabs, fetching orders over HTTP for a cached date
 * range and a chosen order type. onCreateView builds the views and then checks for a stored
 * member: without one it switches to the home tab and opens Login, otherwise it shows a progress
 * dialog, seeds the date range and calls getOrders. The Retrofit reply is turned back into JSON
 * and handed to setTab, which rebuilds the tab host so each tab gets the same order list under its
 * own status filter. Error replies go to LogoutHelper, and network failures show an info dialog.
 */
package com.david.appap_leezen.control.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.order.history.page.OrderHistoryList;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.order.GetOrdersRes;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.tabmanager.TabFragmentHost;
import com.david.appap_leezen.type.FlavorType;
import com.david.appap_leezen.type.OrderType;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabOrderHistory extends ACFragment
        implements View.OnClickListener, OnClientListener {

    private View view;
    private LoadDialog loadDialog;
    private TabFragmentHost tabHost;
    private final String TAG_BTN_BACK = "back";
    private final String DATA_ORDER_HISTORY = "order_history";
    /**
     * Picks the initially selected tab in setTabSelect: "all" picks index 2, and any other value,
     * including this default, picks index 0.
     */
    private String viewTypeStr = "pick_up";

    /**
     * Static, so the chosen order type is shared by every instance and survives this fragment
     * being recreated in the same process; getOrders reads it to build the source list.
     */
    public static OrderType orderType = OrderType.ALL;
    private TextView txtOrderType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_order_history, container, false);
        // Set before init and checkLogin, which use dbHelper for the member lookup and, later, for
        // LogoutHelper.
        dbHelper = getDbHelper();
        init();
        // checkLogin runs after init because the fetch it may start ends in setTab, which needs
        // the tab host that init looks up.
        checkLogin();
        setTitle("訂單記錄查詢");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setOnChangeTabListener(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cached range makes the next checkLogin seed a fresh three-day range instead
        // of reusing this screen's range.
        getCacheValue().orderHistoryDateDto = null;
    }

    @Override
    public void getSendData(Bundle data) {
        super.getSendData(data);
        // An empty or missing bundle selects "all"; a bundle with other keys but no "view_type"
        // leaves viewTypeStr null, which selects index 0.
        if (data != null && data.keySet().size() > 0) {
            viewTypeStr = data.getString("view_type");
        } else {
            viewTypeStr = "all";
        }
        // Reselects only once the tab widget is available; otherwise setTab applies the same
        // selection when it finishes building the tabs.
        if (tabHost.getTabWidget() != null) {
            setTabSelect();
        }
    }

    private void setTabSelect() {
        int defTabIndex = 0;
        // For example, "pick_up" keeps index 0, the pending-orders tab, while "all" asks for index
        // 2.
        if ("all".equals(viewTypeStr)) {
            defTabIndex = 2;
        }
        tabHost.setCurrentTab(defTabIndex);
    }

    private void init() {
        getDbHelper();
        // action bar
        setActionBarItem(view, R.id.view_tab_order_history_bar);
        ImageView imPre = getButBack();

        // init tab host
        tabHost = view.findViewById(R.id.tab_host_tab_order_history);

        LinearLayout llOrderType = view.findViewById(R.id.ll_order_type);
        String appName = FlavorType.mwd.name();
        if (appName.equals("mwd")) {
            llOrderType.setVisibility(View.VISIBLE);
        } else {
            llOrderType.setVisibility(View.GONE);
        }
        // The current order type's value is shown as the hint, so changing the type later means
        // resetting the hint.
        txtOrderType = view.findViewById(R.id.txt_order_sale_type);
        txtOrderType.setHint(orderType.getValue());
        llOrderType.setOnClickListener(this);


        // button
        imPre.setTag(TAG_BTN_BACK);
        imPre.setOnClickListener(this);
    }

    private void checkLogin() {
        //判斷資料庫是否有會員資料
        Cursor cursor = MemberHelper.getMember(dbHelper);
        // Only the row count matters, so the cursor is closed right away, before either branch
        // runs.
        int cursorCount = cursor.getCount();
        cursor.close();
        if (cursorCount == 0) {
            //尚未登入則導回商城首頁
            setChangeTag("首頁", null);
            Intent intent = new Intent();
            intent.setClass(getActivity(), Login.class);
            getActivity().startActivity(intent);
        } else {
            // The dialog stays up until a response or failure handler dismisses it.
            loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
            // A range already in the cache is kept; a three-day range is seeded only when none
            // exists, and it must exist because getOrders reads its start and end dates.
            if (getCacheValue().orderHistoryDateDto == null) {
                getCacheValue().orderHistoryDateDto = HistoryDateHelper.getSearchHistoryDate(HistoryDateHelper.DateType.ThreeDays);
            }
            getOrders();
        }
    }
    private void setTab(String data) {
        // setup followed by removeAllTabs lets this run on every fetch, replacing the previous
        // tabs instead of appending to them.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.view_tab_order_history_content);
        tabHost.removeAllTabs();
        // Every tab gets the same parsed list; the OrderHistoryList page narrows it with the
        // statuses in its data_filter.
        ArrayList<HashMap<String, String>> list = new JsonToData().jsonArrayToArrayList(data);
        Bundle data01 = new Bundle();
        // Pending tab: orders whose status is ACCEPTED or CREATED.
        data01.putStringArray("data_filter", new String[]{"ACCEPTED", "CREATED"});
        data01.putSerializable("data_list", list);
        Bundle data02 = new Bundle();
        // Finished tab: orders that were cancelled, completed or picked up.
        data02.putStringArray("data_filter", new String[]{"CANCELLED", "COMPLETED", "PICKED_UP"});
        data02.putSerializable("data_list", list);
        Bundle data03 = new Bundle();
        data03.putStringArray("data_filter", new String[]{});
        data03.putSerializable("data_list", list);
        tabHost.addTab(tabHost.newTabSpec("待取訂單").setIndicator(setupTab("待取訂單")), OrderHistoryList.class, data01);
        tabHost.addTab(tabHost.newTabSpec("已完成訂單").setIndicator(setupTab("已完成訂單")), OrderHistoryList.class, data02);

        //設定tab寬度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        TabWidget tabWidget = tabHost.getTabWidget();
        //設定tab內容物的寬度
        for (int i = 0, len = tabWidget.getChildCount(); i < len; i++) {
            View widget = tabWidget.getChildTabViewAt(i);
            // Each tab is at least half the screen wide; on a 1080-pixel-wide display each gets a
            // 540-pixel minimum.
            widget.setMinimumWidth(width / 2);
        }

        // Applies the selection derived from viewTypeStr now that the tabs exist.
        setTabSelect();
    }
    private View setupTab(String name) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity().getApplicationContext());
        // Inflated without a parent because the tab widget attaches the indicator view itself.
        View view = layoutInflater.inflate(R.layout.custom_tab_line_bottom, null);
        TextView tabName = view.findViewById(R.id.tab_line_bottom_name);
        tabName.setText(name);
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                String appName = FlavorType.mwd.name();
                if (appName.equals("mwd")) {
                    // When the flavor check matches, this fragment is popped off the parent back
                    // stack; otherwise the host switches to the home tab.
                    getParentFragmentManager().popBackStack();
                } else {
                    setChangeTag("首頁", null);
                }
                break;
            case R.id.ll_order_type:
                List<OrderType> list = OrderType.getOrderTypes();
                String[] orderTypeList = OrderType.getOrderTypeValues();
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                builder.setTitle("選擇訂單類型");
                // which is the tapped position in orderTypeList, so getOrderTypeValues and
                // getOrderTypes must list the types in the same order for list.get(which) to match
                // the tapped label.
                builder.setItems(orderTypeList, (dialog, which) -> {
                    orderType = list.get(which);
                    txtOrderType.setHint(orderType.getValue());
                    // Refetches at once with the new type and the same cached date range.
                    getOrders();
                });
                AlertDialog dialog=builder.create();
                dialog.show();
                break;
        }
    }
    
    //取得使用者的訂單記錄
    private void getOrders() {

        //判定使用者選擇的訂單類型
        ArrayList<String> list = new ArrayList<>();
        // Maps the type to source channels: ALL sends APP and RETAIL, RESTAURANT only APP,
        // SHOPPING only RETAIL, and any other type an empty list.
        switch (orderType) { 
            case ALL:
                list.add("APP");
                list.add("RETAIL");
                break;
            case RESTAURANT:
                list.add("APP");
                break;
            case SHOPPING:
                list.add("RETAIL");
                break;
            default:
                break;
        }
        
        RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getOrders("Bearer " + getCacheValue().getAuthKey(),
                        "ALL",
                        ArrayListFunction.generateArrayString(list),
                        getCacheValue().orderHistoryDateDto.startDate,
                        getCacheValue().orderHistoryDateDto.endDate)
                .enqueue(new Callback<GetOrdersRes>() {
                    @Override
                    public void onResponse(Call<GetOrdersRes> call, Response<GetOrdersRes> response) {
                        // Dismissed before the isAdded check so the progress dialog is closed even
                        // when the fragment has already left its screen.
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        // A fragment that has left its screen by now has nothing to show this on.
                        if (!isAdded()) {
                            return;
                        }

                        // Non-2xx replies go to showError, which passes the server's error message
                        // to LogoutHelper.
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }

                        if (response.body() == null) {
                            return;
                        }

                        // The orders are serialized back to JSON because setTab takes JSON text
                        // and parses it with JsonToData; an empty list is passed as an empty
                        // string instead.
                        if (response.body().getOrders().size() > 0) {
                            setTab(new Gson().toJson(response.body().getOrders()));
                        } else {
                            setTab("");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetOrdersRes> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void httpFailure() {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        // getParentFragmentManager throws on a fragment that is not attached, so the dialog is
        // skipped in that case.
        if (!isAdded()) {
            return;
        }

        new InfoDialog.Builder(getParentFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    private void showError(Response response) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        // Only the error body is examined; a failed reply without one just closes the dialog and
        // shows nothing.
        if (response.errorBody() != null) {
            Gson gson = new Gson();
            ErrorMessage message;
            try {
                // string() reads the body stream once; the parsed message text is what
                // LogoutHelper.check receives.
                message = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new LogoutHelper.Builder()
                        .setActivity((ACappActivity) getActivity())
                        .setDbHelper(dbHelper)
                        .setErrorMsg(message.getMessage())
                        .check();
            } catch (IOException e) {
                // A read failure is only printed, so the user sees no message in that case.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the OkHttp form of the history request: a GET to the history URL with status ALL and
     * the cached start and end dates as query parameters, plus a bearer Authorization header; the
     * reply arrives in onResponse or onFailure, tagged with data.
     */
    private void getData(String data) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> extraHeaderMap = new HashMap<>();
        String urlStr = "";
        HttpDataClient.ClintType clintType = null;
        HashMap<String, String> param = new HashMap<>();
        extraHeaderMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (data) {
            case DATA_ORDER_HISTORY:
                clintType = HttpDataClient.ClintType.GET;
                param.put("status", "ALL");
                param.put("start_date", getCacheValue().orderHistoryDateDto.startDate);
                param.put("end_date", getCacheValue().orderHistoryDateDto.endDate);
                urlStr = new HttpDataClient().createGetParamURL(GlobalValue.getOrderHistoryURL, param);
                break;
        }
        try {
            RequestBody requestBody = null;
            // map is never filled here, so the GET request is built with no body.
            if (map.keySet().size() != 0) {
                String jsonStrMap = new JsonToData().setMapToJson(map);
                requestBody = new HttpDataClient().createJsonRequestBody(jsonStrMap);
            }
            Request request = new HttpDataClient().setRequestBuilder(clintType, requestBody, urlStr);
            if (extraHeaderMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, extraHeaderMap);
            }
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(data)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String data) {

    }

    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }

        // Uses the child fragment manager, whereas httpFailure uses the parent one.
        new InfoDialog.Builder(getChildFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    @Override
    public void onResponse(okhttp3.Response response, String tag, String data) {
        // Parsed before the status check so the non-200 branch can read the body's "message"
        // value.
        HashMap<String, String> map = new JsonToData().jsonObjectToData(data);
        if (response.code() != 200) {
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            //登出使用者
            new LogoutHelper.Builder()
                    .setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper)
                    .setErrorMsg(map.get("message"))
                    .check();
        } else {
            // Only the DATA_ORDER_HISTORY tag is handled; any other tag does nothing here.
            switch (tag) {
                case DATA_ORDER_HISTORY:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    String orderStr = map.get("orders");
                    // A reply without an "orders" key rebuilds the tabs from an empty string, the
                    // same as an empty Retrofit order list.
                    if (orderStr != null) {
                        setTab(map.get("orders"));
                    } else {
                        setTab("");
                    }
                    break;
            }
        }
    }
}
