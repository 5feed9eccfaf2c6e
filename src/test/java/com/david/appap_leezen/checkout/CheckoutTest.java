package com.david.appap_leezen.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.member.MemberModifyPhoneCarrier;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.OrderSetMeal;
import com.david.appap_leezen.control.home.order.chekout.OrderCheckout;
import com.david.appap_leezen.control.home.order.chekout.invoice.OrderInvoiceCompany;
import com.david.appap_leezen.control.home.order.chekout.invoice.OrderInvoiceDonate;
import com.david.appap_leezen.control.home.order.chekout.invoice.OrderInvoiceType;
import com.david.appap_leezen.control.home.order.chekout.pay.OrderPaymentType;
import com.david.appap_leezen.control.home.order.history.OrderHistoryInfo;
import com.david.appap_leezen.control.home.pay.MwdPayPassword;
import com.david.appap_leezen.control.home.point.PointHistoryMain;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.model.custom.edittext.NumCountEditTextView;
import com.david.appap_leezen.order.OrderTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own server and a fresh app
     * state; after each test the rule waits until no more requests arrive before stopping the
     * server.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Covers the plain path: submitting without a payment method is refused, and with 臨櫃結帳 the
     * order is placed.
     */
    @Test
    public void checkoutAsksForAPaymentThenConfirmsTheOrderAndShowsIt() throws IOException {
        OrderCheckout checkout = checkout(driver, member());
        // These texts are the default store, the cart total for one 品牌保溫杯, and the name and phone
        // of the member that member() logs in.
        assertTrue(AppDriver.texts(checkout).containsAll(List.of("台北旗艦店", "350", "王小明", "0912345678")));

        // No payment method is chosen yet, so the submit only shows a prompt and stays on checkout
        // instead of starting OrderHistoryInfo.
        AppDriver.click(checkout, R.id.btn_order_checkout_submit);
        assertTrue(AppDriver.texts(checkout).contains("請選擇付款方式"));

        pay(driver, checkout, "臨櫃結帳");
        OrderHistoryInfo info = submit(driver, checkout);
        assertTrue(AppDriver.texts(info).containsAll(List.of("訂單狀態：待門市接單", "付款方式：臨櫃結帳", "品牌保溫杯")));
        // The server's copy of the order must agree with the screen: marked paid and carrying the
        // member's name as customer.
        JsonObject order = serverOrder(driver, orderId(info));
        assertTrue(order.get("paid").getAsBoolean());
        assertEquals("王小明", order.getAsJsonObject("customer").get("name").getAsString());
    }

    @Test
    public void pointsOfferedForARestaurantOrderComeOffItsTotal() throws IOException {
        // A restaurant cart, unlike the 品牌保溫杯 one, offers the member's points at checkout.
        OrderCheckout checkout = checkout(driver, OrderTest.checkOrder(driver, "漢堡", "招牌漢堡"));
        AppDriver.click(checkout, R.id.ck_order_checkout_use_point);
        // Waits because the point offer arrives from the server after the box is ticked; the text
        // reads as 500 points worth 50, leaving none.
        AppDriver.waitFor(() -> AppDriver.texts(checkout).contains("紅利點數500點，可折抵50元，剩餘0點"));
        // The subtotal shown after the 50 is taken off.
        assertEquals("30", text(checkout, R.id.txt_order_checkout_subtotal));

        pay(driver, checkout, "臨櫃結帳");
        OrderHistoryInfo info = submit(driver, checkout);
        assertEquals("$30", text(info, R.id.txt_order_history_info_total_fee));
        JsonObject points = serverOrder(driver, orderId(info)).getAsJsonObject("charges").getAsJsonObject("points");
        // All 500 points offered are recorded as used on the stored order.
        assertEquals(500, points.get("use").getAsInt());

        // 會員中心's point history lists the points used with one sign
        MainActivity main = driver.start();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Lets the tab switch lay out before the point link in the member tab is clicked.
        AppDriver.idle();
        AppDriver.click(main, R.id.txt_tab_member_point);
        PointHistoryMain history = driver.next(main, PointHistoryMain.class);
        // Waits until the history screen has added its first tab's fragment, so its tab host is
        // set up before the next line switches to the second tab.
        AppDriver.waitFor(() -> history.getSupportFragmentManager().findFragmentByTag("消費累積") != null);
        ((TabHost) history.findViewById(R.id.tab_host_point_history)).setCurrentTab(1);
        // The used points appear as a negative entry, written with a space after the minus.
        AppDriver.waitFor(() -> AppDriver.texts(history).contains("- 500"));
    }

    @Test
    public void houseCardPaysThroughTheServerAfterThePayPasswordCheck() throws IOException {
        // houseCard leaves the app holding the order number in orderCacheDto, which the next line
        // marks as paid on the server.
        OrderCheckout checkout = houseCard(member());
        // the card's issuer approves the payment of this order
        driver.server.markPaid(((CacheValue) RuntimeEnvironment.getApplication()).orderCacheDto.orderNumber);
        // With the payment approved, submit confirms directly, as for a counter payment.
        OrderHistoryInfo info = submit(driver, checkout);
        assertTrue(AppDriver.texts(info).containsAll(List.of("訂單狀態：待門市接單", "付款方式：示範Pay")));
        JsonObject card = JsonParser.parseString(driver.call("GET", "/v1/payment/mwd/credit_cards", null)).getAsJsonObject()
                .getAsJsonObject("ResponseParams").getAsJsonArray("ResultData").get(0).getAsJsonObject();
        // The card's balance as the server reports it after this order's payment.
        assertEquals("4650", card.get("AvailableAmount").getAsString());
    }

    /**
     * Same path as the test above, but without markPaid, so the server refuses the payment.
     */
    @Test
    public void houseCardPaymentThatIsNotApprovedShowsTheRefusal() throws IOException {
        OrderCheckout checkout = houseCard(member());
        String order = ((CacheValue) RuntimeEnvironment.getApplication()).orderCacheDto.orderNumber;
        AppDriver.click(checkout, R.id.btn_order_checkout_submit);
        // The refusal is shown on checkout itself; no OrderHistoryInfo is started.
        AppDriver.waitFor(() -> AppDriver.texts(checkout).contains("交易未經授權"));
        // The refused order stays in its first state on the server.
        assertEquals("CREATED", serverOrder(driver, order).get("current_state").getAsString());
        // The app drops the order number it cached, so a retry starts a new order.
        assertEquals("", ((CacheValue) RuntimeEnvironment.getApplication()).orderCacheDto.orderNumber);
    }

    /** Checkout with the house card as the payment, after the pay password check; the member bound a card and set the pay password 135790 in the wallet earlier (the wallet tests' part). */
    private OrderCheckout houseCard(MainActivity main) throws IOException {
        // The card and the pay password are set on the server for this member, so the password
        // screen has something to check.
        driver.server.bindCard("0912345678");
        // Sent through driver.call, so it goes in with the logged-in member's session.
        driver.call("PATCH", "/v1/payment_password", "{\"payment_password\":\"135790\"}");
        OrderCheckout checkout = checkout(driver, main);
        AppDriver.click(checkout, R.id.view_order_checkout_pay_type);
        OrderPaymentType types = driver.next(checkout, OrderPaymentType.class);
        AppDriver.waitFor(() -> AppDriver.texts(types).contains("示範Pay"));
        tap(types, "示範Pay");
        MwdPayPassword password = driver.next(types, MwdPayPassword.class);
        // The password screen loads first; keys typed before the loading text goes away could be
        // lost.
        AppDriver.waitFor(() -> !AppDriver.texts(password).contains("載入中..."));
        NumCountEditTextView keys = password.findViewById(R.id.count_ed_mwd_pay_password_pay_pw);
        for (char digit : "135790".toCharArray()) {
            // Each digit goes in as key code 100 minus the digit, so '1' is sent as 99, '3' as 97
            // and '0' as 100.
            keys.onKey(100 - (digit - '0'), null);
        }
        AppDriver.click(password, R.id.btn_mwd_pay_password_submit);
        // Results go back innermost first: the password screen answers the payment list, which
        // then answers checkout.
        answer(password, types);
        answer(types, checkout);
        return checkout;
    }

    @Test
    public void linePayPageIsOpenedAndItsReturnLinkConfirmsTheOrder() throws IOException {
        OrderCheckout checkout = checkout(driver, member());
        pay(driver, checkout, "LINE Pay");
        // The LINE Pay gateway page is served under the "/line/" base that AppDriver sets as the
        // LINE Pay URL.
        OrderHistoryInfo info = payAtGateway(checkout, "/line/pay");
        assertTrue(AppDriver.texts(info).contains("付款方式：LINE Pay"));
    }

    @Test
    public void piPayPageIsOpenedAndItsReturnLinkShowsThePaidOrder() throws IOException {
        OrderCheckout checkout = checkout(driver, member());
        pay(driver, checkout, "Pi Pay");
        // Served under AppDriver's "/pi" Pi Pay base.
        OrderHistoryInfo info = payAtGateway(checkout, "/pi/pay");
        assertTrue(AppDriver.texts(info).contains("付款方式：Pi Pay"));
    }

    @Test
    public void easyWalletPageIsOpenedAndItsReturnLinkConfirmsTheOrder() throws IOException {
        OrderCheckout checkout = checkout(driver, member());
        pay(driver, checkout, "悠遊付");
        // Same gateway flow as the two above, for 悠遊付.
        OrderHistoryInfo info = payAtGateway(checkout, "/easy/pay");
        assertTrue(AppDriver.texts(info).contains("付款方式：悠遊付"));
    }

    /**
     * Walks through three invoice kinds in turn on one checkout; only the last choice may reach
     * the stored receipt.
     */
    @Test
    public void invoiceChoicesPassTheirChecksAndTheLastReachesTheStoredOrder() throws IOException {
        OrderCheckout checkout = checkout(driver, member());

        OrderInvoiceCompany company = invoice(checkout, "公司戶發票", OrderInvoiceCompany.class);
        ((EditText) company.findViewById(R.id.ed_order_invoice_company_company_name)).setText("示範股份有限公司");
        ((EditText) company.findViewById(R.id.ed_order_invoice_company_number)).setText("04595258");
        AppDriver.click(company, R.id.btn_order_invoice_company_submit);
        // A number that differs from the accepted one only in its last digit is refused, and the
        // company screen stays open.
        assertTrue(AppDriver.texts(company).contains("統一編號格式錯誤"));
        ((EditText) company.findViewById(R.id.ed_order_invoice_company_number)).setText("04595257");
        AppDriver.click(company, R.id.btn_order_invoice_company_submit);
        // invoice() stored the type picker in invoiceType; both screens finish, so both results
        // are handed back.
        answer(company, invoiceType);
        answer(invoiceType, checkout);
        assertTrue(AppDriver.texts(checkout).containsAll(List.of("公司戶發票", "示範股份有限公司 04595257")));

        OrderInvoiceDonate donate = invoice(checkout, "捐贈發票", OrderInvoiceDonate.class);
        // An unknown code shows the not-found text; 4399 resolves to a named donee.
        lookUpDonee(donate, "1234", "查無此捐贈碼");
        lookUpDonee(donate, "4399", "財團法人台灣兒童暨家庭扶助基金會");
        // The submit is only pressed after a successful lookup.
        AppDriver.click(donate, R.id.btn_order_invoice_donate_submit);
        answer(donate, invoiceType);
        answer(invoiceType, checkout);
        assertTrue(AppDriver.texts(checkout).containsAll(List.of("捐贈發票", "財團法人台灣兒童暨家庭扶助基金會 4399")));

        MemberModifyPhoneCarrier carrier = invoice(checkout, "手機載具", MemberModifyPhoneCarrier.class);
        // The carrier screen first loads the member's stored carrier /ABC1234 from the server; the
        // wait keeps that load from overwriting the field set below.
        AppDriver.waitFor(() -> "/ABC1234".equals(text(carrier, R.id.ed_member_modify_phone_carrier)));
        ((EditText) carrier.findViewById(R.id.ed_member_modify_phone_carrier)).setText("");
        AppDriver.click(carrier, R.id.btn_member_modify_phone_carrier_submit);
        // An empty carrier is refused with a message dialog, which confirm closes before the field
        // is edited again.
        assertTrue(AppDriver.texts(carrier).contains("手機載具請勿空白"));
        confirm(carrier);
        ((EditText) carrier.findViewById(R.id.ed_member_modify_phone_carrier)).setText("/XYZ5678");
        AppDriver.click(carrier, R.id.btn_member_modify_phone_carrier_submit);
        // The new carrier is saved to the server, and the success dialog must also be closed
        // before the screen's result is handed back.
        AppDriver.waitFor(() -> AppDriver.texts(carrier).contains("更新成功"));
        confirm(carrier);
        answer(carrier, invoiceType);
        answer(invoiceType, checkout);
        assertTrue(AppDriver.texts(checkout).containsAll(List.of("手機載具", "/XYZ5678")));

        pay(driver, checkout, "臨櫃結帳");
        // The receipt keeps only the last choice: the new carrier with its type, and no donation
        // code or tax ID from the earlier choices.
        JsonObject receipt = serverOrder(driver, orderId(submit(driver, checkout))).getAsJsonObject("receipt");
        assertEquals("/XYZ5678", receipt.get("carrier").getAsString());
        assertEquals("3J0002", receipt.get("carrier_type").getAsString());
        assertEquals("", receipt.get("npoban").getAsString());
        assertEquals("", receipt.get("tax_ID_number").getAsString());
    }

    @Test
    public void aDonationOrderGoesOutWithoutTheMembersCarrier() throws IOException {
        OrderCheckout checkout = checkout(driver, member());
        OrderInvoiceDonate donate = invoice(checkout, "捐贈發票", OrderInvoiceDonate.class);
        lookUpDonee(donate, "4399", "財團法人台灣兒童暨家庭扶助基金會");
        AppDriver.click(donate, R.id.btn_order_invoice_donate_submit);
        answer(donate, invoiceType);
        answer(invoiceType, checkout);

        pay(driver, checkout, "臨櫃結帳");
        JsonObject receipt = serverOrder(driver, orderId(submit(driver, checkout))).getAsJsonObject("receipt");
        assertEquals("4399", receipt.get("npoban").getAsString());
        assertEquals("", receipt.get("carrier").getAsString());
        assertEquals("", receipt.get("carrier_type").getAsString());
    }

    @Test
    public void aConfirmedDonationCodeThatIsClearedCanNoLongerBeSubmitted() {
        // Checks that clearing a looked-up donation code withdraws it rather than keeping the last
        // confirmed donee.
        OrderCheckout checkout = checkout(driver, member());
        OrderInvoiceDonate donate = invoice(checkout, "捐贈發票", OrderInvoiceDonate.class);
        lookUpDonee(donate, "4399", "財團法人台灣兒童暨家庭扶助基金會");
        assertTrue(donate.findViewById(R.id.btn_order_invoice_donate_submit).isEnabled());

        AppDriver.click(donate, R.id.ed_order_invoice_donate_other_search_key);
        EditText field = donate.findViewById(R.id.ed_order_invoice_donate_other_search_key);
        field.setText("");
        // Done with an empty field starts the same lookup path as lookUpDonee, this time with
        // nothing to look up.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        donate.getWindow().getDecorView().requestLayout();
        // There is no new text to wait for here, so settle runs the looper for a fixed time to let
        // any answer arrive before the absence is checked.
        AppDriver.settle();
        assertFalse(donate.findViewById(R.id.btn_order_invoice_donate_submit).isEnabled());
        assertFalse(AppDriver.texts(donate).contains("財團法人台灣兒童暨家庭扶助基金會"));
    }

    @Test
    public void aPersonalInvoiceAfterACompanyOneGoesOutWithTheMembersCarrier() throws IOException {
        OrderCheckout checkout = checkout(driver, member());
        OrderInvoiceCompany company = invoice(checkout, "公司戶發票", OrderInvoiceCompany.class);
        ((EditText) company.findViewById(R.id.ed_order_invoice_company_company_name)).setText("示範股份有限公司");
        ((EditText) company.findViewById(R.id.ed_order_invoice_company_number)).setText("04595257");
        AppDriver.click(company, R.id.btn_order_invoice_company_submit);
        answer(company, invoiceType);
        answer(invoiceType, checkout);
        // Opened by hand rather than through invoice(), since 個人發票 opens no further screen: the
        // picker itself finishes and answers checkout.
        AppDriver.click(checkout, R.id.view_order_checkout_sel_invoice);
        invoiceType = driver.next(checkout, OrderInvoiceType.class);
        tap(invoiceType, "個人發票");
        answer(invoiceType, checkout);

        pay(driver, checkout, "臨櫃結帳");
        JsonObject receipt = serverOrder(driver, orderId(submit(driver, checkout))).getAsJsonObject("receipt");
        assertEquals("", receipt.get("tax_ID_number").getAsString());
        assertEquals("/ABC1234", receipt.get("carrier").getAsString());
        // /ABC1234 is the carrier the member has stored on the server, the same value the carrier
        // screen loads in the test above.
        assertEquals("3J0002", receipt.get("carrier_type").getAsString());
    }

    @Test
    public void theSaleMethodChosenAtCheckoutReachesTheStoredOrder() throws IOException {
        OrderCheckout checkout = checkout(driver, OrderTest.checkOrder(driver, "漢堡", "招牌漢堡"));
        // The sale method is picked in a dialog fragment tagged "list", not in a new activity, so
        // no answer step follows.
        AppDriver.click(checkout, R.id.view_order_checkout_buy_type);
        AppDriver.waitFor(() -> checkout.getSupportFragmentManager().findFragmentByTag("list") != null);
        DialogFragment methods = (DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("list");
        OrderTest.tap(methods.getDialog().getWindow().getDecorView(), "外帶");
        pay(driver, checkout, "臨櫃結帳");
        // Choosing 外帶 is stored as the order type PICK_UP.
        assertEquals("PICK_UP", serverOrder(driver, orderId(submit(driver, checkout))).get("type").getAsString());
    }

    @Test
    public void theCartsRemarkReachesTheStoredOrder() throws IOException {
        CheckOrder cart = OrderTest.checkOrder(driver, "漢堡", "招牌漢堡");
        ((EditText) cart.findViewById(R.id.ed_check_order_remark)).setText("少冰，餐具勾選[]不用");
        OrderCheckout checkout = checkout(driver, cart);
        pay(driver, checkout, "臨櫃結帳");
        // Stored unchanged, including the full-width comma and the brackets.
        assertEquals("少冰，餐具勾選[]不用", serverOrder(driver, orderId(submit(driver, checkout))).get("special_instructions").getAsString());
    }

    private MainActivity member() {
        // This member, 王小明 with phone 0912345678, is the one the tests find on checkout and in the
        // stored orders.
        return driver.login(driver.start(), "0912345678", "123456");
    }

    /**
     * Set by invoice() and read by the answer calls that follow it, so an answer(invoiceType,
     * checkout) is only valid after an invoice() or a manual next in the same test.
     */
    private OrderInvoiceType invoiceType;

    private <T extends Activity> T invoice(OrderCheckout checkout, String type, Class<T> screen) {
        AppDriver.click(checkout, R.id.view_order_checkout_sel_invoice);
        invoiceType = driver.next(checkout, OrderInvoiceType.class);
        tap(invoiceType, type);
        // The type's name decides which screen opens; next fails with an AssertionError if the
        // picker started a different screen than the class asked for.
        return driver.next(invoiceType, screen);
    }

    /** Types a donation code and closes the keyboard with Done, which looks the code up at the invoice host; waits for its answer. */
    private void lookUpDonee(OrderInvoiceDonate donate, String code, String shown) {
        AppDriver.click(donate, R.id.ed_order_invoice_donate_other_search_key);
        EditText field = donate.findViewById(R.id.ed_order_invoice_donate_other_search_key);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the keyboard going away lays the window out again
        donate.getWindow().getDecorView().requestLayout();
        // Waits for the host's answer, which may be a donee's name or the not-found text.
        AppDriver.waitFor(() -> AppDriver.texts(donate).contains(shown));
    }

    /** Taps 確定 on the app's message dialog. */
    private static void confirm(MemberModifyPhoneCarrier page) {
        // Expects the message dialog to be shown under the fragment tag "info"; the tap goes to
        // the dialog's own window, which is separate from the activity's.
        tap(((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("info")).getDialog().getWindow().getDecorView(), "確定");
    }

    /**
     * Submits a gateway payment: the app opens the gateway's page, which answers unpaid until the payer pays
     * (server.markPaid) and then sends the browser on to the app's return link, opened as Android would.
     */
    private OrderHistoryInfo payAtGateway(OrderCheckout checkout, String page) throws IOException {
        AppDriver.click(checkout, R.id.btn_order_checkout_submit);
        // An array holds the intent because the lambda below cannot assign a local variable.
        Intent[] opened = new Intent[1];
        // For a gateway, submit opens the gateway's page in a browser through an intent instead of
        // starting OrderHistoryInfo.
        AppDriver.waitFor(() -> (opened[0] = shadowOf(checkout).getNextStartedActivity()) != null);
        String url = opened[0].getDataString();
        assertTrue(url, Intent.ACTION_VIEW.equals(opened[0].getAction()) && url.startsWith(driver.server.url() + page));
        // The first visit finds the order unpaid; the order number is taken from that page's text.
        Matcher unpaid = Pattern.compile("訂單 (\\S+) 尚未付款").matcher(browse(url));
        assertTrue(unpaid.find());
        driver.server.markPaid(unpaid.group(1));
        // Once the order is paid, the same page redirects; its Location is the app's return link,
        // which starts the app through StartPage as a launch intent would.
        MainActivity main = driver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(browse(url))));
        // The return link leads MainActivity on to the order's detail.
        OrderHistoryInfo info = driver.next(main, OrderHistoryInfo.class);
        AppDriver.waitFor(() -> AppDriver.texts(info).contains("取餐地址：台北市信義區松仁路100號"));
        assertTrue(AppDriver.texts(info).contains("訂單狀態：待門市接單"));
        assertTrue(serverOrder(driver, unpaid.group(1)).get("paid").getAsBoolean());
        return info;
    }

    /** What a browser gets for the page: its text, or the link it is sent on to. */
    private static String browse(String url) throws IOException {
        // Redirects are not followed, so the Location header can be returned instead of the page
        // it points to.
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isRedirect() ? response.header("Location") : response.body().string();
        }
    }

    // ------------------------------------------------------------------ shared with the history tests

    /** A member's reviewed cart at checkout: 線上購物, the default store, 品牌保溫杯 added to the cart, 結帳, then 確認商品's submit. */
    public static OrderCheckout checkout(AppDriver driver, MainActivity main) {
        // the person has let the app use the location before; the store list waits for that answer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.waitFor(() -> "台北旗艦店".equals(text(main, R.id.txt_tab_order_default_store_name)));
        AppDriver.click(main, R.id.view_tab_order_default_store);
        OrderInfo menu = driver.next(main, OrderInfo.class);
        AppDriver.waitFor(() -> AppDriver.texts(menu).contains("品牌保溫杯"));
        // Taps the product's row in the menu, which opens its set-meal screen.
        tap(menu, "品牌保溫杯");
        OrderSetMeal meal = driver.next(menu, OrderSetMeal.class);
        AppDriver.click(meal, R.id.btn_order_set_meal_add_cart);
        // Hands the add-to-cart result back so the menu learns about the new item before its
        // checkout button is pressed.
        answer(meal, menu);
        AppDriver.click(menu, R.id.btn_order_info_checkout);
        CheckOrder cart = driver.next(menu, CheckOrder.class);
        // $350 is the cart total for the single 品牌保溫杯 added.
        AppDriver.waitFor(() -> "$350".equals(text(cart, R.id.txt_check_order_total_price)));
        return checkout(driver, cart);
    }

    /** The reviewed cart's submit, once the cart's order is up and the store's invoice option (not shown there) is in. */
    public static OrderCheckout checkout(AppDriver driver, CheckOrder cart) {
        // Both must hold before the submit is clicked; checkout reads the store's receipt option
        // from storeMap.
        AppDriver.waitFor(() -> cart.findViewById(R.id.btn_check_order_submit).isEnabled()
                && ((CacheValue) RuntimeEnvironment.getApplication()).orderCacheDto.storeMap.get("can_use_receipt") != null);
        AppDriver.click(cart, R.id.btn_check_order_submit);
        return driver.next(cart, OrderCheckout.class);
    }

    /** Picks a payment method by its name on OrderPaymentType. */
    public static void pay(AppDriver driver, OrderCheckout checkout, String method) {
        AppDriver.click(checkout, R.id.view_order_checkout_pay_type);
        OrderPaymentType types = driver.next(checkout, OrderPaymentType.class);
        AppDriver.waitFor(() -> AppDriver.texts(types).contains(method));
        tap(types, method);
        // The payment list finishes on a tap, and checkout only shows the chosen method once it
        // receives the result.
        answer(types, checkout);
    }

    /** A member's order of 品牌保溫杯, paid at the counter: its detail as the app shows it once the order is placed. */
    public static OrderHistoryInfo order(AppDriver driver, MainActivity main) {
        // Runs the whole member path with a counter payment, so the order confirms without any
        // gateway.
        OrderCheckout checkout = checkout(driver, main);
        pay(driver, checkout, "臨櫃結帳");
        return submit(driver, checkout);
    }

    /** Submits a checkout that confirms directly; the order's detail once it shows the store address. */
    public static OrderHistoryInfo submit(AppDriver driver, OrderCheckout checkout) {
        AppDriver.click(checkout, R.id.btn_order_checkout_submit);
        OrderHistoryInfo info = driver.next(checkout, OrderHistoryInfo.class);
        // The store address comes with the order's detail from the server, so seeing it means the
        // detail has loaded.
        AppDriver.waitFor(() -> AppDriver.texts(info).contains("取餐地址：台北市信義區松仁路100號"));
        return info;
    }

    /** The order number OrderHistoryInfo shows. */
    public static String orderId(Activity info) {
        // The number is shown after a label; stripping the label leaves the id that serverOrder
        // expects.
        return text(info, R.id.txt_order_history_info_order_number).replace("訂單編號：", "");
    }

    /** Taps the row or button that shows the text, as a finger on it would. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * The text must be shown under root; climbing from the found TextView up to the nearest parent
     * with a click listener reaches a list row or a button whose label is a child view.
     */
    public static void tap(View root, String text) {
        View view = AppDriver.find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void answer(Activity child, Activity parent) {
        // The child must have called finish; only then are the result code and intent set and
        // ready to be passed on.
        assertTrue(child.isFinishing());
        // Robolectric does not pass results back between activities; this delivers the child's
        // starting intent, result code and data to the parent as Android would.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle();
    }

    /** The order as the server stores it, read with the member's session. */
    public static JsonObject serverOrder(AppDriver driver, String id) throws IOException {
        // The answer is parsed as one JSON object, such as the paid, customer, receipt and charges
        // fields that the tests read.
        return JsonParser.parseString(driver.call("GET", "/v1/order/" + id, null)).getAsJsonObject();
    }

    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Gives "" for a view that is missing, so waits comparing this text keep polling instead
        // of throwing.
        return view == null ? "" : view.getText().toString();
    }

}
