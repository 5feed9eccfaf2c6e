/*
 * Drives the store search tab (tab index 3) of MainActivity under Robolectric through the
 * AppDriver rule and the helpers shared with HomeTest. The tests check that stores are listed
 * nearest first for a device position and are filtered by keyword with a search history. They also
 * check that GPS updates are requested only while the tab shows, that a city without stores is
 * reported on both the store tab and the reserve list, and that store rows open details, a dialer
 * or a map. Four of the six tests begin with storeTab(). Every test waits on visible texts instead
 * of assuming how long loading takes.
 */
package com.david.appap_leezen.store;

import static com.david.appap_leezen.AppDriver.click;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;
import static com.david.appap_leezen.home.HomeTest.confirm;
import static com.david.appap_leezen.home.HomeTest.standAt;
import static com.david.appap_leezen.home.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.store.StoreInfo;
import com.david.appap_leezen.control.main.MainActivity;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * JUnit applies this rule around every test, and each test reaches the app only through its
     * start, login, next and call methods.
     */
    @Rule
    public final AppDriver driver = new AppDriver();


    /** Tab 門市搜尋 with the person standing at Zhongli station. */
    private MainActivity storeTab() {
        MainActivity main = driver.start();
        // The position is set after start but before tab 3 becomes current, so it is already in
        // place when the tab first shows.
        standAt(24.9537, 121.2256);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Waiting for a known store name makes sure the list has loaded before the caller reads
        // texts.
        waitFor(() -> texts(main).contains("桃園中正店"));
        return main;
    }

    @Test
    public void storesNearTheDeviceNearestFirstThenByKeyword() {
        MainActivity main = storeTab();
        List<String> shown = texts(main);
        // The city picked from the position is shown among the tab's texts.
        assertTrue(shown.contains("桃園市"));
        // Nearest first: from the Zhongli position, 中壢車站店 must come earlier in the text order than
        // 桃園中正店.
        assertTrue(shown.indexOf("中壢車站店") < shown.indexOf("桃園中正店"));

        RecyclerView list = main.findViewById(R.id.recy_tab_store_detail);
        // The current adapter is kept so the wait below can tell when tapping search has put a new
        // adapter on the list.
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(main, R.id.txt_tab_store_search);
        waitFor(() -> list.getAdapter() != before);
        EditText key = main.findViewById(R.id.edit_tab_store_key);
        key.setText("中正");
        // The keyword is submitted through the IME search action, as the keyboard's search key
        // would submit it.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle();
        shown = texts(main);
        assertTrue(shown.contains("桃園中正店"));
        // Filtering by 中正 keeps only the matching store, and the keyword is then recorded in the
        // history list.
        assertFalse(shown.contains("中壢車站店"));
        assertTrue(texts(main.findViewById(R.id.recy_tab_store_search_history)).contains("中正"));

        // Clearing the history brings both stores back and leaves the history list with no text.
        click(main, R.id.txt_tab_store_clear_history);
        assertTrue(texts(main).containsAll(List.of("桃園中正店", "中壢車站店")));
        assertTrue(texts(main.findViewById(R.id.recy_tab_store_search_history)).isEmpty());
    }

    @Test
    public void theStoreTabListensForTheLocationWithoutAFixAndOnlyWhileItShows() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before start; the GPS requests held by the shadow
        // LocationManager are what shows the tab is listening.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // No standAt here, so the tab has no position yet and must still ask for updates.
        MainActivity main = driver.start();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        waitFor(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // After switching to tab 0 and draining the looper, every GPS request must be gone.
        tabs.setCurrentTab(0);
        AppDriver.idle();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void nearTheFirstCityItIsPicked() {
        MainActivity main = driver.start();
        // The test expects this position to pick 基隆市, which has no stores, so the no-stores
        // message is awaited before the city label is read.
        standAt(25.1318, 121.7393);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> texts(main).contains("此地區沒有門市，請選擇其他地區。"));
        assertEquals("基隆市", ((TextView) main.findViewById(R.id.txt_tab_store_city)).getText().toString());
    }

    @Test
    public void nearACityWithoutStoresTheStoreSearchAndTheReserveListOpenIt() {
        // The member is logged in because the test goes on to open the reserve list from tab 2.
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        standAt(24.80395, 120.96470);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> texts(main).contains("此地區沒有門市，請選擇其他地區。"));
        assertEquals("新竹市", ((TextView) main.findViewById(R.id.txt_tab_store_city)).getText().toString());
        // The no-stores info dialog is dismissed with its confirm button before the tab changes.
        confirm(main, "info", R.id.but_dialog_info_define);

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppDriver.idle();
        click(main, R.id.ib_reserve_order);
        // The reserve list, reached from the same position, must pick the same city and show the
        // same message on its own city label.
        waitFor(() -> texts(main).contains("此地區沒有門市，請選擇其他地區。"));
        assertEquals("新竹市", ((TextView) main.findViewById(R.id.txt_tab_order_city)).getText().toString());
    }

    @Test
    public void cityPickerAndAnAreaWithoutStores() {
        MainActivity main = storeTab();
        click(main, R.id.view_tab_store_city);
        // 新竹縣 from the city picker has no stores; after its dialog is confirmed, tapping 新北市 must
        // load that city's stores.
        tap(main, "新竹縣");
        waitFor(() -> texts(main).contains("此地區沒有門市，請選擇其他地區。"));
        confirm(main, "info", R.id.but_dialog_info_define);
        tap(main, "新北市");
        waitFor(() -> texts(main).contains("板橋車站店"));
    }

    @Test
    public void storeDetailsWithMapAndCall() {
        MainActivity main = storeTab();
        tap(main, "中壢車站店");
        // next() returns the StoreInfo activity that the row tap started from main.
        StoreInfo info = driver.next(main, StoreInfo.class);
        assertTrue(texts(info).containsAll(List.of("中壢車站店", "03-422-5678", "桃園市中壢區中和路139號")));
        // The description is given to the WebView as data, so the shadow's last
        // loadDataWithBaseURL call is read instead of a URL.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.web_store_info_content))
                .getLastLoadDataWithBaseURL().data.contains("中壢車站店，僅外帶。"));
        assertNotNull((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.view_store_info_map));
        // On the detail screen the call button starts ACTION_DIAL at once, with the tel: URI of
        // the number shown.
        click(info, R.id.btn_store_info_call);
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-422-5678", dial.getDataString());
    }

    @Test
    public void callAndOpenInMapsAfterConfirming() {
        MainActivity main = storeTab();
        // In the list the call icon asks first, and a tel: intent starts only after the check
        // dialog is confirmed.
        click(main, R.id.view_list_store_detail_call_phone);
        assertTrue(texts(main).contains("撥號給中壢車站店?"));
        confirm(main, "check", R.id.but_dialog_info_define);
        assertEquals("tel:03-422-5678", shadowOf(main).getNextStartedActivity().getDataString());

        // The map icon also asks first; the geo URI must start with the coordinates storeTab stood
        // at, followed by a query.
        click(main, R.id.view_list_store_detail_open_map);
        assertTrue(texts(main).contains("開啟地圖？"));
        confirm(main, "check", R.id.but_dialog_info_define);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:24.9537,121.2256?q="));
    }
}
