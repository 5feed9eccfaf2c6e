/*
 * Robolectric tests of the member centre after the seeded member logs in: TabMember, its drawer
 * items, and the screens they open. memberTab logs in, selects tab 4 and waits until TabMember
 * shows a point value; the main field keeps the activity for later lookups and is replaced after a
 * recreate. Results are checked in the shown texts, in the local database, on the server through
 * driver.call, and by decode, which reads the QR and barcode images with ZXing. Activities that
 * the taps start are picked up with driver.next, and the dialogs they raise are found by tag.
 */
package com.david.appap_leezen.member;

import static com.david.appap_leezen.AppDriver.idle;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.ShowMemberCodeDialog;
import com.david.appap_leezen.control.dialog.WebDialog;
import com.david.appap_leezen.control.home.TabMember;
import com.david.appap_leezen.control.home.member.MemberInfo;
import com.david.appap_leezen.control.home.member.MemberModifyPassword;
import com.david.appap_leezen.control.home.member.MemberModifyPhoneCarrier;
import com.david.appap_leezen.control.home.message.MessageInfo;
import com.david.appap_leezen.control.home.message.MessageList;
import com.david.appap_leezen.control.home.point.PointHistoryMain;
import com.david.appap_leezen.control.home.ticket.MemberTicketInfo;
import com.david.appap_leezen.control.home.ticket.MemberTicketMain;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.control.web.BaseWebInfo;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The member centre: TabMember after logging in, its drawer, and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * Each test gets a fresh driver, which starts the app and holds its server.
     */
    @Rule
    public final AppDriver driver = new AppDriver();
    /**
     * login() assigns this field, and the rotation test replaces it with the recreated activity.
     */
    MainActivity main;

    @Test
    public void summaryOnHomeAndMemberTabRefreshesOnPull() throws Exception {
        TabMember tab = memberTab();
        assertTrue(texts(tab.getView()).containsAll(List.of("王小明", "一般會員", "會員編號：M0001")));
        assertEquals("500", text(tab.getView(), R.id.txt_tab_member_point));
        assertEquals("2", text(tab.getView(), R.id.txt_tab_member_ticket));
        assertEquals("0", text(tab.getView(), R.id.txt_tab_member_order_count));
        // The menu icon's only text is the unread badge, which reads "2" for the seeded member's
        // two unread messages.
        assertEquals(List.of("2"), texts(tab.getView().findViewById(R.id.im_tab_member_menu)));

        // A ticket is used on the server directly, so the pull refresh must bring the count down
        // from 2 to 1.
        driver.call("PATCH", "/v1/tickets/use", "{\"ticket_id\":\"TK001\"}");
        tab.onRefresh();
        waitFor(() -> text(tab.getView(), R.id.txt_tab_member_ticket).equals("1"));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Switching to home must show the same refreshed data there too.
        waitFor(() -> texts(main).containsAll(List.of("Hi, 王小明", "點數: 500 = 50元", "1張", "0張")));
    }

    @Test
    public void memberCodeDrawsCardQrAndIdBarcodeFlipsAndRefreshes() throws Exception {
        TabMember tab = memberTab();
        tap(tab.getView(), R.id.view_tab_member_member_card);
        // The member code dialog is added under its tag after the tap, so the test waits before
        // casting.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("付款") != null);
        ShowMemberCodeDialog dialog = (ShowMemberCodeDialog) main.getSupportFragmentManager().findFragmentByTag("付款");
        View view = dialog.getView();
        assertTrue(texts(view).contains("會員編號：M0001"));
        // The QR code and the barcode carry different values: the QR holds a 13-digit number,
        // while the barcode holds the member number.
        assertEquals("2000000000001", decode(view, R.id.im_dialog_member_code_qr_code));
        assertEquals("M0001", decode(view, R.id.im_dialog_member_code_barcode));

        // The current face is recorded rather than assumed, so the flip check holds whichever code
        // shows first.
        boolean qrShown = view.findViewById(R.id.im_dialog_member_code_qr_code).getVisibility() == View.VISIBLE;
        tap(view, R.id.view_dialog_member_code_change_code);
        assertEquals(!qrShown, view.findViewById(R.id.im_dialog_member_code_qr_code).getVisibility() == View.VISIBLE);

        // The refresh replaces the dialog with a new instance under the same tag, which the
        // reference comparison detects.
        tap(view, R.id.view_mwd_pay_show_code_refresh);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("付款") instanceof ShowMemberCodeDialog
                && main.getSupportFragmentManager().findFragmentByTag("付款") != dialog);
    }

    @Test
    public void memberCodeShowsTheSameCodesAfterTheScreenRotates() throws Exception {
        TabMember tab = memberTab();
        tap(tab.getView(), R.id.view_tab_member_member_card);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("付款") != null);
        // Resumed activities are snapshotted before the recreate, so the new MainActivity is the
        // resumed one not in the snapshot.
        List<Activity> before = List.copyOf(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        main.recreate();
        idle();
        main = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(activity -> !before.contains(activity)).findFirst().get();
        // The fragment manager restores the dialog under its tag, and the restored dialog must
        // draw the same codes.
        View view = main.getSupportFragmentManager().findFragmentByTag("付款").getView();
        assertTrue(texts(view).contains("會員編號：M0001"));
        assertEquals("2000000000001", decode(view, R.id.im_dialog_member_code_qr_code));
    }

    @Test
    public void copyReferralCode() {
        TabMember tab = memberTab();
        tap(tab.getView(), R.id.im_tab_member_copy_code_icon);
        // The copy icon puts the referral code on the system clipboard as the first item of the
        // primary clip.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void editProfileRefusesABadEmailThenSavesAndReadsBack() throws Exception {
        tap(memberTab().getView(), R.id.view_tab_member_info);
        MemberInfo info = driver.next(main, MemberInfo.class);
        assertEquals("王小明", text(info.getWindow().getDecorView(), R.id.ed_member_info_name));
        type(info, R.id.ed_member_info_name, "王大明");
        // An email without a domain is refused on the device, before anything is sent.
        type(info, R.id.ed_member_info_email, "ming@");
        tap(info.getWindow().getDecorView(), R.id.btn_member_info_submit);
        AppDriver.settle();
        assertTrue(texts(info).contains("信箱格式錯誤！"));
        // The server still holds the old name, so the refused save reached nothing.
        assertTrue(driver.call("GET", "/v1/user", null).contains("王小明"));

        type(info, R.id.ed_member_info_email, "daming@example.com");
        tap(info.getWindow().getDecorView(), R.id.btn_member_info_submit);
        waitFor(() -> texts(info).contains("更新成功"));
        String member = driver.call("GET", "/v1/user", null);
        // After a valid save, both the new name and the new email are on the server.
        assertTrue(member.contains("王大明") && member.contains("daming@example.com"));
    }

    @Test
    public void changePasswordShowsTheServersRefusalThenChangesIt() throws Exception {
        tap(memberTab().getView(), R.id.view_tab_member_modify_pw);
        MemberModifyPassword page = driver.next(main, MemberModifyPassword.class);
        // A wrong old password is refused by the server, and its message is shown on the page.
        type(page, R.id.ed_member_modify_password_original, "654321");
        type(page, R.id.ed_member_modify_new_password, "abc123");
        type(page, R.id.ed_member_modify_password_confirm, "abc123");
        tap(page.getWindow().getDecorView(), R.id.btn_member_modify_password_submit);
        waitFor(() -> texts(page).contains("舊密碼錯誤"));

        type(page, R.id.ed_member_modify_password_original, "123456");
        tap(page.getWindow().getDecorView(), R.id.btn_member_modify_password_submit);
        waitFor(() -> texts(page).contains("修改會員密碼成功"));
        // Logging in on the server with the new password returns a key, so the change took effect.
        assertTrue(driver.call("PATCH", "/v1/user/login", "{\"phone_number\":\"0912345678\",\"password\":\"abc123\"}")
                .contains("acckey"));
    }

    @Test
    public void phoneCarrierIsCheckedAtTheInvoiceHostAndSavedAndAProfileSaveKeepsIt() throws Exception {
        TabMember tab = memberTab();
        tap(tab.getView(), R.id.view_tab_member_invoice);
        MemberModifyPhoneCarrier page = driver.next(main, MemberModifyPhoneCarrier.class);
        // The page loads the saved carrier first, and the test waits for it before overwriting the
        // field.
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.ed_member_modify_phone_carrier).equals("/ABC1234"));
        type(page, R.id.ed_member_modify_phone_carrier, "/ZZZ0000");
        tap(page.getWindow().getDecorView(), R.id.btn_member_modify_phone_carrier_submit);
        // This carrier fails the check, and the server keeps the old one.
        waitFor(() -> texts(page).contains("手機載具格式錯誤"));
        assertTrue(driver.call("GET", "/v1/user", null).contains("/ABC1234"));

        type(page, R.id.ed_member_modify_phone_carrier, "/XYZ5678");
        tap(page.getWindow().getDecorView(), R.id.btn_member_modify_phone_carrier_submit);
        waitFor(() -> texts(page).contains("更新成功"));
        assertTrue(driver.call("GET", "/v1/user", null).contains("/XYZ5678"));

        // The success dialog is dismissed before the member tab is tapped again.
        tap(page.getSupportFragmentManager().findFragmentByTag("info").getView(), R.id.but_dialog_info_define);
        tap(tab.getView(), R.id.view_tab_member_info);
        MemberInfo info = driver.next(main, MemberInfo.class);
        type(info, R.id.ed_member_info_email, "daming@example.com");
        tap(info.getWindow().getDecorView(), R.id.btn_member_info_submit);
        waitFor(() -> texts(info).contains("更新成功"));
        // Saving the profile must not clear the carrier that was saved before it.
        assertTrue(driver.call("GET", "/v1/user", null).contains("/XYZ5678"));
    }

    @Test
    public void pointHistoryListsTheLogsOfTheChosenDaysByTab() {
        tap(memberTab().getView(), R.id.txt_tab_member_point);
        PointHistoryMain page = driver.next(main, PointHistoryMain.class);
        // The first tab's fragment is added under its title tag, so the test waits for it before
        // reading the page.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("消費累積") != null);
        View pageView = page.getWindow().getDecorView();
        assertEquals("500", text(pageView, R.id.txt_point_history_main_now_point));
        // Only the end of the expiry line is fixed: a year-end date followed by the label,
        // whatever the year.
        assertTrue(text(pageView, R.id.txt_point_expire_date).endsWith("-12-31 即將失效點數"));
        Fragment consumption = page.getSupportFragmentManager().findFragmentByTag("消費累積");
        assertTrue(texts(consumption.getView()).contains("查無資料"));

        tap(consumption.getView(), R.id.view_point_history_change_date);
        // The day-range chooser is the first fragment in the tab's child manager, and its list
        // lives in the dialog's window.
        ListDialog days = (ListDialog) consumption.getChildFragmentManager().getFragments().get(0);
        ListView list = days.getDialog().findViewById(R.id.list_dialog_common_list);
        // Picking position 2 widens the range enough that the seeded order row appears.
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitFor(() -> texts(consumption.getView()).contains("訂單編號：O20240101-0001"));

        // The tab label is found by its text, and its on-screen rectangle gives a point for touch
        // to hit.
        Rect exchangeTab = new Rect();
        assertTrue(AppDriver.find(pageView, "活動兌換").getGlobalVisibleRect(exchangeTab));
        // Touching the label's centre goes through the window's touch dispatch, the way a finger
        // would, to switch tabs.
        touch(page, exchangeTab.centerX(), exchangeTab.centerY());
        Fragment exchange = page.getSupportFragmentManager().findFragmentByTag("活動兌換");
        assertTrue(texts(exchange.getView()).contains("查無資料"));

        // back on the first tab, its rows are still those of the 30 days it shows
        assertTrue(AppDriver.find(pageView, "消費累積").getGlobalVisibleRect(exchangeTab));
        // The same rectangle object is reused for the first tab's label.
        touch(page, exchangeTab.centerX(), exchangeTab.centerY());
        View again = page.getSupportFragmentManager().findFragmentByTag("消費累積").getView();
        waitFor(() -> texts(again).contains("訂單編號：O20240101-0001"));
    }

    @Test
    public void myTicketsShowCodesAndATicketIsUsed() throws Exception {
        tap(memberTab().getView(), R.id.txt_tab_member_ticket);
        MemberTicketMain tickets = driver.next(main, MemberTicketMain.class);
        waitFor(() -> tickets.getSupportFragmentManager().findFragmentByTag("未使用") != null);
        View usable = tickets.getSupportFragmentManager().findFragmentByTag("未使用").getView();
        waitFor(() -> texts(usable).containsAll(List.of("50元折價券", "紅茶兌換券")));
        RecyclerView list = usable.findViewById(R.id.recy_member_ticket_list);
        // The second ticket's button is invisible, unlike the first ticket's.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.btn_list_member_tickets).getVisibility());

        tap(list.getChildAt(0), R.id.txt_list_member_tickets_name);
        MemberTicketInfo info = driver.next(tickets, MemberTicketInfo.class);
        View infoView = info.getWindow().getDecorView();
        assertEquals("TK001", text(infoView, R.id.txt_member_ticket_info_number));
        // The ticket's QR image and barcode image must both decode to the ticket number.
        assertEquals("TK001", decode(infoView, R.id.im_member_ticket_info_code));
        assertEquals("TK001", decode(infoView, R.id.im_member_ticket_info_bar_code));
        tap(infoView, R.id.btn_member_ticket_info_submit);
        waitFor(() -> texts(info).contains("票券使用成功"));

        ((TabHost) tickets.findViewById(R.id.tab_host_member_tickets_main)).setCurrentTab(1);
        waitFor(() -> texts(tickets.getSupportFragmentManager().findFragmentByTag("票券歷程").getView())
                .containsAll(List.of("50元折價券", "已使用")));
    }

    @Test
    public void messageCentreOpensReadsDeletesAndMarksAllRead() {
        TabMember tab = memberTab();
        tap(tab.getView(), R.id.layout_menu_nav_msg);
        MessageList messages = driver.next(main, MessageList.class);
        waitFor(() -> texts(messages).containsAll(List.of("歡迎加入會員", "新品上市")));
        SwipeRecyclerView list = messages.findViewById(R.id.recy_message_list);

        // The first row's title is kept so the test can check that the detail shows it and that
        // delete removes it.
        String title = text(list.getChildAt(0), R.id.txt_list_msg_title);
        tap(list.getChildAt(0), R.id.layout_list_msg_item);
        MessageInfo info = driver.next(messages, MessageInfo.class);
        assertTrue(texts(info).contains(title));

        // The swipe menu has no id to look up, so the row's children are searched for a
        // SwipeMenuView with items, and its first item is clicked.
        ViewGroup item = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof SwipeMenuView && ((ViewGroup) item.getChildAt(i)).getChildCount() > 0) {
                ((ViewGroup) item.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        idle();
        assertTrue(texts(messages).contains("您確定要刪除訊息嗎？"));
        // The delete confirmation is tagged "check", and confirming it removes the row.
        tap(messages.getSupportFragmentManager().findFragmentByTag("check").getView(), R.id.but_dialog_info_define);
        assertFalse(texts(messages).contains(title));

        tap(messages.getWindow().getDecorView(), R.id.btn_message_list_all_read);
        tap(messages.getSupportFragmentManager().findFragmentByTag("check").getView(), R.id.but_dialog_info_define);
        // Marking all as read clears the unread count in the local database.
        assertEquals(0, MessageHelper.getMessageUnReadCount(main.getDbHelper()));
        messages.finish();
        // Robolectric hands main a cancelled result for the message list's intent, and after that
        // the badge on the menu icon is empty.
        shadowOf(main).receiveResult(messages.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of(), texts(tab.getView().findViewById(R.id.im_tab_member_menu)));
    }

    @Test
    public void termsShareNotificationsBrandSiteAndFanPageOpenWhatTheyName() {
        TabMember tab = memberTab();
        tap(tab.getView(), R.id.txt_tab_member_terms);
        // The terms dialog is found by type among the activity's fragments; the last match is
        // kept.
        WebDialog terms = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebDialog) terms = (WebDialog) fragment;
        }
        assertEquals("會員條款", text(terms.getView(), R.id.txt_dialog_web_title));
        // The terms page is loaded from the driver's server under the privacy page path.
        assertEquals(driver.server.url() + "/pages?pg=PRIVACY",
                shadowOf((WebView) terms.getView().findViewById(R.id.txt_dialog_web_view)).getLastLoadedUrl());

        tap(tab.getView(), R.id.layout_menu_nav_share);
        // Share starts a chooser whose wrapped intent is an ACTION_SEND ending with the referral
        // code.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("我的推薦碼：ABC123"));

        tap(tab.getView(), R.id.layout_menu_nav_push);
        Intent push = shadowOf(main).getNextStartedActivity();
        // The notifications item opens the system's notification settings for this app's package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, push.getAction());
        assertEquals(main.getPackageName(), push.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        tap(tab.getView(), R.id.layout_menu_nav_web);
        // The brand-site item opens BaseWebInfo, whose title and loaded URL are checked.
        BaseWebInfo web = driver.next(main, BaseWebInfo.class);
        assertTrue(texts(web).contains("示範點餐官網"));
        assertEquals("https://www.example.com", shadowOf((WebView) web.findViewById(R.id.web_login_terms_page)).getLastLoadedUrl());
        tap(tab.getView(), R.id.layout_menu_nav_fb);
        // The fan-page item opens a second BaseWebInfo, with its own title and URL.
        BaseWebInfo fb = driver.next(main, BaseWebInfo.class);
        assertTrue(texts(fb).contains("示範點餐粉絲專頁"));
        assertEquals("https://www.facebook.com/example", shadowOf((WebView) fb.findViewById(R.id.web_login_terms_page)).getLastLoadedUrl());
    }

    MainActivity login() {
        // Logs in the seeded member from a fresh start and keeps the resulting activity in main.
        return main = driver.login(driver.start(), "0912345678", "123456");
    }

    TabMember memberTab() {
        login();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The wait ends once the realtabcontent fragment is a TabMember and its point field is no
        // longer empty.
        waitFor(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
            return tab instanceof TabMember && !text(tab.getView(), R.id.txt_tab_member_point).isEmpty();
        });
        return (TabMember) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(View root, int id) {
        // Running idle after the click lets the click's posted work finish before the caller
        // checks anything.
        root.findViewById(id).performClick();
        idle();
    }

    /** A finger's tap at the screen point, as the window hands it to the views under it. */
    static void touch(Activity activity, int x, int y) {
        // A down and an up at the same point, with zero times and no meta state, make one tap that
        // the activity dispatches to its views.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text that the code drawn in the image view holds. */
    public static String decode(View root, int id) throws Exception {
        // The image view must hold a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, with the stride equal to the bitmap's width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing turns the ARGB pixels into luminance, and HybridBinarizer then makes the black and
        // white matrix the reader decodes.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // the image holds the code alone, so it is read as a pure code: the search for a code in a photo misses a few QR codes
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
