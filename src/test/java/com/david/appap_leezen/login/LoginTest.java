/*
 * Robolectric tests that drive the app's login, registration, password reset and logout screens
 * from app start, through the AppDriver rule. The rule starts MainActivity, hands back each newly
 * started activity through driver.next, and holds the server the app talks to. The helpers chain
 * into one another: memberCentre opens the guest's member tab and lands on Login, logIn fills and
 * submits it, registrationForm fills Registered, and verifyPhone types the SMS code that the
 * server recorded for the phone. Every tap clicks and then runs idle, so posted work finishes
 * before the next step; type only sets text, so a tap must follow to submit anything. assertGuest
 * checks the local database and also asks the server whether the new token is refused.
 */
package com.david.appap_leezen.login;

import static com.david.appap_leezen.AppDriver.idle;
import static com.david.appap_leezen.AppDriver.settle;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.home.TabHome;
import com.david.appap_leezen.control.home.TabMember;
import com.david.appap_leezen.control.home.member.MemberInfo;
import com.david.appap_leezen.control.home.member.MemberModifyPhoneCarrier;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.control.login.LoginModifyPassword;
import com.david.appap_leezen.control.login.PhoneVerification;
import com.david.appap_leezen.control.login.Registered;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Log in, register, forgotten password, log out and forced re-login, from the start against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each test gets its own driver, and every helper below reaches the app and its server only
     * through this field.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void memberCentreAsksForLoginThenHomeShowsTheMember() {
        // A guest who opens the member tab is sent to Login, and a correct phone and password pair
        // leads to a MainActivity running as the member.
        MainActivity member = logIn(memberCentre(driver.start()), "0912345678", "123456");

        // The greeting and the points line only appear once the member data has arrived, so the
        // test waits for them rather than asserting at once.
        waitFor(() -> texts(member).containsAll(List.of("Hi, 王小明", "點數: 500 = 50元")));
        // The login also stores a member row in the local database, and its invitation code must
        // equal the one the server holds.
        Cursor row = MemberHelper.getMember(member.getDbHelper());
        assertEquals("ABC123", row.getString(row.getColumnIndex("invitation_code")));
        // The cursor is not released anywhere else, so it is closed here.
        row.close();
    }

    @Test
    public void loginSendsNothingWithAnEmptyFieldAndShowsTheServersRefusal() {
        Login login = memberCentre(driver.start());
        type(login, R.id.ed_login_phone, "0912345678");
        tap(login, R.id.btn_login_account_login);
        // With the password left empty, the tap must send nothing; settle lets any pending work
        // run first, so a request sent anyway would surface as the refusal text checked next.
        settle();
        assertFalse(texts(login).contains("手機號碼或密碼錯誤"));

        // Now both fields are filled, so the wrong password does reach the server, and its refusal
        // is shown.
        type(login, R.id.ed_login_password, "654321");
        tap(login, R.id.btn_login_account_login);
        waitFor(() -> texts(login).contains("手機號碼或密碼錯誤"));
        // A refused login must not leave a member row behind.
        assertFalse(MemberHelper.checkMemberLogin(login.getDbHelper()));
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewMemberIn() {
        Login login = memberCentre(driver.start());
        // The phone passed in is not yet registered, so this registration can go through.
        Registered form = registrationForm(login, "0987654321");
        tap(form, R.id.view_login_registered_gender);
        // The gender chooser opens as a fragment tagged "list", and its ListView is taken from
        // that fragment's view.
        ListView genders = form.getSupportFragmentManager().findFragmentByTag("list").getView()
                .findViewById(R.id.list_dialog_common_list);
        // Clicking position 2 (id 2) picks the choice whose label the assertion below expects to
        // see on the form.
        genders.performItemClick(null, 2, 2);
        tap(form, R.id.view_login_registered_birthday);
        DatePickerDialog picker = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("date");
        // The month argument is zero-based: (1995, 2, 8) must show on the form as 1995-03-08, as
        // asserted below.
        picker.onDayOfMonthSelected(1995, 2, 8);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Running idle after OK lets the form write the picked date and gender into its fields
        // before their texts are read.
        idle();
        assertTrue(texts(form).containsAll(List.of("女", "1995-03-08")));
        type(form, R.id.ed_login_registered_referral_code, "ABC123");
        // Tapping the terms title ticks the agreement; without it the next step stops, as the
        // refusal test shows.
        tap(form, R.id.txt_login_registered_agree_terms_title);
        tap(form, R.id.btn_login_registered_next);

        MainActivity member = verifyPhone(form, "0987654321");
        // A newly registered member starts with zero points.
        waitFor(() -> texts(member).containsAll(List.of("Hi, 陳小華", "點數: 0 = 0元")));
    }

    @Test
    public void aMemberRegisteredWithoutGenderAndBirthdaySavesTheProfileAndACarrier() throws Exception {
        // Gender and birthday are left untouched here, so the profile and carrier saves below run
        // with both fields empty.
        Registered form = registrationForm(memberCentre(driver.start()), "0987654321");
        tap(form, R.id.txt_login_registered_agree_terms_title);
        tap(form, R.id.btn_login_registered_next);
        MainActivity main = verifyPhone(form, "0987654321");
        waitFor(() -> texts(main).contains("Hi, 陳小華"));
        // Tab index 4 is the member centre, the fifth of the tab titles.
        tabs(main).setCurrentTab(4);
        idle();
        // The tab's fragment is hosted in realtabcontent, so the current tab is looked up there.
        TabMember tab = (TabMember) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        waitFor(() -> texts(tab.getView()).contains("陳小華"));

        tap(tab.getView().findViewById(R.id.view_tab_member_info));
        MemberInfo info = driver.next(main, MemberInfo.class);
        assertEquals("陳小華", ((TextView) info.findViewById(R.id.ed_member_info_name)).getText().toString());
        // No gender was chosen at registration, so the gender field shows an empty string.
        assertEquals("", ((TextView) info.findViewById(R.id.txt_member_info_gender)).getText().toString());
        // Submitting the profile with an empty gender must still succeed.
        tap(info, R.id.btn_member_info_submit);
        waitFor(() -> texts(info).contains("更新成功"));
        // The profile screen is finished before the member tab is tapped again to open the carrier
        // screen.
        info.finish();

        tap(tab.getView().findViewById(R.id.view_tab_member_invoice));
        MemberModifyPhoneCarrier carrier = driver.next(main, MemberModifyPhoneCarrier.class);
        // Typing waits until the loading text is gone, so the screen's own load has finished
        // before the new carrier is entered.
        waitFor(() -> !texts(carrier).contains("請稍候"));
        type(carrier, R.id.ed_member_modify_phone_carrier, "/XYZ5678");
        tap(carrier, R.id.btn_member_modify_phone_carrier_submit);
        waitFor(() -> texts(carrier).contains("更新成功"));
        // The server's copy of the member must hold the new carrier and store the birthday as an
        // empty string.
        String member = driver.call("GET", "/v1/user", null);
        assertTrue(member.contains("\"phone_carrier\":\"/XYZ5678\"") && member.contains("\"birthday\":\"\""));
    }

    @Test
    public void registerStopsWithoutTheTermsAndForARegisteredOrRefusedPhone() {
        Login login = memberCentre(driver.start());
        // This is the seeded member's phone, which is already registered.
        Registered form = registrationForm(login, "0912345678");
        // Without agreeing to the terms, the form refuses at once, with no server round trip, so
        // the prompt is asserted without waiting.
        tap(form, R.id.btn_login_registered_next);
        assertTrue(texts(form).contains("請同意會員條款"));
        // Dismissing each dialog makes sure the next lookup by the "info" tag finds the next
        // dialog.
        confirm(form.getSupportFragmentManager());

        tap(form, R.id.txt_login_registered_agree_terms_title);
        tap(form, R.id.btn_login_registered_next);
        // Once the terms are agreed, the server refuses the phone because it is already
        // registered.
        waitFor(() -> texts(form).contains("您輸入的手機號碼已註冊"));
        confirm(form.getSupportFragmentManager());

        // A phone with a dash in it fails the format check.
        type(form, R.id.ed_login_registered_phone, "0912-34567");
        tap(form, R.id.btn_login_registered_next);
        waitFor(() -> texts(form).contains("手機號碼格式錯誤"));
        // None of the three refusals may start another activity.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() {
        Login login = memberCentre(driver.start());
        tap(login, R.id.txt_login_forget_pw);
        PhoneVerification verification = driver.next(login, PhoneVerification.class);
        type(verification, R.id.ed_phone_verification_check_phone, "0912345678");
        tap(verification, R.id.btn_phone_verification_confirm);
        // The code field only appears after the server has accepted the phone and sent a code.
        waitFor(() -> verification.findViewById(R.id.view_phone_verification_check_verification_code).isShown());
        // lastCode returns the code the server sent to this phone, which is what the member would
        // type from the SMS.
        type(verification, R.id.ed_phone_verification_check_verification_code, driver.server.lastCode("0912345678"));
        tap(verification, R.id.btn_phone_verification_confirm);

        LoginModifyPassword reset = driver.next(verification, LoginModifyPassword.class);
        type(reset, R.id.ed_login_forget_pw_password, "abc789");
        type(reset, R.id.ed_login_forget_pw_re_password, "abc789");
        tap(reset, R.id.btn_login_forget_pw_confirm);
        waitFor(() -> texts(reset).contains("修改密碼成功，請重新登入"));
        // Confirming the success dialog finishes the reset screen, which returns the test to the
        // same Login that logIn reuses below.
        confirm(reset.getSupportFragmentManager());
        assertTrue(reset.isFinishing());

        // The new password now logs the member in.
        MainActivity member = logIn(login, "0912345678", "abc789");
        waitFor(() -> texts(member).contains("Hi, 王小明"));
    }

    @Test
    public void logoutFromTheMemberCentreClearsTheMemberAndTakesAGuestToken() throws Exception {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        // The seeded member has two unread messages; waiting for them makes the zero count checked
        // later prove that logout cleared them.
        waitFor(() -> MessageHelper.getMessageUnReadCount(main.getDbHelper()) == 2);
        // The member's token is kept so that assertGuest can show it was replaced.
        String memberToken = main.getCacheValue().getAuthKey();
        TabMember tab = loadedMemberCentre(main);
        tap(tab.getView().findViewById(R.id.view_tab_member_logout));
        // The logout asks for confirmation, and that dialog sits in the activity's fragment
        // manager.
        confirm(main.getSupportFragmentManager());

        // After logout the app switches back to the home tab, at index 0.
        waitFor(() -> tabs(main).getCurrentTab() == 0);
        assertGuest(main, memberToken);
        waitFor(() -> texts(main).contains("登入 / 註冊會員"));
    }

    @Test
    public void logoutFromTheDrawerClearsTheMemberAndTakesAGuestToken() throws Exception {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        waitFor(() -> texts(main).contains("Hi, 王小明"));
        String memberToken = main.getCacheValue().getAuthKey();
        // The home tab's fragment holds the drawer, so its views and dialogs are reached through
        // this fragment.
        TabHome home = (TabHome) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        tap(home.getView().findViewById(R.id.menu_tab_home));
        tap(home.getView().findViewById(R.id.layout_menu_nav_logout));
        // The drawer's dialogs live in the home fragment's child manager, not in the activity's.
        confirm(home.getChildFragmentManager());
        // A second dialog reports the logout; it may not exist yet while waiting, which
        // dialogShows tolerates.
        waitFor(() -> dialogShows(home, "登出成功"));
        confirm(home.getChildFragmentManager());

        assertGuest(main, memberToken);
        assertTrue(texts(home.getView()).contains("登入 / 註冊會員"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsClearsTheMemberAndStartsAsGuest() throws Exception {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        TabMember tab = loadedMemberCentre(main);
        // Swapping in a token the server does not know makes the next refresh fail with the member
        // unidentified.
        main.getCacheValue().setAuthKey("expired");
        tab.onRefresh();
        // The app then asks the member to log in again.
        waitFor(() -> texts(main).contains("無法識別會員身份，需重新登入"));
        confirm(main.getSupportFragmentManager());

        // Confirming starts a new MainActivity, which runs as a guest.
        MainActivity guest = driver.next(main, MainActivity.class);
        // The guest token must differ from the rejected one.
        assertGuest(guest, "expired");
        waitFor(() -> texts(guest).contains("登入 / 註冊會員"));
    }

    /** 會員中心 as a guest: the tab opens Login. */
    Login memberCentre(MainActivity main) {
        // As a guest, selecting tab 4 starts Login instead of showing the member tab.
        tabs(main).setCurrentTab(4);
        idle();
        return driver.next(main, Login.class);
    }

    /** 會員中心 as a member, once its summary has loaded. */
    static TabMember loadedMemberCentre(MainActivity main) {
        // Selecting tab 4 as a member shows TabMember in place.
        tabs(main).setCurrentTab(4);
        idle();
        TabMember tab = (TabMember) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // "500" is the seeded member's point balance, so seeing it means the summary has loaded.
        waitFor(() -> texts(tab.getView()).contains("500"));
        return tab;
    }

    /**
     * The Login activity must still be live, since its fields are set and its button is clicked
     * directly.
     */
    MainActivity logIn(Login login, String phone, String password) {
        type(login, R.id.ed_login_phone, phone);
        type(login, R.id.ed_login_password, password);
        tap(login, R.id.btn_login_account_login);
        // The MainActivity started after a successful login is returned.
        return driver.next(login, MainActivity.class);
    }

    /**
     * Every text field is filled and both passwords match, while gender, birthday, referral code
     * and the terms are left to the caller.
     */
    Registered registrationForm(Login login, String phone) {
        tap(login, R.id.view_login_registered);
        Registered form = driver.next(login, Registered.class);
        type(form, R.id.ed_login_registered_name, "陳小華");
        type(form, R.id.ed_login_registered_phone, phone);
        type(form, R.id.ed_login_registered_email, "hua@example.com");
        type(form, R.id.ed_login_registered_password, "abc123");
        type(form, R.id.ed_login_registered_re_pw, "abc123");
        return form;
    }

    /** The SMS code that the form's next step sent, typed in and confirmed: the new member's MainActivity. */
    MainActivity verifyPhone(Registered form, String phone) {
        // The code is sent after PhoneVerification has started, so the server may not have
        // recorded one yet; the test waits until it has.
        PhoneVerification verification = driver.next(form, PhoneVerification.class);
        waitFor(() -> driver.server.lastCode(phone) != null);
        type(verification, R.id.ed_phone_verification_check_verification_code, driver.server.lastCode(phone));
        tap(verification, R.id.btn_phone_verification_confirm);
        waitFor(() -> texts(verification).contains("註冊成功"));
        // Confirming the success dialog starts the member's MainActivity.
        confirm(verification.getSupportFragmentManager());
        return driver.next(verification, MainActivity.class);
    }

    /** No member row, no unread messages, and a new token that the server takes for a guest's. */
    void assertGuest(MainActivity main, String memberToken) throws Exception {
        assertFalse(MemberHelper.checkMemberLogin(main.getDbHelper()));
        assertEquals(0, MessageHelper.getMessageUnReadCount(main.getDbHelper()));
        String token = main.getCacheValue().getAuthKey();
        assertNotEquals(memberToken, token);
        // The server is asked directly with the new token: a 401 from /v1/user means it does not
        // accept the token as a member's.
        HttpURLConnection user = (HttpURLConnection) new URL(driver.server.url() + "/v1/user").openConnection();
        user.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, user.getResponseCode());
    }

    /**
     * The dialog may not exist yet while the condition is being polled, so the null check lets the
     * wait retry instead of throwing.
     */
    static boolean dialogShows(Fragment host, String text) {
        Fragment info = host.getChildFragmentManager().findFragmentByTag("info");
        return info != null && texts(info.getView()).contains(text);
    }

    /**
     * The TabHost is found by the platform's tabhost id.
     */
    static TabHost tabs(MainActivity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    /** Taps the define button of the newest InfoDialog in the manager. */
    static void confirm(FragmentManager manager) {
        // Throws if no fragment is tagged "info", so callers only confirm after the dialog has
        // shown.
        tap(manager.findFragmentByTag("info").getView().findViewById(R.id.but_dialog_info_define));
    }

    /**
     * Running idle after the click lets the clicked view's posted work finish before the test
     * checks anything.
     */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Only the text is set and no key events are sent, so nothing is submitted until a tap
     * follows.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
