/*
 * Shows a scrollable list of the signed-in user's orders for a chosen date range. The list comes
 * from the server through Retrofit, is narrowed by search keys, and is shown in a RecyclerView.
 * onCreateView runs init, then setDataType, which starts loadData; getOrders' callback then passes
 * the orders as JSON to setView. The range in historyDateDto is shared through the cache, and the
 * order types sent depend on the static TabOrderHistory.orderType. Picking a range in the menu
 * stores it, shows it, sends it on and reloads; tapping a row opens that order's detail screen.
 */
package com.david.appap_leezen.control.home.order.history.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.TabOrderHistory;
import com.david.appap_leezen.control.home.order.history.OrderHistoryInfo;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.OrderHistoryHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.order.GetOrdersRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderHistoryItemAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own views, the date menu, pull-to-refresh and list taps; the
 * OnClientListener methods near the end receive the OkHttp results of requests that getData
 * starts.
 */
public class OrderHistoryList extends ACFragment implements OnClientListener, SimpleOrderHistoryItemAdapter.OnOrderItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root of the inflated layout; onCreateView must assign it before init and setDataType, which
     * look up child views through it.
     */
    private View view;
    private RecyclerView recyOrder;
    private TextView txtStartDate, txtEndDate;
    private SwipeRefreshLayout swipeView;
    /**
     * Replaced by each loadData and dismissed on every response or failure path; it stays null
     * until the first load, which is why each dismissal checks for null first.
     */
    private LoadDialog loadDialog;
    //    歷史訂單
    private final String DATA_ORDER_HISTORY = "get_order_history";
    //    選單
    private final String TAG_BTN_CHANGE_DATE = "change_date";

    /**
     * Filter keys applied through OrderHistoryHelper.searchOrderList on every setView; without
     * fragment arguments it is an empty array.
     */
    private String[] searchKeyArray;
    /**
     * Current range: startDate and endDate go into the request, while showStartDate and
     * showEndDate fill the two date labels.
     */
    private HistoryDateHelper.HistoryDateDto historyDateDto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_order_history_list, container, false);
        init();
        setDataType();
        return this.view;
    }

    /**
     * Binds views and wires listeners; the change-date row gets TAG_BTN_CHANGE_DATE because
     * onClick reads the tag of each clicked view.
     */
    private void init() {
        recyOrder = view.findViewById(R.id.recy_order_history_list);
        recyOrder.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        txtStartDate = view.findViewById(R.id.txt_order_history_start_date);
        txtEndDate = view.findViewById(R.id.txt_order_history_end_date);
        swipeView = view.findViewById(R.id.swipe_order_history);

        LinearLayout viewChangeDate = view.findViewById(R.id.view_order_history_change_date);
        viewChangeDate.setTag(TAG_BTN_CHANGE_DATE);
        viewChangeDate.setOnClickListener(this);
        swipeView.setOnRefreshListener(this);
    }

    /**
     * Parses a JSON array into one string map per order, filters it with searchKeyArray and sets a
     * new adapter, so each call replaces the whole list instead of adding to it.
     */
    private void setView(String gsonCode) {
        ArrayList<HashMap<String, String>> orderList = new ArrayList<>();
        JsonToData jsonToData = new JsonToData();
        orderList = jsonToData.jsonArrayToArrayList(gsonCode);
        orderList = OrderHistoryHelper.searchOrderList(orderList, searchKeyArray);

        // Row height is passed to the adapter as getItemHeight(0.08).
        SimpleOrderHistoryItemAdapter adapter = new SimpleOrderHistoryItemAdapter(orderList, getItemHeight(0.08));
        adapter.setOnOrderItemClickListener(this);
        this.recyOrder.setAdapter(adapter);
    }

    /**
     * Chooses how the first list is filled, based on whether the fragment was given arguments.
     */
    private void setDataType() {
        Bundle data = getArguments();
        // No arguments, or an empty Bundle, means a fresh start: the range defaults to three days
        // and only the server result is shown.
        if (null == data || data.keySet().size() == 0) {
            this.searchKeyArray = new String[0];
            this.historyDateDto = HistoryDateHelper.getSearchHistoryDate(HistoryDateHelper.DateType.ThreeDays);
            this.txtStartDate.setText(this.historyDateDto.showStartDate);
            this.txtEndDate.setText(this.historyDateDto.showEndDate);
            loadData();
        } else {
            this.searchKeyArray = data.getStringArray("data_filter");
            ArrayList<HashMap<String, String>> orderList = new ArrayList<>();
            // Unchecked cast: the caller must put an ArrayList of HashMap<String, String> under
            // data_list, or a ClassCastException is thrown here.
            orderList = (ArrayList<HashMap<String, String>>) data.getSerializable("data_list");
            orderList = OrderHistoryHelper.searchOrderList(orderList, searchKeyArray);

            // The cache must already hold a range here, since both setText calls below read it.
            this.historyDateDto = getCacheValue().orderHistoryDateDto;
            this.txtStartDate.setText(historyDateDto.showStartDate);
            this.txtEndDate.setText(historyDateDto.showEndDate);

            // The passed list is turned back into JSON so it goes through the same setView path as
            // network results, which applies searchKeyArray again. It is then fetched again for the
            // cached range, which a tab may have changed since the list was passed.
            Gson gson = new Gson();
            String gsonCode = gson.toJson(orderList);
            setView(gsonCode);
            loadData();
        }
    }

    /**
     * Shows the progress dialog before the request so that every getOrders callback has a dialog
     * to dismiss.
     */
    private void loadData() {
        this.loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
        getOrders();
    }

    /**
     * Builds a three-item range menu; each item maps "name" to the label shown and "key" to a
     * negative day offset that is read back on selection.
     */
    private void changeDataDate() {
        ArrayList<HashMap<String, String>> itemDataArray = new ArrayList<>();
        // The loop runs i = 0, 1, 2, so each case adds exactly one item, in the order 3, 7, 30
        // days.
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> item = new HashMap<>();
            String key = "";
            String value = "";
            switch (i) {
                default:
                case 0:
                    value = "前3天";
                    key = "-3";
                    break;

                case 1:
                    value = "前7天";
                    key = "-7";
                    break;

                case 2:
                    value = "前30天";
                    key = "-30";
                    break;
            }
            item.put("name", value);
            item.put("key", key);
            itemDataArray.add(item);
        }

        // Only "name" is bound to the row's text view; "key" stays in the same map and returns in
        // listItemClick.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
                itemDataArray,
                R.layout.custom_spinner_city_detail,
                new String[]{"name"},
                new int[]{R.id.txt_list_store_detail_store_name});

        new ListDialog.Builder(getChildFragmentManager())
                .setAdapter(simpleAdapter)
                .setOnListDialogItemListener(new ListDialog.OnListDialogItemListener() {
                    @Override
                    public void listItemClick(HashMap<String, String> item) {
                        String key = item.get("key");
                        HistoryDateHelper.DateType dateType = HistoryDateHelper.DateType.ThreeDays;
                        // Maps the offset back to a DateType; for example, the item with key "-7"
                        // gives SevenDays, and any unknown key falls back to ThreeDays.
                        switch (key) {
                            default:
                            case "-3":
                                dateType = HistoryDateHelper.DateType.ThreeDays;
                                break;

                            case "-7":
                                dateType = HistoryDateHelper.DateType.SevenDays;
                                break;

                            case "-30":
                                dateType = HistoryDateHelper.DateType.ThirtyDays;
                                break;
                        }

                        OrderHistoryList.this.historyDateDto = HistoryDateHelper.getSearchHistoryDate(dateType);

                        // The cache keeps the new range for TabOrderHistory and the lists opened
                        // next.
                        getCacheValue().orderHistoryDateDto = OrderHistoryList.this.historyDateDto;

                        Bundle data = new Bundle();
                        // The new range object is sent through sendBundle under the key
                        // data_filter.
                        data.putSerializable("data_filter", OrderHistoryList.this.historyDateDto);
                        sendBundle(data);

                        OrderHistoryList.this.txtStartDate.setText(OrderHistoryList.this.historyDateDto.showStartDate);
                        OrderHistoryList.this.txtEndDate.setText(OrderHistoryList.this.historyDateDto.showEndDate);

                        // Reloads with the new range; the labels are updated first so they already
                        // show it while the dialog is up.
                        loadData();
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        // Any view routed here must carry a tag, because toString is called on it without a null
        // check.
        String tag = view.getTag().toString();
        // Dispatch is by view id; only the change-date row opens the range menu.
        switch (view.getId()) {
            case R.id.view_order_history_change_date:
                changeDataDate();
                break;
        }
    }

    @Override
    public void orderClick(HashMap<String, String> orderData) {
        Bundle data = new Bundle();
        data.putString("view_type", "have_back");
        data.putString("order_id", orderData.get("id"));

        Intent intent = new Intent();
        // getActivity must be non-null here, because the intent is built with the application
        // context taken from it.
        intent.setClass(getActivity().getApplicationContext(), OrderHistoryInfo.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        this.swipeView.setRefreshing(false);
        loadData();
    }

    /**
     * Requests orders with status ALL in the current range; the type list comes from the tab, for
     * example SHOPPING sends only RETAIL and ALL sends APP and RETAIL, while any other value
     * leaves the list empty.
     */
    private void getOrders() {
        ArrayList<String> typeArray = new ArrayList<>();
        switch (TabOrderHistory.orderType) {
            case ALL:
                typeArray.add("APP");
                typeArray.add("RETAIL");
                break;
            case RESTAURANT:
                typeArray.add("APP");
                break;
            case SHOPPING:
                typeArray.add("RETAIL");
                break;
            default:
                break;
        }

        RetrofitManager.getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getOrders("Bearer " + getCacheValue().getAuthKey(),
                        "ALL",
                        ArrayListFunction.generateArrayString(typeArray),
                        this.historyDateDto.startDate,
                        this.historyDateDto.endDate)
                .enqueue(new Callback<GetOrdersRes>() {
                    @Override
                    public void onResponse(Call<GetOrdersRes> call, Response<GetOrdersRes> response) {
                        // The dialog is dismissed before the isAdded check, so it also closes when
                        // the fragment has already left the screen.
                        if (null != OrderHistoryList.this.loadDialog) {
                            OrderHistoryList.this.loadDialog.dismissAllowingStateLoss();
                        }
                        // A fragment that has left its screen by now has nothing to show this on.
                        if (!isAdded()) {
                            return;
                        }
                        // An unsuccessful status is handed to showError, which reads the error
                        // body.
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        // A missing body returns quietly and leaves the current list as it is.
                        if (null == response.body()) {
                            return;
                        }
                        if (response.body().getOrders().size() > 0) {
                            Gson gson = new Gson();
                            String gsonCode = gson.toJson(response.body().getOrders());
                            setView(gsonCode);
                        } else {
                            // With no orders, setView receives an empty string instead of a
                            // serialized empty list.
                            setView("");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetOrdersRes> call, Throwable t) {
                        // Transport failures, such as no connection, end up here rather than in
                        // onResponse.
                        httpFailure();
                    }
                });
    }

    /**
     * Closes the progress dialog, then shows a connection-error message only while the fragment is
     * added, since getParentFragmentManager throws when it is not.
     */
    private void httpFailure() {
        if (null != this.loadDialog) {
            this.loadDialog.dismissAllowingStateLoss();
        }
        if (!isAdded()) {
            return;
        }
        new InfoDialog.Builder(getParentFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    /**
     * Parses the error body into ErrorMessage and passes its message, the activity and dbHelper to
     * LogoutHelper.check; callers have already checked isAdded.
     */
    private void showError(Response<GetOrdersRes> response) {
        if (null != this.loadDialog) {
            this.loadDialog.dismissAllowingStateLoss();
        }
        if (null == response.errorBody()) {
            return;
        }
        Gson gson = new Gson();

        try {
            // An OkHttp ResponseBody can be read only once; if reading fails, the IOException is
            // only printed and no message is shown.
            ErrorMessage errorMessage = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
            new LogoutHelper.Builder()
                    .setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper)
                    .setErrorMsg(errorMessage.getMessage())
                    .check();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and starts an OkHttp request for the given tag; for DATA_ORDER_HISTORY that is a GET
     * on getOrderHistoryURL with status, start_date and end_date as query parameters.
     */
    private void getData(String tag) {
        Request request = null;
        HashMap<String, String> dataMap = new HashMap<>();
        RequestBody requestBody = null;
        HashMap<String, String> headerMap = new HashMap<>();
        HttpDataClient.ClintType clintType = null;
        String url = "";
        HashMap<String, String> params = new HashMap<>();

        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (tag) {
            case DATA_ORDER_HISTORY:
                clintType = HttpDataClient.ClintType.GET;
                params.put("status", "ALL");
                params.put("start_date", this.historyDateDto.startDate);
                params.put("end_date", this.historyDateDto.endDate);
                url = new HttpDataClient().createGetParamURL(GlobalValue.getOrderHistoryURL, params);
                break;
        }

        try {
            // A GET leaves dataMap empty, so requestBody stays null and only the URL and headers
            // are used.
            if (dataMap.keySet().size() != 0) {
                String dataJson = new JsonToData().setMapToJson(dataMap);
                requestBody = new HttpDataClient().createJsonRequestBody(dataJson);
            }

            request = new HttpDataClient().setRequestBuilder(clintType, requestBody, url);
            // headerMap always holds the Authorization entry set above, so this branch runs on
            // every call.
            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }

            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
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
        if (null != this.loadDialog) {
            this.loadDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(okhttp3.Response response, String tag, String rawData) {
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap = jsonToData.jsonObjectToData(rawData);

        if (null != this.loadDialog) {
            this.loadDialog.dismissAllowingStateLoss();
        }

        if (response.code() != 200) {
            new InfoDialog.Builder(getParentFragmentManager(), "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(dataMap.get("message"))
                    .show();
            return;
        }
        switch (tag) {
            case DATA_ORDER_HISTORY:
                setView(dataMap.get("orders"));
                break;
        }
    }
}
