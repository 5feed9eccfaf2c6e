/*
 * Hosts the app's bottom-tab main screen. onCreate ends any earlier instance held in the static
 * field, sets up the tab host, and builds the tabs either at once or after AppInfoHelper finishes
 * loading when the cached auth key is empty. initTab takes the launch intent's link host into
 * deepLinkHost, which setSelTab and deepLinkAction both switch on, so it must be set before either
 * runs. Fragments switch tabs through tabChange, and every selection path recolours the tab titles
 * through changeTabSelectText.
 */
package com.david.appap_leezen.control.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.OrderOptionFragment;
import com.david.appap_leezen.control.home.TabHome;
import com.david.appap_leezen.control.home.TabMember;
import com.david.appap_leezen.control.home.TabOrder;
import com.david.appap_leezen.control.home.TabOrderHistory;
import com.david.appap_leezen.control.home.TabStore;
import com.david.appap_leezen.control.home.member.MemberInfo;
import com.david.appap_leezen.control.home.order.history.OrderHistoryInfo;
import com.david.appap_leezen.entity.global.AppCache;
import com.david.appap_leezen.helper.custom.AppInfoHelper;
import com.david.appap_leezen.model.BottomNavigationModel;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.tabmanager.TabFragmentHost;
import com.david.appap_leezen.type.FlavorType;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends ACappActivity implements ACFragment.OnChangeTabListener {

    /**
     * Latest created instance; onCreate finishes the previous one before replacing it, so at most
     * one instance is left in the field.
     */
    public static MainActivity mainActivity;

    private TabFragmentHost tabHost;

    /**
     * Stays "" when there is no link, which neither switch matches, so tab 0 is selected and
     * nothing is started.
     */
    private String deepLinkHost = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (mainActivity != null) {mainActivity.finish();}

        mainActivity = MainActivity.this;

        init();

        // 取得AccKey
        if (getCacheValue().authKey.equals("")) {
            new AppInfoHelper.Builder()
                    .setActivity(MainActivity.this)
                    .setDbHelper(dbHelper)
                    .setOnInfoLoadDoneListener(new AppInfoHelper.OnInfoLoadDoneListener() {
                        @Override
                        public void loadAppInfoDone() {
                            initTab();
                        }
                    })
                    .start();
        } else {
            // Tabs are built only once an auth key exists, either cached already or fetched by the
            // helper above.
            initTab();
        }

    }

    private void initTab() {

        Uri uri = getIntent().getData();

        // A link with no host, such as a bare word, is matched by its whole string instead of its
        // host.
        if (uri != null) deepLinkHost = uri.getHost() == null ? uri.toString() : uri.getHost();

        setpTab();

        setSelTab();

        deepLinkAction(uri);

    }

    /*****
     * 執行 link 行為
     *
     *****/

    private void deepLinkAction(Uri orderUri) {
        Class aClass = null;
        switch (deepLinkHost) {
            case "home": // 首頁
                // Home needs no extra screen; the default tab selection already shows it.
                aClass = null;
                break;
            case "order": // 點餐 & 菜單
                aClass = null;
                // The order link is kept in the cache instead of opening a screen, so later order
                // screens can read it from there.
                getCacheValue().tableOrderUri = orderUri;
                break;
            case "order_info":
            case "order_confirm":
                aClass = OrderHistoryInfo.class;
                break;
            case "member_info":
                aClass = MemberInfo.class;
                break;
            default:
                break;
        }

        // Only order_info, order_confirm and member_info open a screen, and each gets the full
        // link as its intent data.
        if (aClass != null) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), aClass);
            intent.setData(orderUri);
            startActivity(intent);
        }

        // Clears the link from the launch intent so that later reads of getIntent().getData() see
        // no link.
        getIntent().setData(null);

    }

    /*****
     * 選取行為
     *****/

    // 選取對應的 tab item
    private void setSelTab() {

        switch (deepLinkHost) {
            case "member_center":
                // Index 4 is the member tab in the five-tab list built by setpTab.
                changeTabSelectText(4);
                tabHost.setCurrentTab(4);
                break;
            default:
                changeTabSelectText(0);
                break;
        }

    }

    private void init() {

        getDbHelper();

        tabHost = findViewById(android.R.id.tabhost);
        // Tab fragments are placed in realtabcontent, the same container tabChange adds order
        // history to.
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.realtabcontent);

    }

    /*****
     * 產生 Tab
     *****/

    private void setpTab() {
        BottomNavigationModel tabHome = new BottomNavigationModel("首頁", R.drawable.custom_background_tab_home, TabHome.class);
        BottomNavigationModel tabOrder = new BottomNavigationModel("我要點餐", R.drawable.custom_background_tab_order, OrderOptionFragment.class);
        BottomNavigationModel tabOrderHistory = new BottomNavigationModel(AppCache.TAB_ORDER_HISTORY_TITLE, R.drawable.custom_background_tab_order_history, TabOrderHistory.class);
        BottomNavigationModel tabStore = new BottomNavigationModel("門市搜尋", R.drawable.custom_background_tab_search_store, TabStore.class);
        BottomNavigationModel tabMember = new BottomNavigationModel("會員中心", R.drawable.custom_background_tab_member, TabMember.class);
        BottomNavigationModel tabShopping = new BottomNavigationModel("線上購物", R.drawable.custom_background_tab_shopping, TabOrder.class);

        // 宣告物件
        ArrayList<BottomNavigationModel> list = new ArrayList<>();

        // Tab
        switch (FlavorType.valueOf("mwd")) {
            case mwd:
                Bundle bundle = new Bundle();
                // Only the shopping tab gets a bundle; the other tabs are added with whatever
                // bundle their model holds by default.
                bundle.putString("sale_type", "DEFAULT");
                tabShopping.setTabBundle(bundle);
                list.addAll(
                        new ArrayList(Arrays.asList(tabHome, tabShopping, tabOrder, tabStore, tabMember))
                );
                break;
            case fivestarlimitpot:
                list.addAll(
                        new ArrayList(Arrays.asList(tabHome, tabStore, tabMember))
                );
                break;
            default:
                list.addAll(
                        new ArrayList(Arrays.asList(tabHome, tabOrder, tabOrderHistory, tabStore, tabMember))
                );
                break;
        }

        // 設置底摟 Tab Style
        for (BottomNavigationModel model : list) {
            tabHost.addTab(
                    tabHost.newTabSpec(model.getTabName()).setIndicator(
                            setTab(
                                    model.getTabName(),
                                    model.getTabIcon()
                            )
                    ),
                    model.getTabClass(),
                    model.getTabBundle()
            );
        }

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // Copies the loop counter into an effectively final local so the click lambda can
            // capture the index.
            int tempIndex = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(v -> {
                // Replacing the click listener means every tab tap passes through here, so the
                // title colour is updated together with the tab.
                tabHost.setCurrentTab(tempIndex);
                changeTabSelectText(tempIndex);
            });
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        TabWidget tabWidget = tabHost.getTabWidget();
        int count = tabWidget.getChildCount();
        if (count >= 2) {
            for (int i = 0; i < count; i++) {
                View child = tabWidget.getChildTabViewAt(i);
                // Splits the screen width evenly, for example 1080 px over 5 tabs gives each tab a
                // minimum of 216 px; with fewer than two tabs no width is set.
                child.setMinimumWidth(width / count);
            }
        }

    }

    private View setTab(String name, Integer drawable) {
        // Inflated with no parent; the tab host attaches the view as the tab's indicator.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_view, null);
        ImageView icon = view.findViewById(R.id.im_tab_image);
        TextView title = view.findViewById(R.id.txt_tab_title);

        TextView count = view.findViewById(R.id.txt_tab_count);

        // When no drawable is given, the icon keeps whatever the layout sets.
        if (drawable != null) icon.setImageResource(drawable);

        title.setText(name);
        return view;
    }

    /*****
     * 改變 FragmentTabView 後的 TabMsg
     *
     * @param tag -> 當前 TabView Tag
     *****/

    @Override
    public void tabChange(String tag, Bundle bundles) {
        tabHost.setCurrentTabByTag(tag);
        // no tab has the tag (訂單詳情 in this flavor): the order history opens over the tabs, as TabHome's order count opens it
        if (!tag.equals(tabHost.getCurrentTabTag())) {
            getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new TabOrderHistory()).addToBackStack(null).commit();
            return;
        }
        changeTabSelectText(tabHost.getCurrentTab());

        int delayTime = 1000; // 延遲 1 秒
        Handler timer = new Handler();
        // fragment 0 may be a dialog fragment shown over the tabs (the pop-up banner, a loader): only a tab takes the bundle
        timer.postDelayed(() -> {
            // get(0) throws when no fragment is attached at the moment the timer fires.
            Fragment first = getSupportFragmentManager().getFragments().get(0);
            if (first instanceof ACFragment) ((ACFragment) first).setBundleData(bundles);
        }, delayTime);

    }

    /*****
     * 切換 Tab 顏色變更
     *
     * @param pos -> 目前 Tab 選取的位置
     *****/

    private void changeTabSelectText(int pos) {
        // Every title is first reset to brown_grey, then only pos is set to sys_color; pos must be
        // below the tab count or getChildAt returns null.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView mTextView = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.txt_tab_title);
            mTextView.setTextColor(getColor(R.color.brown_grey));
        }
        TextView mTextView = tabHost.getTabWidget()
                .getChildAt(pos).findViewById(R.id.txt_tab_title);
        mTextView.setTextColor(getColor(R.color.sys_color));
    }

    /*****
     * 返回鍵事件
     *****/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is shown only when the fragment back stack is empty, so an order history
        // added by tabChange is closed by the default back handling first.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new InfoDialog.Builder(getSupportFragmentManager(), "check")
                    .setTitle("離開")
                    .setMessage("您確定要關閉APP嗎？")
                    .setDefine("確認")
                    .setCancel("取消")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int code) {
                            if (code == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                        }
                    }).show();
            // Returning true consumes the key, so the activity closes only when the dialog's
            // positive button calls finish.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
