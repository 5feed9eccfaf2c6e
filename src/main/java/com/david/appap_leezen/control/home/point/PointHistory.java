/*
 * Shows one tab's list of point-history entries for a date range, and lets the user pick a 3-, 7-
 * or 30-day range or swipe to reload. On creation the arguments decide the path: with a passed-in
 * list and filter array it shows that list at once, then fetches again; with no arguments it uses
 * an empty filter and a three-day range and only fetches. Every fetch goes through loadData, which
 * shows a wait dialog, then getData, whose GET request reads the range from the shared cache
 * value. The result comes back in onResponse, which closes the dialog and hands the "logs" JSON to
 * setView; setView filters by point_type and swaps in a new adapter.
 */
package com.david.appap_leezen.control.home.point;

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
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.adapter.recycle.SimplePointHistoryAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fragment for one history tab; it is its own click, refresh and HTTP callback listener.
 */
public class PointHistory extends ACFragment implements View.OnClickListener, OnClientListener, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private TextView txtStartDate, txtEndDate, txtNoneData;
    private RecyclerView recyHistory;
    private LoadDialog loadDialog;
    /**
     * Range shown in the two date labels; the request itself reads the cached copy, so the two are
     * kept equal when the user changes the range.
     */
    private HistoryDateHelper.HistoryDateDto historyDateDto;
    private SwipeRefreshLayout swipeView;

    /**
     * Request tag for the history fetch; onResponse switches on it to route the reply.
     */
    private final String DATA_POINT_HISTORY = "get_point_history";

    /**
     * Point types kept for this tab; setView filters every list against it, including lists that
     * come back from the server.
     */
    private String[] searchKeyArray;

    /**
     * Tag on the change-date button; onClick reads it to choose the action.
     */
    private final String TAG_BTN_CHANGE_DATE = "change_date";

    public PointHistory() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept so that init can look up child views after inflation.
        view = inflater.inflate(R.layout.fragment_point_history, container, false);
        init();
        // Must run after init, since it writes to the date labels and the list view that init
        // looks up.
        setDataType();
        return view;
    }

    private void init() {
        recyHistory = view.findViewById(R.id.recy_point_history_list);
        // Vertical list without reverse layout, so the rows appear in the same order as the JSON
        // array.
        recyHistory.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        txtStartDate = view.findViewById(R.id.txt_point_history_start_date);
        txtEndDate = view.findViewById(R.id.txt_point_history_end_date);
        swipeView = view.findViewById(R.id.swipe_point_history);
        txtNoneData = view.findViewById(R.id.txt_point_history_none);
        LinearLayout btnChange = view.findViewById(R.id.view_point_history_change_date);
        // The tag, not the view id, is what onClick switches on.
        btnChange.setTag(TAG_BTN_CHANGE_DATE);
        btnChange.setOnClickListener(this);
        swipeView.setOnRefreshListener(this);
    }

    private void setDataType() {
        Bundle bundle = getArguments();
        String listData, showStartDate, showEndDate;
        // The host passes the filter under "data_filter" and the already-fetched list under
        // "data_list"; an empty bundle counts the same as no bundle.
        if (bundle != null && bundle.keySet().size() != 0) {
            searchKeyArray = bundle.getStringArray("data_filter");
            ArrayList<HashMap<String, String>> dataArray = (ArrayList<HashMap<String, String>>) bundle.getSerializable("data_list");
            dataArray = ArrayListFunction.searchMultiKey(dataArray, searchKeyArray, "point_type");
            // Uses the range from the shared cache so that this tab shows the same dates as the
            // host and any other tab.
            historyDateDto = getCacheValue().pointHistoryDateDto;
            showStartDate = historyDateDto.showStartDate;
            showEndDate = historyDateDto.showEndDate;
            txtStartDate.setText(showStartDate);
            txtEndDate.setText(showEndDate);
            // The list goes back to JSON so that both this path and the server path feed setView
            // the same input form. It is then fetched again for the cached range, which a tab may
            // have changed since the list was passed.
            listData = new Gson().toJson(dataArray);
            setView(listData);
            loadData();
        } else {
            // With no arguments, an empty filter array is passed to the point_type filter in
            // setView.
            searchKeyArray = new String[]{};
            // This three-day range only fills the labels and the field; the request in getData
            // still reads the range from the cache.
            historyDateDto = HistoryDateHelper.getSearchHistoryDate(HistoryDateHelper.DateType.ThreeDays);
            showStartDate = historyDateDto.showStartDate;
            showEndDate = historyDateDto.showEndDate;
            txtStartDate.setText(showStartDate);
            txtEndDate.setText(showEndDate);
            loadData();
        }
    }

    private void loadData() {
        // The dialog is kept in a field so that onResponse or onFailure can close it when the
        // async reply arrives.
        loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
        getData(DATA_POINT_HISTORY);
    }

    private void changeDataDate() {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // Builds three fixed choices whose "key" values are matched in listItemClick below; the
        // default case is never reached, because i only runs from 0 to 2.
        for (int i = 0; i < 3; i++) {
            String name;
            String key;
            HashMap<String, String> map = new HashMap<>();
            switch (i) {
                case 0:
                    name = "前3天";
                    key = "-3";
                    break;
                case 1:
                    name = "前7天";
                    key = "-7";
                    break;
                case 2:
                    name = "前30天";
                    key = "-30";
                    break;
                default:
                    name = "前3天";
                    key = "-3";
                    break;
            }
            map.put("name", name);
            map.put("key", key);
            data.add(map);
        }
        // Only the "name" column is bound to the row text; "key" rides along in each map and comes
        // back in the click callback.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.custom_spinner_city_detail, new String[]{"name"}, new int[]{R.id.txt_list_store_detail_store_name});
        new ListDialog.Builder(getChildFragmentManager()).setAdapter(adapter).setOnListDialogItemListener(new ListDialog.OnListDialogItemListener() {
            @Override
            public void listItemClick(HashMap<String, String> hashMap) {
                String itemKey = hashMap.get("key");
                HistoryDateHelper.DateType dateType;
                switch (itemKey) {
                    case "-3":
                        dateType = HistoryDateHelper.DateType.ThreeDays;
                        break;
                    case "-7":
                        dateType = HistoryDateHelper.DateType.SevenDays;
                        break;
                    case "-30":
                        dateType = HistoryDateHelper.DateType.ThirtyDays;
                        break;
                    default:
                        dateType = HistoryDateHelper.DateType.ThreeDays;
                        break;
                }
                // Choosing "-7", for example, maps to SevenDays, and that range replaces both the
                // field and the cached value.
                historyDateDto = HistoryDateHelper.getSearchHistoryDate(dateType);
                // The cache must be written before loadData runs, because getData reads the start
                // and end dates from the cache and not from the field.
                getCacheValue().pointHistoryDateDto = historyDateDto;
                Bundle bundle = new Bundle();
                // Under this key the bundle holds the new date range, not the filter array that
                // the fragment arguments hold under the same key.
                bundle.putSerializable("data_filter", historyDateDto);
                sendBundle(bundle);
                txtStartDate.setText(historyDateDto.showStartDate);
                txtEndDate.setText(historyDateDto.showEndDate);
                loadData();
            }
        }).show();
    }

    private void setView(String json) {
        // The point_type filter runs again here because server results arrive unfiltered; lists
        // from the arguments pass through it twice, with the same keys both times.
        ArrayList<HashMap<String, String>> listArray = new JsonToData().jsonArrayToArrayList(json);
        listArray = ArrayListFunction.searchMultiKey(listArray, searchKeyArray, "point_type");
        // A new adapter is set on each call, so each load replaces the whole list instead of
        // adding to it.
        SimplePointHistoryAdapter adapter = new SimplePointHistoryAdapter(listArray, getItemHeight(0.2));
        recyHistory.setAdapter(adapter);
        // An empty result hides the list and shows the no-data text, and a non-empty one does the
        // opposite, so exactly one of the two is visible.
        if (listArray.size() > 0) {
            txtNoneData.setVisibility(View.GONE);
            recyHistory.setVisibility(View.VISIBLE);
        } else {
            txtNoneData.setVisibility(View.VISIBLE);
            recyHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the change-date button is registered here, so every view seen has a tag.
        String tag = v.getTag().toString();
        switch (tag) {
            case TAG_BTN_CHANGE_DATE:
                changeDataDate();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, because loadData shows its own wait dialog for the
        // reload.
        swipeView.setRefreshing(false);
        loadData();
    }

    private void getData(String mode) {
        Request request;
        // Stays null and the URL stays empty unless the mode matches a case below.
        HttpDataClient.ClintType clintType = null;
        HashMap<String, String> bodyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> paramMap = new HashMap<>();
        RequestBody requestBody = null;
        String url = "";
        // The stored auth key is sent as a Bearer token on every request.
        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (mode) {
            case DATA_POINT_HISTORY:
                clintType = HttpDataClient.ClintType.GET;
                // The dates come from the cached range, so a range change takes effect only once
                // it is written to the cache.
                paramMap.put("start_date", getCacheValue().pointHistoryDateDto.startDate);
                paramMap.put("end_date", getCacheValue().pointHistoryDateDto.endDate);
                HttpDataClient httpDataClient = new HttpDataClient();
                url = httpDataClient.createGetParamURL(GlobalValue.getPointHistoryURL, paramMap);
                break;
        }
        try {
            // The history GET puts nothing in the body map, so no request body is built and the
            // body stays null.
            if (bodyMap.keySet().size() != 0) {
                String json = new JsonToData().setMapToJson(bodyMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }
            request = new HttpDataClient().setRequestBuilder(clintType, requestBody, url);
            // Always true here, since the Authorization header is added above.
            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }
            // The mode is passed along as the tag so that onResponse can tell which request
            // replied.
            new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(mode).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String data) {

    }

    @Override
    public void onFailure(String msg) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        // Network failures only show a message; the list keeps whatever it showed before.
        new InfoDialog.Builder(getParentFragmentManager(), "info").setType("info").setTitle("提示").setMessage("連線錯誤，請檢查網路連線").show();
    }

    @Override
    public void onResponse(Response response, String tag, String json) {
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> jsonMap = jsonToData.jsonObjectToData(json);
        // Any status other than 200 goes to LogoutHelper along with the server's "message" field,
        // and the list is left unchanged.
        if (response.code() != 200) {
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            new LogoutHelper.Builder().setActivity(((ACappActivity) getActivity())).setDbHelper(dbHelper).setErrorMsg(jsonMap.get("message")).check();
        } else {
            switch (tag) {
                case DATA_POINT_HISTORY:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    // "logs" holds the JSON array of entries as a string; an empty string is
                    // passed when it is absent, so the list is rebuilt and can show the no-data
                    // text.
                    if (jsonMap.get("logs") != null) {
                        setView(jsonMap.get("logs"));
                    } else {
                        setView("");
                    }
                    break;

            }
        }
    }
}
