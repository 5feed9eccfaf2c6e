/*
 * Hosts the points screen: current and expiring point totals above two tabs that each show a
 * PointHistory list. On creation it checks the local member login, sends a non-logged-in user to
 * Login, and otherwise seeds the shared three-day range if none is cached. It then fires one
 * history request and fills the point totals from the local member record. When the reply arrives,
 * onResponse builds both tabs with the same "logs" array and a different point_type filter for
 * each, fills the expiring-points line, and highlights the first tab. The tabs are built even when
 * the request fails with an error status, so the screen still has its tabs.
 */
package com.david.appap_leezen.control.home.point;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.tabmanager.TabFragmentHost;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Activity that listens for its back button, for tab-change calls from its fragments and for HTTP
 * replies.
 */
public class PointHistoryMain extends ACappActivity implements View.OnClickListener, ACFragment.OnChangeTabListener, OnClientListener {
    private TextView txtNowPoint, txtInvalidPoint, txtInvalidRemark, txtPointExpireDate;
    private TabFragmentHost tabHost;
    private LoadDialog loadDialog;

    private final String TAG_BTN_BACK = "back";
    /**
     * Request tag; matched in onResponse to route the history reply.
     */
    private final String DATA_POINT_HISTORY = "point_history";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up views inside it.
        setContentView(R.layout.activity_point_history_main);
        init();
        String title = "紅利點數";
        setTitle(title);
        loadData();
    }

    private void init() {
        // Its return value is discarded; it is called before any use of dbHelper in loadData and
        // setView.
        getDbHelper();
        setActionBarItem(R.id.view_point_history_main_bar);
        ImageView butBack = getButBack();
        tabHost = findViewById(R.id.tab_host_point_history);
        txtNowPoint = findViewById(R.id.txt_point_history_main_now_point);
        txtInvalidPoint = findViewById(R.id.txt_point_history_main_invalid_point);
        txtPointExpireDate = findViewById(R.id.txt_point_expire_date);
        txtInvalidRemark = findViewById(R.id.txt_point_history_main_remark);
        butBack.setTag(TAG_BTN_BACK);
        butBack.setOnClickListener(this);
    }

    private void setView() {
        Cursor memberCursor = MemberHelper.getMember(dbHelper);
        // Reads the "points" column from the member cursor returned by MemberHelper.getMember.
        Double points = memberCursor.getDouble(memberCursor.getColumnIndex("points"));
        memberCursor.close();
        // The "#" pattern prints a whole number with no grouping, so a stored 123.6 shows as
        // "124".
        DecimalFormat decimalFormat = new DecimalFormat("#");
        txtNowPoint.setText(decimalFormat.format(points));
        // The invalid-points label starts out equal to the current total; onResponse overwrites it
        // when the server sends expiring points.
        txtInvalidPoint.setText(txtNowPoint.getText().toString());
    }

    private void loadData() {
        if (MemberHelper.checkMemberLogin(dbHelper)) {
            // Only seeds the range when none is cached, so a range chosen earlier in a tab is
            // kept; getData reads this value, so it must be set first.
            if (getCacheValue().pointHistoryDateDto == null) {
                getCacheValue().pointHistoryDateDto = HistoryDateHelper.getSearchHistoryDate(HistoryDateHelper.DateType.ThreeDays);
            }
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
            // The request is sent before setView, which reads the local database straight away
            // while the reply arrives later.
            getData(DATA_POINT_HISTORY);
            setView();
        } else {
            // Without a login, no request is made, Login is opened, and this screen is closed.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), Login.class);
            startActivity(intent);
            finish();
        }
    }

    private void setTab(String json) {
        // Sets up the host on every call; fragments go into the content container in this layout.
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.view_point_history_main_content);
        ArrayList<HashMap<String, String>> listMap = new JsonToData().jsonArrayToArrayList(json);
        Bundle bundle1 = new Bundle();
        // Both tabs get the same list and differ only in their point_type filter array; the first
        // tab's filter holds the five consumption and transfer types.
        bundle1.putStringArray("data_filter", new String[]{"new_consumption", "sales_return_reduction", "transfer_out", "transfer_in", "zero"});
        bundle1.putSerializable("data_list", listMap);
        Bundle bundle2 = new Bundle();
        bundle2.putStringArray("data_filter", new String[]{"exchange", "exchange_sell_back"});
        bundle2.putSerializable("data_list", listMap);
        // Both tabs use PointHistory; the tab text also serves as the tag that tabChange selects
        // by.
        tabHost.addTab(tabHost.newTabSpec("消費累積").setIndicator(setupTab("消費累積")), PointHistory.class, bundle1);
        tabHost.addTab(tabHost.newTabSpec("活動兌換").setIndicator(setupTab("活動兌換")), PointHistory.class, bundle2);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            int index = i;
            // Each tab's own click listener restyles the labels and then switches tabs; index is
            // copied to a local so the listener captures each tab's own position.
            tabHost.getTabWidget().getChildAt(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTabSelectText(index);
                    tabHost.setCurrentTab(index);
                }
            });
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        TabWidget tabWidget = tabHost.getTabWidget();

        int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabView = tabWidget.getChildTabViewAt(i);
            // Dividing by 2.01 instead of 2 leaves a few pixels spare: on a 1080-pixel-wide screen
            // each tab is at least 537, or 1074 for both.
            tabView.setMinimumWidth((int) (widthPixels / 2.01));
        }
    }

    private View setupTab(String text) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_line_bottom, null);
        // Each indicator fills its slot and has a 3-pixel right margin that separates the tabs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = 3;
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getColor(R.color.white_gray));
        TextView txtName = view.findViewById(R.id.tab_line_bottom_name);
        // The dimension is already in pixels, so the unit is set to pixels to avoid scaling it
        // twice.
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
        txtName.setText(text);
        return view;
    }

    private void changeTabSelectText(int index) {
        // Every label is first reset to grey and normal weight, so the previously selected tab
        // loses its highlight before the chosen one is set bold in the brand color.
        for (int i = 0; i < (tabHost.getTabWidget().getChildCount()); i++) {
            ((TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_line_bottom_name)).setTextColor(getColor(R.color.brown_grey));
            ((TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_line_bottom_name)).setTypeface(Typeface.DEFAULT);
        }
        ((TextView) tabHost.getTabWidget().getChildAt(index)
                .findViewById(R.id.tab_line_bottom_name)).setTextColor(getColor(R.color.sys_color));
        ((TextView) tabHost.getTabWidget().getChildAt(index)
                .findViewById(R.id.tab_line_bottom_name)).setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered here, so every view seen has a tag.
        String tag = v.getTag().toString();
        switch (tag) {
            case TAG_BTN_BACK:
                finish();
                break;
        }
    }

    @Override
    public void tabChange(String tag, Bundle bundle) {
        // Called from a fragment with a tab's tag; the labels are restyled from the resulting
        // current index.
        tabHost.setCurrentTabByTag(tag);
        changeTabSelectText(tabHost.getCurrentTab());
    }

    private void getData(String mode) {
        Request request;
        HttpDataClient.ClintType clintType = null;
        HashMap<String, String> bodyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> paramMap = new HashMap<>();
        RequestBody requestBody = null;
        String url = "";
        // The cached auth key is sent as a Bearer token.
        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (mode) {
            case DATA_POINT_HISTORY:
                clintType = HttpDataClient.ClintType.GET;
                // The range comes from the cache that loadData seeded, so it is never read before
                // it is set on this path.
                paramMap.put("start_date", getCacheValue().pointHistoryDateDto.startDate);
                paramMap.put("end_date", getCacheValue().pointHistoryDateDto.endDate);
                HttpDataClient httpDataClient = new HttpDataClient();
                url = httpDataClient.createGetParamURL(GlobalValue.getPointHistoryURL, paramMap);
                break;
        }
        try {
            // The GET puts nothing in the body map, so the body stays null.
            if (bodyMap.keySet().size() != 0) {
                String json = new JsonToData().setMapToJson(bodyMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }
            request = new HttpDataClient().setRequestBuilder(clintType, requestBody, url);
            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }
            // The mode is passed along as the tag so that onResponse can route the reply.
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
        // On a network failure the tabs are never built, and only the message is shown.
        new InfoDialog.Builder(getSupportFragmentManager(), "info").setType("info").setTitle("提示").setMessage("連線錯誤，請檢查網路連線").show();
    }

    @Override
    public void onResponse(Response response, String tag, String json) {
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> jsonMap = jsonToData.jsonObjectToData(json);
        // For an error status, LogoutHelper gets the server's "message", and the tabs are still
        // built with an empty list and the first tab highlighted.
        if (response.code() != 200) {
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            new LogoutHelper.Builder().setActivity(this).setDbHelper(dbHelper).setErrorMsg(jsonMap.get("message")).check();
            setTab("");
            changeTabSelectText(0);
        } else {
            switch (tag) {
                case DATA_POINT_HISTORY:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    // The "logs" array string is passed to both tabs as it is; an empty string is
                    // used when it is absent.
                    if (jsonMap.get("logs") != null) {
                        setTab(jsonMap.get("logs"));
                    } else {
                        setTab("");
                    }
                    // Only the first entry of "points_expire" is used; an absent or empty array
                    // leaves the initial labels from setView unchanged.
                    if (jsonMap.get("points_expire") != null) {
                        ArrayList<HashMap<String, String>> listMap = new JsonToData().jsonArrayToArrayList(jsonMap.get("points_expire"));
                        if (!listMap.isEmpty()) {
                            String deadLine = listMap.get(0).get("dead_line");
                            // Keeps the first ten characters of "dead_line", so that value must be
                            // at least ten characters long.
                            String expireDateText = deadLine.substring(0, 10) + " 即將失效點數";
                            txtPointExpireDate.setText(expireDateText);
                            txtInvalidPoint.setText(listMap.get(0).get("expired_point"));
                        }
                    }
                    // The first tab is current after setTab, so it is the one that gets the
                    // highlight.
                    changeTabSelectText(0);
                    break;

            }
        }
    }
}
