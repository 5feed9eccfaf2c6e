/*
 * Robolectric tests of app start and the back key, through the AppDriver rule. The start test
 * checks the five tab titles in order, waits for the home news list, and checks the cities that
 * start stored in the local database. The back-key tests check that on home the key first asks
 * before closing the app, while with order history opened over home it only closes that history.
 */
package com.david.appap_leezen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.TabOrderHistory;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.helper.custom.CityHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts the app from scratch through the driver rule below.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void startShowsTheFiveTabsTheHomeNewsAndStoresTheCities() {
        MainActivity main = driver.start();

        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        List<String> titles = new ArrayList<>();
        // Texts are collected tab by tab, so the list comparison below also checks the tabs'
        // order.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.addAll(AppDriver.texts(tabs.getChildTabViewAt(i)));
        }
        assertEquals(List.of("首頁", "線上購物", "我要點餐", "門市搜尋", "會員中心"), titles);

        // the news categories as tabs, the first one's items (pictures) in its list
        AppDriver.waitFor(() -> AppDriver.texts(main).containsAll(List.of("最新消息", "優惠活動")));
        // The home news list is found under the recy_order_history_list id, and the test waits
        // until its adapter exists and holds one item.
        RecyclerView news = main.findViewById(R.id.recy_order_history_list);
        AppDriver.waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 1);

        // City rows are read from the local database, and the list must include both names checked
        // below.
        Cursor cities = CityHelper.getAllCity(main.getDbHelper());
        List<String> names = new ArrayList<>();
        while (cities.moveToNext()) {
            names.add(cities.getString(cities.getColumnIndex("name")));
        }
        cities.close();
        assertTrue(names.containsAll(List.of("台北市", "高雄市")));
    }

    @Test
    public void backAsksBeforeClosingTheApp() {
        MainActivity main = driver.start();

        // onKeyDown is called directly with a back press, and the app answers with a confirm
        // dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertTrue(AppDriver.texts(main).contains("您確定要關閉APP嗎？"));
        // The activity must not finish until the dialog is confirmed.
        assertTrue(!main.isFinishing());

        // The confirm dialog carries the "check" tag, and its define button closes the app.
        main.getSupportFragmentManager().findFragmentByTag("check").getView().findViewById(R.id.but_dialog_info_define)
                .performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheOrderHistoryOpenedOverHomeWithoutAskingToCloseTheApp() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        // The order-count view on home opens the order history; the wait ends once a
        // TabOrderHistory fragment has a view.
        AppDriver.click(main, R.id.ll_order_count);
        AppDriver.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TabOrderHistory && f.getView() != null));

        // A full down and up pair is dispatched, so the activity's back handling sees a complete
        // press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        // The back press removes the history fragment without raising the close dialog or
        // finishing the activity.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof TabOrderHistory));
        assertTrue(!AppDriver.texts(main).contains("您確定要關閉APP嗎？"));
        assertTrue(!main.isFinishing());
    }
}
