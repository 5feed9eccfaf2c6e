/*
 * Exercises the home screen and the ways into the app under Robolectric: news, banners and the
 * daily pop-up, choosing a default store by location, quick ordering against store hours, scanned
 * links, deep links, push notifications and the version check. Each test starts MainActivity
 * through the AppDriver rule and arranges state on its fake server (time of day, store hours, app
 * version). It then asserts the texts shown or the intents the app starts. The static helpers
 * standAt, tap and confirm are public.
 */
package com.david.appap_leezen.home;

import static com.david.appap_leezen.AppDriver.idle;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.OrderOptionFragment;
import com.david.appap_leezen.control.home.TabOrder;
import com.david.appap_leezen.control.home.member.MemberInfo;
import com.david.appap_leezen.control.home.news.NewsInfo;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.history.OrderHistoryInfo;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.control.main.StartPage;
import com.david.appap_leezen.model.scan.ScanActivity;
import com.david.appap_leezen.model.service.MyFcmService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.Intents;
import com.karumi.dexter.DexterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final AppDriver driver = new AppDriver();


    @Test
    public void homeShowsNewsTabsBannersAndThePopUpOnceADay() {
        MainActivity main = driver.start();
        // The pop-up arrives as a dialog fragment tagged "dialog", added once the home data
        // answers.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(texts(main).containsAll(List.of("最新消息", "優惠活動")));
        // the pop-up banner's picture, from the server's /img/
        ImageView popUp = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.iv_banner);
        waitFor(() -> popUp.getDrawable() instanceof BitmapDrawable);
        // Closing it through its button lets the banner and news checks reach the screen
        // underneath.
        confirm(main, "dialog", R.id.ib_close);

        ViewPager banners = main.findViewById(R.id.pager_tab_home_loop);
        String link = driver.server.url() + "/pages?pg=NEWS";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        // A browser activity is registered for exactly this VIEW intent, so the link resolves in
        // the shadow package manager.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        banners.getChildAt(0).performClick();
        // Clicking the first banner starts a VIEW intent whose data is the banner's link.
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());

        // a news item is its picture; its text shows once it is opened
        RecyclerView news = main.findViewById(R.id.recy_order_history_list);
        // The server's news list holds one item, so a child count of one means it has loaded.
        waitFor(() -> news.getChildCount() == 1);
        news.getChildAt(0).performClick();
        NewsInfo info = driver.next(main, NewsInfo.class);
        assertTrue(texts(info).containsAll(List.of("春季新品", "2024-03-01")));

        // A second start on the same day: once the banner adapter is set and work settles, the
        // home data has been handled, yet no pop-up is added.
        MainActivity again = driver.start();
        waitFor(() -> ((ViewPager) again.findViewById(R.id.pager_tab_home_loop)).getAdapter() != null);
        AppDriver.settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void newsThatAnswersAfterTheScreenIsRebuiltLeavesTheOldScreenAlone() {
        MainActivity main = driver.start();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        synchronized (driver.server) {
            // back on the home tab, which asks for the news again
            tabs.setCurrentTab(1);
            idle();
            tabs.setCurrentTab(0);
            idle();
            // a change of settings, such as the font size, builds the screen anew before the news arrives
            main.recreate();
            idle();
        }
        // No assertion follows; the test passes when settling delivers the late news answer
        // without an exception.
        AppDriver.settle();
    }

    @Test
    public void chooseTheDefaultStore() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        // Granting location before the click lets the store list open directly; the next test
        // shows that without it, Dexter asks first.
        standAt(25.0143, 121.4637);
        AppDriver.click(main, R.id.view_tab_home_sel_store);
        // The coordinates are near 板橋車站店, which the list then shows.
        waitFor(() -> texts(main).contains("板橋車站店"));
        tap(main, "板橋車站店");
        // Tapping a store opens an OrderOptionFragment that names it.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderOptionFragment));
        idle();
        assertTrue(texts(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderOptionFragment).findFirst().get().getView()).contains("板橋車站店"));

        MainActivity again = driver.start();
        TextView label = again.findViewById(R.id.txt_tab_home_show_sel_store);
        // A fresh start reads the chosen store back as the default shown on the home tab.
        waitFor(() -> label.getText().toString().equals("板橋車站店"));
    }

    @Test
    public void choosingTheDefaultStoreKeepsTheDefaultStorePanelHiddenOnceLocationIsAllowed() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        AppDriver.click(main, R.id.view_tab_home_sel_store);
        DexterActivity ask = driver.next(main, DexterActivity.class);
        standAt(25.0143, 121.4637);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Both location permissions are granted through Dexter's own result callback, as a user
        // would.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> texts(main).contains("板橋車站店"));
        View panel = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabOrder).findFirst().get().getView().findViewById(R.id.view_tab_order_default_store);
        // Once location is allowed, the default-store panel of the order tab stays GONE.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void quickOrderTakesTheSecondPickUpTimeOrSaysTodayIsOver() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        String session = main.getCacheValue().getAuthKey();
        // With an invalid auth key the quick order fails, and the button must be enabled again
        // afterwards.
        main.getCacheValue().setAuthKey("expired");
        AppDriver.click(main, R.id.im_tab_home_start_order);
        AppDriver.settle();
        assertTrue(main.findViewById(R.id.im_tab_home_start_order).isEnabled());
        main.getCacheValue().setAuthKey(session);

        // At 08:00, hours ending 09:15 give the over-for-today message. Hours ending 09:30 give a
        // pick-up time of 09:15, by the test's name the second one offered.
        driver.server.setTimeOfDay(LocalTime.of(8, 0));
        driver.server.setStoreHours("S001", "09:00", "09:15");
        AppDriver.click(main, R.id.im_tab_home_start_order);
        waitFor(() -> texts(main).contains("您好，今日訂餐時間已過，請預約明日餐點或改由其他訂餐方式"));
        confirm(main, "info", R.id.but_dialog_info_define);

        driver.server.setStoreHours("S001", "09:00", "09:30");
        AppDriver.click(main, R.id.im_tab_home_start_order);
        OrderInfo order = driver.next(main, OrderInfo.class);
        // Today is formatted in the default time zone, as the pick-up label shows it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(texts(order).containsAll(List.of("台北旗艦店", "取餐時間：" + today + " 09:15")));
    }

    @Test
    public void scannedLinkIsOpened() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        AppDriver.click(main, R.id.im_tab_home_open_mwd_pay);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "appapleezen%3A%2F%2Fmember_center"));
        idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("appapleezen://member_center", opened.getDataString());
    }

    @Test
    public void deepLinksLandOnTheirScreens() {
        driver.login(driver.start(), "0912345678", "123456");
        // member_center lands on tab 4 and home on tab 0.
        assertEquals(4, tabs(driver.start(link("member_center"))).getCurrentTab());
        assertEquals(0, tabs(driver.start(link("home"))).getCurrentTab());
        MemberInfo member = driver.next(driver.start(link("member_info")), MemberInfo.class);
        waitFor(() -> texts(member).contains("王小明"));
        // order_info forwards its order_id query to the OrderHistoryInfo it starts.
        Intent order = shadowOf(driver.start(link("order_info?order_id=O1"))).getNextStartedActivity();
        assertEquals(OrderHistoryInfo.class.getName(), order.getComponent().getClassName());
        assertEquals("O1", order.getData().getQueryParameter("order_id"));
    }

    @Test
    public void tableOrderLinkOpensTheOrderForThatTable() {
        driver.login(driver.start(), "0912345678", "123456");
        MainActivity main = driver.start(link("order?store_id=S002&store_name=板橋車站店&type=DINE_IN"
                + "&client_device=掃碼下單&table_number=12"));
        OrderInfo order = driver.next(main, OrderInfo.class);
        assertTrue(texts(order).contains("板橋車站店"));
        // The table number and DINE_IN come from the link's query into the order cache.
        assertEquals("12", order.getCacheValue().getOrderCacheDto().tableNumber);
        assertEquals("DINE_IN", order.getCacheValue().getOrderCacheDto().takeMealType);

        MainActivity untyped = driver.start(link("order?store_id=S002&store_name=板橋車站店&client_device=掃碼下單&table_number=12"));
        // Without a type query, the order falls back to PICK_UP.
        assertEquals("PICK_UP", driver.next(untyped, OrderInfo.class).getCacheValue().getOrderCacheDto().takeMealType);

        driver.server.setTimeOfDay(LocalTime.of(8, 0));
        driver.server.setStoreHours("S002", "09:00", "09:15");
        driver.server.setStoreHours("S001", "09:00", "09:30");
        // At 08:00 the linked store S002 is over for today, while S001 still has a time, so the
        // quick order that follows is a plain PICK_UP.
        MainActivity late = driver.start(link("order?store_id=S002&store_name=板橋車站店&type=DINE_IN&table_number=12"));
        waitFor(() -> texts(late).contains("您好，今日訂餐時間已過，請預約明日餐點或改由其他訂餐方式"));
        confirm(late, "info", R.id.but_dialog_info_define);
        AppDriver.click(late, R.id.im_tab_home_start_order);
        assertEquals("PICK_UP", driver.next(late, OrderInfo.class).getCacheValue().getOrderCacheDto().takeMealType);
    }

    @Test
    public void pushOpensItsLinkThroughStartPageOrOutside() {
        driver.login(driver.start(), "0912345678", "123456");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // internal pushes open through StartPage; starting its saved intent lands on the member
        // centre tab.
        Robolectric.setupService(MyFcmService.class).onMessageReceived(push("internal", "appapleezen://member_center"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新品上市", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartPage.class.getName(), tap.getComponent().getClassName());
        assertEquals(4, tabs(driver.start(tap)).getCurrentTab());

        // Cancelling first makes get(0) the notification of the next push.
        notifications.cancelAll();
        Robolectric.setupService(MyFcmService.class).onMessageReceived(push("external", "https://example.com/sale"));
        tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // external pushes become an implicit VIEW intent with no component.
        assertNull(tap.getComponent());
        assertEquals("https://example.com/sale", tap.getDataString());
    }

    @Test
    public void newerServerVersionAsksForTheUpdate() {
        // A server version newer than the app's triggers the update dialog.
        driver.server.setAndroidVersion("3.10");
        MainActivity main = driver.start();
        waitFor(() -> texts(main).contains("請更新APP至最新版本"));
        confirm(main, "alert", R.id.but_dialog_info_define);
        // Confirming opens the market page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("appapleezen://" + path));
    }

    private static TabHost tabs(Activity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    private static RemoteMessage push(String linkType, String linkUrl) {
        // The data keys are those the app's FCM service reads: title, body, link_type and
        // link_url.
        Bundle data = new Bundle();
        data.putString("title", "新品上市");
        data.putString("body", "拿鐵新上市");
        data.putString("link_type", linkType);
        data.putString("link_url", linkUrl);
        return new RemoteMessage(data);
    }

    /** The person stands here and lets the app read the location. */
    public static void standAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the fix is simulated, so the app can read
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Taps the first visible view that shows the text (or the clickable view around it). */
    public static void tap(Activity activity, String text) {
        View view = AppDriver.find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text to the nearest ancestor with a click listener. If none has
        // one, the climb fails once the parent is no longer a View.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling lets the click's work finish before the caller checks the result.
        idle();
    }


    /** Clicks a button of the dialog fragment with this tag. */
    public static void confirm(FragmentActivity activity, String tag, int button) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(button).performClick();
        // Idling lets the dialog's click handling run before the caller checks. A missing tag
        // fails on the lookup.
        idle();
    }
}
