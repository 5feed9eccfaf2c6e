/*
 * Runs the member's pay wallet end to end under Robolectric against the driver's test server:
 * setting, checking, changing and resetting the pay password, unlocking by device credential or
 * biometrics, binding and managing cards, showing pay codes and listing payments. Each test starts
 * logged in through @Before and reaches screens by the taps a member would make. Server state is
 * arranged directly with driver.call and driver.server. Screens started for a result are opened
 * with open() and closed with finished(), which together carry each finished activity's result
 * back to its caller. So each screen opened with open() must later pass through finished(),
 * innermost first.
 */
package com.david.appap_leezen.wallet;

import static com.david.appap_leezen.member.MemberTest.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.home.pay.MwdOption;
import com.david.appap_leezen.control.home.pay.MwdPayAddCardWeb;
import com.david.appap_leezen.control.home.pay.MwdPayCardLIst;
import com.david.appap_leezen.control.home.pay.MwdPayCardMain;
import com.david.appap_leezen.control.home.pay.MwdPayCardUseHistory;
import com.david.appap_leezen.control.home.pay.MwdPayCardUseHistoryDetail;
import com.david.appap_leezen.control.home.pay.MwdPayNoCard;
import com.david.appap_leezen.control.home.pay.MwdPayPassword;
import com.david.appap_leezen.control.home.pay.MwdPayShowCode;
import com.david.appap_leezen.control.home.pay.MwdPayTerms;
import com.david.appap_leezen.control.home.pay.MwdUnSetPayPassword;
import com.david.appap_leezen.control.login.PhoneVerification;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.utill.encrypt.Encrypt;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The house card wallet, from the member's taps after login. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * PHONE is the logged-in member, also the target of the SMS code in the reset test; PW is the
     * six-digit pay password the tests set and type.
     */
    private static final String PHONE = "0912345678", PW = "135790";

    @Rule
    public final AppDriver driver = new AppDriver();
    /** How each activity started for a result hands that result back to its caller. */
    private final Map<Activity, Runnable> callers = new HashMap<>();
    /** Starts recorded with their request codes, not yet matched to the screen they opened. */
    private final List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
    /**
     * The main activity after login; the wallet is entered from its member tab, and several
     * screens report back to it.
     */
    private MainActivity member;

    @Before
    public void login() {
        // 123456 is the login password, separate from the pay password PW.
        member = driver.login(driver.start(), PHONE, "123456");
    }

    /** No pay password yet; it is set, repeated (a different repeat is refused) and the wallet opens. */
    @Test
    public void firstPayPasswordIsSetTwiceThenTheWalletOpens() throws IOException {
        // With no pay password stored, the check screen hands over to the not-set screen.
        MwdPayPassword check = openWallet();
        MwdUnSetPayPassword unset = open(check, MwdUnSetPayPassword.class);
        AppDriver.click(unset, R.id.txt_mwd_unset_pw);
        MwdPayPassword set = open(unset, MwdPayPassword.class);
        // The first entry moves the screen to its repeat prompt instead of finishing.
        enter(set, PW);
        assertTrue(AppDriver.texts(set).contains("請再次輸入支付密碼*"));
        // A differing repeat is refused with a dialog; retype then clears the boxes and enters PW
        // again.
        enter(set, "135791");
        shows(set, "請檢查密碼是否輸入錯誤");
        ok(set);
        retype(set, PW);
        shows(set, "設定支付密碼成功");
        ok(set);
        // Finished innermost first, so each result reaches its caller: set goes back to unset,
        // unset to check, and check to member.
        finished(set);
        finished(unset);
        finished(check);
        // With no card bound, the wallet opens on the no-card screen.
        driver.next(member, MwdPayNoCard.class);
        // The server holds Encrypt.createMD5 of the digits, not the digits themselves.
        assertEquals(Encrypt.createMD5(PW), storedPayPassword());
    }

    /** An incomplete and a wrong pay password are refused; the right one opens the wallet home. */
    @Test
    public void walletOpensOnlyWithTheRightPayPassword() throws IOException {
        payPasswordSetBefore();
        driver.server.bindCard(PHONE);
        MwdPayPassword check = openWallet();
        // Five of six digits, then submit, which triggers the incomplete-entry message.
        type(check, "13579");
        AppDriver.click(check, R.id.btn_mwd_pay_password_submit);
        shows(check, "請輸入完整的支付密碼");
        ok(check);
        // The five digits stay in the boxes, so one more digit makes 135791, a complete but wrong
        // password.
        enter(check, "1");
        shows(check, "驗證支付密碼失敗");
        ok(check);
        // A wrong password leaves the check screen open for another try.
        assertFalse(check.isFinishing());
        retype(check, PW);
        finished(check);
        // With a bound card the wallet opens on MwdPayCardMain, showing the first demo card and
        // its masked number.
        MwdPayCardMain home = driver.next(member, MwdPayCardMain.class);
        shows(home, "示範卡1");
        assertTrue(AppDriver.texts(home).contains("4311-****-****-1001"));
    }

    /** The device-check switch is kept; the next unlocks are the lock screen's credential, then biometrics. */
    @Test
    public void deviceCheckTurnedOnInSettingsUnlocksTheNextTimes() throws IOException {
        MwdPayCardMain home = unlock();
        AppDriver.click(home, R.id.btn_mwd_pay_card_main_option);
        MwdOption option = driver.next(home, MwdOption.class);
        // The device-check switch is ticked, then the settings and the wallet home are backed out
        // of, down to the member tab.
        AppDriver.click(option, R.id.ck_mwd_option);
        AppDriver.click(option, R.id.im_action_bar_pre);
        AppDriver.click(home, R.id.im_action_bar_pre);
        ShadowBiometricManager biometrics = Shadow.extract(member.getSystemService(BiometricManager.class));
        // With biometrics unavailable and a secure lock screen, the next unlock must fall back to
        // the device credential.
        biometrics.setCanAuthenticate(false);
        ShadowKeyguardManager lock = Shadow.extract(member.getSystemService(KeyguardManager.class));
        lock.setIsKeyguardSecure(true);
        lock.setIsDeviceSecure(true);
        AppDriver.click(member, R.id.view_tab_member_mwd_pay);
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(member).getNextStartedActivity()) != null);
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", started[0].getAction());
        ShadowActivity.IntentForResult confirm = shadowOf(member).getNextStartedActivityForResult();
        // The credential confirmation is answered by dispatching RESULT_OK with its request code
        // straight to member, as the system would after the user confirms.
        shadowOf(member).internalCallDispatchActivityResult(null, confirm.requestCode, Activity.RESULT_OK, null);
        shows(driver.next(member, MwdPayCardMain.class), "示範卡1");
        // With biometrics available again, the next entry uses a BiometricPrompt, approved through
        // its shadow.
        biometrics.setCanAuthenticate(true);
        AppDriver.click(member, R.id.view_tab_member_mwd_pay);
        AppDriver.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shows(driver.next(member, MwdPayCardMain.class), "示範卡1");
    }

    /** The pay password is changed from the settings after the old one is checked. */
    @Test
    public void payPasswordIsChangedFromTheSettings() throws IOException {
        MwdPayCardMain home = unlock();
        AppDriver.click(home, R.id.btn_mwd_pay_card_main_option);
        MwdOption option = driver.next(home, MwdOption.class);
        AppDriver.click(option, R.id.view_mwd_option_modify_pw);
        MwdPayPassword change = driver.next(option, MwdPayPassword.class);
        // The screen shows 載入中... first, and typing waits until that text is gone.
        AppDriver.waitFor(() -> !loading(change));
        enter(change, PW);
        // After the old PW is accepted, the prompt turns to the new password, which is then
        // entered twice.
        assertTrue(AppDriver.texts(change).contains("請輸入新支付密碼*"));
        enter(change, "246800");
        enter(change, "246800");
        shows(change, "修改支付密碼成功");
        assertEquals(Encrypt.createMD5("246800"), storedPayPassword());
    }

    /** A forgotten pay password is replaced after the SMS code to the member's phone; the wallet then opens, and next time only with the new one. */
    @Test
    public void forgottenPayPasswordIsReplacedAfterTheSmsCode() throws IOException {
        payPasswordSetBefore();
        MwdPayPassword check = openWallet();
        AppDriver.click(check, R.id.txt_mwd_pay_password_forget_pay_pw);
        PhoneVerification phone = open(check, PhoneVerification.class);
        ((TextView) phone.findViewById(R.id.ed_phone_verification_check_phone)).setText(PHONE);
        AppDriver.click(phone, R.id.btn_phone_verification_confirm);
        // Waits until the server has issued a code and the code field shows; the code is read back
        // from the test server instead of an SMS.
        AppDriver.waitFor(() -> driver.server.lastCode(PHONE) != null && phone.findViewById(R.id.ed_phone_verification_check_verification_code).isShown());
        ((TextView) phone.findViewById(R.id.ed_phone_verification_check_verification_code)).setText(driver.server.lastCode(PHONE));
        AppDriver.click(phone, R.id.btn_phone_verification_confirm);
        MwdPayPassword reset = open(phone, MwdPayPassword.class);
        // the verification stays to pass the reset's result back
        assertFalse(phone.isFinishing());
        enter(reset, "246800");
        enter(reset, "246800");
        shows(reset, "修改支付密碼成功");
        ok(reset);
        finished(reset);
        assertEquals(Encrypt.createMD5("246800"), storedPayPassword());
        // The verification screen finishes after the reset, then the check screen, each after its
        // callee's result has been delivered.
        finished(phone);
        finished(check);
        driver.next(member, MwdPayNoCard.class);

        // The old PW is now refused, and only the new one opens the wallet.
        MwdPayPassword again = openWallet();
        enter(again, PW);
        shows(again, "驗證支付密碼失敗");
        ok(again);
        retype(again, "246800");
        finished(again);
        driver.next(member, MwdPayNoCard.class);
    }

    /** No card; the terms must be ticked, the gateway's card page binds a card and back shows it in the wallet. */
    @Test
    public void cardIsBoundThroughTheCardPage() throws IOException {
        payPasswordSetBefore();
        MwdPayPassword check = openWallet();
        enter(check, PW);
        finished(check);
        MwdPayNoCard noCard = driver.next(member, MwdPayNoCard.class);
        AppDriver.click(noCard, R.id.view_mwd_pay_no_card_next);
        MwdPayTerms terms = driver.next(noCard, MwdPayTerms.class);
        AppDriver.click(terms, R.id.btn_mwd_pay_terms_confirm);
        // Confirming without the terms tick shows a dialog; confirm opens the card page only after
        // the checkbox is ticked.
        shows(terms, "請同意使用條款");
        ok(terms);
        AppDriver.click(terms, R.id.ck_mwd_pay_terms_status);
        AppDriver.click(terms, R.id.btn_mwd_pay_terms_confirm);
        MwdPayAddCardWeb page = driver.next(terms, MwdPayAddCardWeb.class);
        WebView web = page.findViewById(R.id.web_mwd_pay_add_card_web);
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The card page must load the server's bind URL for member M0001.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(driver.server.url() + "/mwd/bind?member=M0001"));
        // The test server binds the card while the page is open; going back must then show it in
        // the wallet home.
        driver.server.bindCard(PHONE);
        AppDriver.click(page, R.id.im_action_bar_pre);
        shows(driver.next(page, MwdPayCardMain.class), "示範卡1");
    }

    /** TabHome's pay code shows QR and barcodes of the default card, refreshes, and changes card. */
    @Test
    public void payCodeIsShownRefreshedAndChangedToAnotherCard() throws Exception {
        payPasswordSetBefore();
        driver.server.bindCard(PHONE);
        // Two cards are bound so the card list later has a second card to change to.
        driver.server.bindCard(PHONE);
        ((TabHost) member.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        AppDriver.idle();
        // The pay code entry on tab 0 also asks for the pay password first.
        AppDriver.click(member, R.id.ll_pay_code);
        MwdPayPassword check = open(member, MwdPayPassword.class);
        AppDriver.waitFor(() -> !loading(check));
        enter(check, PW);
        finished(check);
        MwdPayShowCode code = driver.next(member, MwdPayShowCode.class);
        shows(code, "示範卡1");
        // the QR holds the server's pay code; the pay barcode its Barcode, the member barcode its VipId, the card number
        View root = code.getWindow().getDecorView();
        // The text that decode returns for the QR image is parsed as JSON.
        JsonObject qr = JsonParser.parseString(decode(root, R.id.im_mwd_pay_show_code_pay_qr_code)).getAsJsonObject();
        // The pattern requires PAY followed by exactly nine digits.
        assertTrue(qr.get("Barcode").getAsString().matches("PAY\\d{9}"));
        assertEquals(qr.get("Barcode").getAsString(), decode(root, R.id.im_mwd_pay_show_code_pay_barcode_pay));
        assertEquals("2000000000001", qr.get("VipId").getAsString());
        assertEquals("2000000000001", decode(root, R.id.im_mwd_pay_show_code_pay_barcode_member));
        // Ten seconds of main looper time bring the countdown to 4分20秒, and a refresh puts it back
        // to 4分30秒.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        shows(code, "4分20秒");
        AppDriver.click(code, R.id.view_mwd_pay_show_code_refresh);
        shows(code, "4分30秒");
        AppDriver.click(code, R.id.view_mwd_pay_show_code_change_card);
        MwdPayCardLIst list = driver.next(code, MwdPayCardLIst.class);
        RecyclerView cards = list.findViewById(R.id.recy_mwd_pay_card_list);
        // Rows are laid out asynchronously, so the test waits for both cards before clicking the
        // second.
        AppDriver.waitFor(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.view_card_info_background).performClick();
        // After the second row is chosen, the list's bottom button leads to a pay code for 示範卡2.
        AppDriver.click(list, R.id.btn_mwd_pay_card_list_add_card);
        shows(driver.next(list, MwdPayShowCode.class), "示範卡2");
    }

    /** From the wallet home's card list a second card is made the default, the first deleted, and a card added. */
    @Test
    public void cardsAreManagedFromTheCardList() throws IOException {
        // Bound here and once more inside unlock(), so the list holds two cards.
        driver.server.bindCard(PHONE);
        MwdPayCardMain home = unlock();
        AppDriver.click(home, R.id.btn_mwd_pay_card_main_card_list);
        MwdPayCardLIst list = open(home, MwdPayCardLIst.class);
        RecyclerView cards = list.findViewById(R.id.recy_mwd_pay_card_list);
        AppDriver.waitFor(() -> cards.getChildCount() == 2);
        // The action toggle is tapped before the row's set-default button is used.
        AppDriver.click(list, R.id.txt_mwd_pay_card_list_action);
        cards.getChildAt(1).findViewById(R.id.btn_list_mwd_pay_card_set_default).performClick();
        shows(list, "確認改變已綁定的卡片？");
        ok(list);
        // The action text reading 修改 again with no loading text marks the default change as done;
        // the toggle is then tapped again for deleting.
        AppDriver.waitFor(() -> AppDriver.texts(list).contains("修改") && !loading(list));
        AppDriver.click(list, R.id.txt_mwd_pay_card_list_action);
        // Deleting the card in row 0 leaves one row, and the wallet home must then show 示範卡2.
        cards.getChildAt(0).findViewById(R.id.im_list_mwd_pay_card_del_card).performClick();
        shows(list, "確認刪除已綁定的卡片？");
        ok(list);
        AppDriver.waitFor(() -> cards.getChildCount() == 1);
        AppDriver.click(list, R.id.im_action_bar_pre);
        finished(list);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("示範卡2"));
        AppDriver.click(home, R.id.btn_mwd_pay_card_main_card_list);
        MwdPayCardLIst again = open(home, MwdPayCardLIst.class);
        // Adding a card from the list leads to the no-card screen, where binding starts.
        AppDriver.click(again, R.id.btn_mwd_pay_card_list_add_card);
        driver.next(again, MwdPayNoCard.class);
    }

    /** A card payment is listed in the history, and its row opens the detail. */
    @Test
    public void historyListsCardPaymentsWithTheirDetail() throws IOException {
        MwdPayCardMain home = unlock();
        // The order is created through the API, and its id is taken from the response.
        String order = JsonParser.parseString(driver.call("POST", "/v1/order",
                "{\"store\":{\"id\":\"S001\"},\"cart\":{\"items\":[{\"id\":\"P200\",\"quantity\":1}]}}")).getAsJsonObject().get("id").getAsString();
        // the card's issuer approves the payment of this order
        driver.server.markPaid(order);
        // The card payment for that order is posted with a test token and amount, so the history
        // holds exactly one row.
        driver.call("POST", "/v1/payment/mwd/pay", "{\"MerchantTradeNo\":\"" + order + "\",\"CardToken\":\"tok_1\",\"TradeAmount\":\"3000\"}");
        AppDriver.click(home, R.id.btn_mwd_pay_card_main_order_history);
        MwdPayCardUseHistory history = driver.next(home, MwdPayCardUseHistory.class);
        RecyclerView rows = history.findViewById(R.id.recy_mwd_pay_card_use_history_list);
        AppDriver.waitFor(() -> rows.getChildCount() == 1);
        assertTrue(AppDriver.texts(rows).contains("台北旗艦店"));
        rows.getChildAt(0).performClick();
        MwdPayCardUseHistoryDetail detail = driver.next(history, MwdPayCardUseHistoryDetail.class);
        shows(detail, "示範卡1");
        assertTrue(AppDriver.texts(detail).contains("授權成功"));
    }

    // ------------------------------------------------------------------ the member's taps

    /** 會員中心's wallet entry, up to the pay password screen it opens. */
    private MwdPayPassword openWallet() {
        ((TabHost) member.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The looper is drained after the tab switch so the wallet entry is laid out before it is
        // clicked.
        AppDriver.idle();
        AppDriver.click(member, R.id.view_tab_member_mwd_pay);
        MwdPayPassword check = open(member, MwdPayPassword.class);
        // Returns only after loading is over, so callers can type at once.
        AppDriver.waitFor(() -> !loading(check));
        return check;
    }

    /** A pay password and a bound card on the server, then the wallet home through the pay password. */
    private MwdPayCardMain unlock() throws IOException {
        // The pay password and the card are put on the server before the wallet is opened, so the
        // check screen leads straight to the wallet home.
        payPasswordSetBefore();
        driver.server.bindCard(PHONE);
        MwdPayPassword check = openWallet();
        enter(check, PW);
        finished(check);
        MwdPayCardMain home = driver.next(member, MwdPayCardMain.class);
        shows(home, "示範卡1");
        return home;
    }

    /** The activity `from` started for a result; its result goes back to `from` when it finishes. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivityForResult consumes the shadow's queue, so every pending start is
        // moved into forResult and kept until a later open() matches it.
        T next = driver.next(from, type);
        for (ShadowActivity.IntentForResult s; (s = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            forResult.add(s);
        }
        // The start is matched by intent identity, not equals, and removed so it cannot match
        // twice; get() throws if no start produced this activity.
        ShadowActivity.IntentForResult started = forResult.stream().filter(s -> s.intent == next.getIntent()).findFirst().get();
        forResult.remove(started);
        // The Runnable reads the result code and intent only when finished() runs it, so it sees
        // whatever the activity set before finishing.
        callers.put(next, () -> shadowOf(from).internalCallDispatchActivityResult(null, started.requestCode,
                shadowOf(next).getResultCode(), shadowOf(next).getResultIntent()));
        return next;
    }

    /** The activity has finished; Android hands its result to the caller. */
    private void finished(Activity activity) {
        // The activity must have been opened through open(), or remove returns null and run()
        // throws a NullPointerException.
        AppDriver.waitFor(activity::isFinishing);
        callers.remove(activity).run();
        // Draining the looper lets the caller act on the result before the test goes on.
        AppDriver.idle();
    }

    /** Types the digits on the pay password pad and taps 確認. */
    private static void enter(MwdPayPassword screen, String digits) {
        type(screen, digits);
        AppDriver.click(screen, R.id.btn_mwd_pay_password_submit);
    }

    /** Taps the pad's keys; when the pad is hidden, a tap on the first box brings it up. */
    private static void type(MwdPayPassword screen, String labels) {
        KeyboardView pad = screen.findViewById(R.id.keyboard_mwd_pay_password);
        // The pad stays hidden until a box is tapped, and tapping box 0 brings it up.
        if (!pad.isShown()) {
            ((ViewGroup) screen.findViewById(R.id.count_ed_mwd_pay_password_pay_pw)).getChildAt(0).performClick();
        }
        // The regex splits between every character without a leading empty string, so "135790"
        // gives "1", "3", "5", "7", "9" and "0".
        for (String label : labels.split("(?!^)")) {
            tap(pad, label);
        }
    }

    /** Taps the last box, deletes all six digits, types the new ones and taps 確認. */
    private static void retype(MwdPayPassword screen, String digits) {
        ((ViewGroup) screen.findViewById(R.id.count_ed_mwd_pay_password_pay_pw)).getChildAt(5).performClick();
        // Six presses of 刪除 clear every box, starting from the last one.
        for (int i = 0; i < 6; i++) {
            tap(screen.findViewById(R.id.keyboard_mwd_pay_password), "刪除");
        }
        enter(screen, digits);
    }

    /** A finger's tap on the key with this label. */
    private static void tap(KeyboardView pad, String label) {
        for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) {
                // The touch lands at the key's centre: left padding plus key.x plus half the
                // width, so for example 10 + 0 + 100/2 = 60.
                float x = pad.getPaddingLeft() + key.x + key.width / 2f, y = pad.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The UP event is stamped 80 ms after DOWN, so the pad receives a short press
                // rather than a zero-length one.
                pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
                AppDriver.idle();
                return;
            }
        }
        // An unknown label fails the test instead of being skipped silently.
        throw new AssertionError("no key " + label);
    }

    private static boolean loading(FragmentActivity activity) {
        return AppDriver.texts(activity).contains("載入中...");
    }

    private static void shows(Activity activity, String text) {
        // The test waits instead of asserting once, since most texts appear only after a server
        // round trip.
        AppDriver.waitFor(() -> AppDriver.texts(activity).contains(text));
    }

    /** Taps 確定 on the open InfoDialog. */
    private static void ok(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The search runs from the last fragment back, so the most recently added InfoDialog is
        // confirmed when several are present.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof InfoDialog) {
                ((InfoDialog) fragments.get(i)).getDialog().findViewById(R.id.but_dialog_info_define).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no InfoDialog");
    }

    /** The member set the pay password PW on another occasion. */
    private void payPasswordSetBefore() throws IOException {
        // PW is stored on the server directly with PATCH, without going through the app's screens.
        driver.call("PATCH", "/v1/payment_password", "{\"payment_password\":\"" + PW + "\"}");
    }

    /** The pay password hash the server holds for the member. */
    private String storedPayPassword() throws IOException {
        // Read back with GET, for comparison with Encrypt.createMD5 of the expected digits.
        return JsonParser.parseString(driver.call("GET", "/v1/payment_password", null)).getAsJsonObject().get("payment_password").getAsString();
    }
}
