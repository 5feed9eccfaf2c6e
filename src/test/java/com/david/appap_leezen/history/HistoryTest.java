/*
 * Drives the order-history screens under Robolectric. Each test places an order through the
 * checkout helpers, changes its state on the AppDriver rule's fake server, opens the history from
 * an entry on MainActivity and checks the rows or the detail screen. The private helpers chain
 * together: history() clicks an entry and finds the pushed TabOrderHistory, tab() and orderType()
 * change what it lists, list() finds the visible OrderHistoryList, and detail() taps a row and
 * returns the OrderHistoryInfo it starts. TabOrderHistory.orderType is static and so is shared by
 * every test, which is why stop() resets it after each one.
 */
package com.david.appap_leezen.history;

import static com.david.appap_leezen.checkout.CheckoutTest.answer;
import static com.david.appap_leezen.checkout.CheckoutTest.checkout;
import static com.david.appap_leezen.checkout.CheckoutTest.order;
import static com.david.appap_leezen.checkout.CheckoutTest.orderId;
import static com.david.appap_leezen.checkout.CheckoutTest.pay;
import static com.david.appap_leezen.checkout.CheckoutTest.serverOrder;
import static com.david.appap_leezen.checkout.CheckoutTest.submit;
import static com.david.appap_leezen.checkout.CheckoutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.TabOrderHistory;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.OrderSetMeal;
import com.david.appap_leezen.control.home.order.chekout.OrderCheckout;
import com.david.appap_leezen.control.home.order.history.OrderHistoryInfo;
import com.david.appap_leezen.control.home.order.history.page.OrderHistoryList;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.order.OrderTest;
import com.david.appap_leezen.type.OrderType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver and fake
     * server.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        // the chosen order type is static: a new app process starts with all types again
        TabOrderHistory.orderType = OrderType.ALL;
    }

    @Test
    public void orderCountOpensPendingAndCompletedOrdersOfTheChosenTypeAndDays() {
        // The member's order starts out pending, so with the default type it shows on the first
        // tab.
        String id = orderId(order(driver, member()));
        TabOrderHistory history = history(driver.start());
        AppDriver.waitFor(() -> shows(history, "台北旗艦店"));

        // Once the order is COMPLETED on the server, neither type filter lists it on the pending
        // tab. Tab 1, under the last type picked, does list it.
        driver.server.setOrderState(id, "COMPLETED");
        orderType(history, "餐點訂單");
        assertFalse(shows(history, "台北旗艦店"));
        orderType(history, "線上購物訂單");
        assertFalse(shows(history, "台北旗艦店"));
        tab(history, 1);
        assertTrue(shows(history, "台北旗艦店"));

        OrderHistoryList list = list(history);
        list.getView().findViewById(R.id.view_order_history_change_date).performClick();
        AppDriver.idle();
        // The days dialog is a child of the list fragment under the tag "list", not of the
        // activity.
        DialogFragment days = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("list");
        ListView choices = days.getDialog().findViewById(R.id.list_dialog_common_list);
        assertEquals("前30天", ((TextView) choices.getChildAt(2).findViewById(R.id.txt_list_store_detail_store_name)).getText());
        RecyclerView rows = list.getView().findViewById(R.id.recy_order_history_list);
        // Choosing a range installs a new adapter, so comparing identity with the old one detects
        // the reload.
        Object before = rows.getAdapter();
        // Position 2 is the "前30天" entry checked just above; the id passed matches the position.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        AppDriver.waitFor(() -> rows.getAdapter() != before);
        // The start-date label reads as LocalDate.toString prints it, yyyy-MM-dd, 30 days before
        // today.
        assertEquals(LocalDate.now().minusDays(30).toString(),
                ((TextView) list.getView().findViewById(R.id.txt_order_history_start_date)).getText().toString());
        assertTrue(shows(history, "台北旗艦店"));
    }

    @Test
    public void daysPickedOnOneTabAreTheDaysTheOtherTabLists() {
        String id = orderId(order(driver, member()));
        // Ageing the order by 10 days puts it outside the range the history first lists, so tab 0
        // starts without it.
        driver.server.setOrderAge(id, 10);
        TabOrderHistory history = history(driver.start());
        assertFalse(shows(history, "台北旗艦店"));

        tab(history, 1);
        OrderHistoryList list = list(history);
        list.getView().findViewById(R.id.view_order_history_change_date).performClick();
        AppDriver.idle();
        ListView choices = ((DialogFragment) list.getChildFragmentManager().findFragmentByTag("list")).getDialog()
                .findViewById(R.id.list_dialog_common_list);
        // Picking the 30-day range on tab 1 is enough for tab 0 to list the 10-day-old order, so
        // both tabs share one range.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        AppDriver.idle();
        tab(history, 0);
        AppDriver.waitFor(() -> shows(history, "台北旗艦店"));
    }

    @Test
    public void ordersThatAnswerAfterTheScreenRotatesLeaveTheOldScreenAlone() {
        order(driver, member());
        MainActivity main = driver.start();
        // The click and the rotation both run while holding driver.server's monitor, so any server
        // work that needs that monitor waits until the old screen is gone. The test passes if the
        // new activity still shows 待取訂單 once things settle.
        synchronized (driver.server) {
            AppDriver.click(main, R.id.ll_order_count);
            main = rotate(main);
        }
        AppDriver.settle();
        assertTrue(AppDriver.texts(main).contains("待取訂單"));
    }

    @Test
    public void memberCentreOrderRowOpensTheHistory() {
        order(driver, member());
        MainActivity main = driver.start();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab 4 is the member centre; its order-history row opens the same TabOrderHistory as the
        // home count.
        AppDriver.idle();
        TabOrderHistory history = history(main, R.id.view_tab_member_order_history);
        AppDriver.waitFor(() -> shows(history, "台北旗艦店"));
    }

    @Test
    public void orderRowOpensItsDetailWithStateItemsTotalsPaymentAndStoreAddress() {
        String id = orderId(order(driver, member()));
        // ACCEPTED on the server shows as 已接受. The single 品牌保溫杯 item totals $350, paid at the
        // counter.
        driver.server.setOrderState(id, "ACCEPTED");
        OrderHistoryInfo info = detail(driver.start(), 0, "台北旗艦店");
        assertTrue(AppDriver.texts(info).containsAll(List.of("訂單編號：" + id, "訂單狀態：已接受", "品牌保溫杯",
                "共 1 項商品，總計", "$350", "付款方式：臨櫃結帳", "取餐地址：台北市信義區松仁路100號")));
    }

    @Test
    public void payCodeShowsTheOrderIdAsQrCodeAndBarcodeWithTheAmount() throws Exception {
        String id = orderId(order(driver, member()));
        driver.server.setOrderState(id, "ACCEPTED");
        OrderHistoryInfo info = detail(driver.start(), 0, "台北旗艦店");
        AppDriver.click(info, R.id.btn_order_history_info_show_pay_code);
        assertTrue(AppDriver.texts(info).containsAll(List.of("訂單編號：" + id, "金額：350 元")));
        // The pay-code dialog is found on the activity's fragment manager by the tag "付款".
        DialogFragment code = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("付款");
        // Both the QR code and the barcode must decode back to the plain order id.
        assertEquals(id, decode(code.getDialog().findViewById(R.id.im_dialog_order_pay_code_qr_code)));
        assertEquals(id, decode(code.getDialog().findViewById(R.id.im_dialog_order_pay_code_barcode)));
    }

    @Test
    public void payCodeShowsTheSameOrderAndAmountAfterTheScreenRotates() throws Exception {
        String id = orderId(order(driver, member()));
        driver.server.setOrderState(id, "ACCEPTED");
        OrderHistoryInfo info = detail(driver.start(), 0, "台北旗艦店");
        AppDriver.click(info, R.id.btn_order_history_info_show_pay_code);
        // After recreation the fragment manager restores the dialog, so it is looked up again on
        // the new instance.
        OrderHistoryInfo again = rotate(info);
        assertTrue(AppDriver.texts(again).containsAll(List.of("訂單編號：" + id, "金額：350 元")));
        DialogFragment code = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("付款");
        assertEquals(id, decode(code.getDialog().findViewById(R.id.im_dialog_order_pay_code_qr_code)));
    }

    @Test
    public void cancelChangesTheStateShown() throws IOException {
        // order() returns the detail screen of the fresh, still-pending order, whose cancel
        // succeeds.
        OrderHistoryInfo info = order(driver, member());
        AppDriver.click(info, R.id.btn_order_history_info_cancel);
        AppDriver.waitFor(() -> AppDriver.texts(info).contains("訂單狀態：已取消"));
        // The server's current_state confirms the cancel was stored, not just shown.
        assertEquals("CANCELLED", serverOrder(driver, orderId(info)).get("current_state").getAsString());
    }

    @Test
    public void cancelOfAnOrderTheStoreAcceptedShowsTheCounterMessage() {
        OrderHistoryInfo info = order(driver, member());
        // Once the store has accepted it, cancel leaves the state at 已接受 and shows the counter
        // message instead.
        driver.server.setOrderState(orderId(info), "ACCEPTED");
        AppDriver.click(info, R.id.btn_order_history_info_cancel);
        AppDriver.waitFor(() -> AppDriver.texts(info).contains("訂單狀態：已接受"));
        assertTrue(AppDriver.texts(info).contains("您好，您的餐點若欲異動，請與櫃檯聯繫~若餐點已製作恐無法退餐~"));
    }

    @Test
    public void pickUpMarksAShoppingOrderAndARestaurantOrderPickedUp() throws IOException {
        CheckOrder cart = OrderTest.checkOrder(driver, "漢堡", "招牌漢堡");
        // The cart shows 薯條 only after its suggestions load, so the tap waits for it.
        AppDriver.waitFor(() -> AppDriver.find(cart.getWindow().getDecorView(), "薯條") != null);
        tap(cart, "薯條");
        OrderSetMeal fries = driver.next(cart, OrderSetMeal.class);
        AppDriver.click(fries, R.id.btn_order_set_meal_add_cart);
        answer(fries, cart);
        OrderCheckout checkout = checkout(driver, cart);
        pay(driver, checkout, "臨櫃結帳");
        String meal = orderId(submit(driver, checkout));
        // COMPLETED moves the restaurant order to tab 1, where its detail below shows 待取餐.
        driver.server.setOrderState(meal, "COMPLETED");
        String goods = orderId(order(driver, driver.start()));
        driver.server.setOrderState(goods, "ACCEPTED");
        // A shopping order that is ACCEPTED with goods ARRIVED shows 已到貨 and the 我要取貨 button.
        driver.server.setGoodStatus(goods, "ARRIVED");

        OrderHistoryInfo shopping = detail(driver.start(), 0, "台北旗艦店");
        assertTrue(AppDriver.texts(shopping).containsAll(List.of("訂單狀態：已到貨", "我要取貨")));
        AppDriver.click(shopping, R.id.btn_order_history_info_get_order);
        AppDriver.waitFor(() -> AppDriver.texts(shopping).contains("訂單狀態：已取貨"));
        // Picking up a shopping order sets good_status, while the restaurant order below sets
        // current_state.
        assertEquals("PICKED_UP", serverOrder(driver, goods).get("good_status").getAsString());

        OrderHistoryInfo restaurant = detail(driver.start(), 1, "台北旗艦店");
        assertTrue(AppDriver.texts(restaurant).containsAll(List.of("訂單狀態：待取餐", "我要取餐")));
        AppDriver.click(restaurant, R.id.btn_order_history_info_get_order);
        AppDriver.waitFor(() -> AppDriver.texts(restaurant).contains("訂單狀態：已取餐"));
        assertEquals("PICKED_UP", serverOrder(driver, meal).get("current_state").getAsString());
        // After pick-up the button is hidden, and the set meal's two items stay listed.
        assertFalse(restaurant.findViewById(R.id.btn_order_history_info_get_order).isShown());
        assertTrue(AppDriver.texts(restaurant).containsAll(List.of("招牌漢堡", "薯條")));
    }

    private MainActivity member() {
        // Logs in with the test member's phone number and password on a started MainActivity.
        return driver.login(driver.start(), "0912345678", "123456");
    }

    /** TabHome's order count: the TabOrderHistory it pushes, once its tabs are up. */
    private static TabOrderHistory history(MainActivity main) {
        return history(main, R.id.ll_order_count);
    }

    /** The entry (TabHome's order count, 會員中心's 訂單紀錄 row): the TabOrderHistory it pushes, once its tabs are up. */
    private static TabOrderHistory history(MainActivity main, int entry) {
        AppDriver.click(main, entry);
        // A one-element array lets the lambda store the fragment, because a lambda cannot assign a
        // local.
        TabOrderHistory[] history = new TabOrderHistory[1];
        AppDriver.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Fragments without a view are skipped. If several match, the last one in the list
                // wins.
                if (fragment instanceof TabOrderHistory && fragment.getView() != null) {
                    history[0] = (TabOrderHistory) fragment;
                }
            }
            // 待取訂單 is the pending tab's label, so its presence means the tabs are built.
            return history[0] != null && shows(history[0], "待取訂單");
        });
        return history[0];
    }

    /** The order's row in the history tab: its detail, once it shows the store address. */
    private OrderHistoryInfo detail(MainActivity main, int tab, String store) {
        TabOrderHistory history = history(main);
        tab(history, tab);
        AppDriver.waitFor(() -> shows(history, store));
        tap(history.getView(), store);
        // driver.next yields the activity the row tap started.
        OrderHistoryInfo info = driver.next(main, OrderHistoryInfo.class);
        // The address line is the one the check waits for before the detail is returned.
        AppDriver.waitFor(() -> AppDriver.texts(info).stream().anyMatch(text -> text.startsWith("取餐地址：")));
        return info;
    }

    /** The activity again, as a turn of the screen makes it anew. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T rotate(T activity) {
        // The resumed activities are snapshotted before recreate(), so the new instance is the
        // resumed one absent from this list. get() fails if none appears.
        List<Activity> before = List.copyOf(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        activity.recreate();
        AppDriver.idle();
        return (T) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(resumed -> !before.contains(resumed)).findFirst().get();
    }

    private static boolean shows(TabOrderHistory history, String text) {
        // Matches one whole text in the view tree, not a substring.
        return AppDriver.texts(history.getView()).contains(text);
    }

    /** Picks the order type; waits for the tabs' lists built anew from the server's answer. */
    private static void orderType(TabOrderHistory history, String type) {
        // The old list is kept so its replacement can be detected, since a type pick rebuilds the
        // tab lists.
        OrderHistoryList before = list(history);
        history.getView().findViewById(R.id.ll_order_type).performClick();
        AppDriver.idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is picked by its label, so the test does not depend on the order of items in
        // the dialog.
        dialog.clickOnItem(List.of(dialog.getItems()).indexOf(type));
        AppDriver.waitFor(() -> list(history) != before);
    }

    private static void tab(TabOrderHistory history, int index) {
        ((TabHost) history.getView().findViewById(R.id.tab_host_tab_order_history)).getTabWidget().getChildTabViewAt(index)
                .performClick();
        // Idling lets the tab switch and its list fragment finish before the caller inspects them.
        AppDriver.idle();
    }

    private static OrderHistoryList list(TabOrderHistory history) {
        for (Fragment fragment : history.getChildFragmentManager().getFragments()) {
            // Only the visible list counts; the fragment of the other tab may still be attached.
            if (fragment instanceof OrderHistoryList && fragment.isVisible()) {
                return (OrderHistoryList) fragment;
            }
        }
        // An AssertionError fails the test with a readable reason rather than a null later on.
        throw new AssertionError("no order list shown");
    }

    /** What a scanner reads off the code image. */
    private static String decode(ImageView image) throws Exception {
        // The cast assumes the code image is set as a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixel buffer holds width times height ARGB ints, e.g. 300×300 gives 90000, filled
        // row by row with a stride of one width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // MultiFormatReader tries its supported formats, so one helper reads both the QR code and
        // the barcode. When nothing is found it throws rather than returning null.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
