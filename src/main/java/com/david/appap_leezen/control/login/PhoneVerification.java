/*
 * Runs an SMS phone-verification screen for two flows, chosen by the incoming view_type extra. In
 * the forgot-password flows the user types a phone number and the server sends a code. The layout
 * then switches to code entry, and a confirmed code opens a password-change screen whose result is
 * passed back to this activity's caller. In the registration flow a code is fetched from the
 * server as soon as the screen opens and the typed code is checked locally. A match starts a chain
 * of calls: sign up, fetch the Firebase instance token, log in, exchange keys for an auth token,
 * load member data, then restart MainActivity. Each network step starts only from the success
 * callback of the one before, and shared state (viewType, the cached auth key, GlobalValue.accKey,
 * the loading dialog) carries results between steps, while a second path built on HttpDataClient
 * sends the same kinds of requests by task key and routes replies through onResponse.
 */
package com.david.appap_leezen.control.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.home.pay.MwdPayPassword;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.AuthReq;
import com.david.appap_leezen.http.model.AuthRes;
import com.david.appap_leezen.http.model.ConfirmSMSVerificationCodeReq;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.LoginReq;
import com.david.appap_leezen.http.model.LoginRes;
import com.david.appap_leezen.http.model.MemberData;
import com.david.appap_leezen.http.model.PhoneReq;
import com.david.appap_leezen.http.model.SignUpReq;
import com.david.appap_leezen.http.model.VerificationRes;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.timer.CustomerTimer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the back, confirm and resend views, and as the
 * OnClientListener that receives HttpDataClient replies.
 */
public class PhoneVerification extends ACappActivity implements View.OnClickListener , OnClientListener {

    /**
     * Tags put on the clickable views in intit; onClick reads the tag but branches on the view id.
     */
    private final String TAG_BTN_BACK = "btn_back";
    private final String TAG_BTN_CONFIRM = "btn_phone_confirm";
    private final String TAG_BTN_RE_SEND = "btn_re_send";
    private final String TAG_BTN_PHONE_CHECK = "btn_phone_check";

    private LinearLayout viewInputPhone;
    private LinearLayout viewInputVerificationCode;
    private LinearLayout viewVerificationCodeMsg;
    private LinearLayout viewPhoneMsg;
    private LinearLayout viewPhoneInfoView;
    private EditText edPhone, edVerificationCode;
    private TextView txtReSendCode, txtPhoneInfo;
    private TextView txtVerificationCodeMsg , txtPhoneVerificationInfo;

    private LoadDialog loadDialog;
    private CustomerTimer.Builder timerBuilder;
    /**
     * Current mode: starts as the view_type extra and, in a forgot-password flow, becomes the
     * code-entry mode once the SMS has been sent.
     */
    private String viewType;
    /**
     * Mode the screen was opened with, assigned only in onCreate, so it still tells the
     * pay-password, login-password and registration flows apart after viewType has moved on.
     */
    private String originalViewType;
    private final boolean haveReSend = false;

    /**
     * Overwritten by getFcmToken only when the token task succeeds, and sent as the device token
     * at login.
     */
    private String fcmTokenStr = "";
    /**
     * Code returned by the server in registration mode; confirmAction compares the typed code with
     * it instead of asking the server.
     */
    private String registeredVerificationCode = "";

    /**
     * Task keys passed to getData and handed back to onResponse; as final fields with literal
     * values they are constants, so they can serve as case labels.
     */
    private final String DATA_SEND_SMS = "send_sms";
    private final String DATA_CONFIRM_CODE = "confirm_code";
    private final String DATA_MEMBER_LOGIN = "member_login";
    private final String DATA_AUTH_LOGIN = "auth_login";
    private final String DATA_MEMBER_INFO = "member_info";
    private final String DATA_SEND_REGISTERED_SMS = "send_registered_sms";
    private final String DATA_MEMBER_REGISTER = "member_register";

    // Registered before the activity starts, as the result API requires
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                // Forwards the child screen's result code to whoever started this activity, then
                // closes this screen so the caller sees the outcome of the password change.
                setResult(result.getResultCode());
                finish();
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        // aiquaLog is set up first because getMemberData later logs the member through it.
        aiquaLog.init(this);
        // Views must be looked up before intitView toggles them, and viewType must be read before
        // intitView switches on it.
        intit();
        viewType = getBundleData().getString("view_type");
        originalViewType = getBundleData().getString("view_type");
        intitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks don't keep updating the link after the activity is
        // gone; only the timer currently held in the field is stopped.
        if (timerBuilder != null){
            timerBuilder.stop();
        }
    }

    private Bundle getBundleData(){
        // Extras of the launching intent; the phone, password and profile fields of every request
        // are read from here.
        return getIntent().getExtras();
    }

    /**
     * Shows one of three layouts for the current viewType and sets the title; it runs from
     * onCreate and again after an SMS is sent, when viewType has just become the code-entry mode.
     */
    private void intitView() {
        String title = "";
        switch (viewType){
            // Phone-entry layout: only the phone field is visible and the resend link is hidden.
            case "verification_type_forget_pw_phone_check":
            case "verification_type_mwd_forget_pw_phone_verification_check":
                viewPhoneInfoView.setVisibility(View.GONE);
                viewInputVerificationCode.setVisibility(View.GONE);
                viewInputPhone.setVisibility(View.VISIBLE);
                viewPhoneMsg.setVisibility(View.GONE);
                txtReSendCode.setVisibility(View.GONE);
                title = "忘記密碼";
                break;
            // Code-entry layout: shows the number the code went to, the code field and the resend
            // link.
            case "verification_type_forget_pw_phone_verification_check":
                viewPhoneInfoView.setVisibility(View.GONE);
                viewInputVerificationCode.setVisibility(View.VISIBLE);
                viewInputPhone.setVisibility(View.GONE);
                viewPhoneMsg.setVisibility(View.VISIBLE);
                txtReSendCode.setVisibility(View.VISIBLE);
                title = "忘記密碼";
                break;
            // Registration shows the phone from the extras and requests a code at once, which also
            // starts the resend countdown.
            case "verification_type_registered":
                viewPhoneInfoView.setVisibility(View.VISIBLE);
                viewInputVerificationCode.setVisibility(View.VISIBLE);
                viewInputPhone.setVisibility(View.GONE);
                viewPhoneMsg.setVisibility(View.GONE);
                txtReSendCode.setVisibility(View.VISIBLE);
                title = "會員註冊";
                String phoneStr = getBundleData().getString("phone");
                txtPhoneVerificationInfo.setText("您註冊的手機號碼為" + phoneStr + "\n簡訊驗證碼已送至您的手機");
                reSendCode();
                break;
            // Any other mode changes no layout and sets an empty title; pressing confirm then just
            // closes the screen.
            default:
                title = "";
                break;
        }
        setTitle(title);
    }

    private void intit(){
        getDbHelper();
        setActionBarItem(R.id.view_login_registered_bar);
        ImageView butBack = getButBack();
        Button butConfirm = findViewById(R.id.btn_phone_verification_confirm);
        edPhone = findViewById(R.id.ed_phone_verification_check_phone);
        edVerificationCode = findViewById(R.id.ed_phone_verification_check_verification_code);
        txtPhoneVerificationInfo = findViewById(R.id.txt_phone_verification_info);
        txtVerificationCodeMsg = findViewById(R.id.txt_phone_verification_check_verification_code_msg);
        txtReSendCode = findViewById(R.id.txt_phone_verification_re_send);
        txtPhoneInfo = findViewById(R.id.txt_phone_verification_phone);
        viewInputPhone = findViewById(R.id.view_phone_verification_check_phone);
        viewInputVerificationCode = findViewById(R.id.view_phone_verification_check_verification_code);
        viewVerificationCodeMsg = findViewById(R.id.view_phone_verification_check_verification_code_msg);
        viewPhoneInfoView = findViewById(R.id.view_phone_verification_msg);
        viewPhoneMsg = findViewById(R.id.view_phone_verification_phone);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on after it.
        txtReSendCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtReSendCode.getPaint().setAntiAlias(true);

        // The tags are required because onClick calls toString on the clicked view's tag before
        // dispatching.
        butBack.setTag(TAG_BTN_BACK);
        txtReSendCode.setTag(TAG_BTN_RE_SEND);
        butConfirm.setTag(TAG_BTN_CONFIRM);

        butBack.setOnClickListener(this);
        txtReSendCode.setOnClickListener(this);
        butConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        // Dispatch goes by view id, so a view only reaches one of these cases if its id matches.
        switch (view.getId()) {
            case R.id.im_action_bar_pre:
                closeKeyboard(view);
                finish();
                break;
            case R.id.btn_phone_verification_confirm:
                confirmAction();
                break;
            // Clicks on the link arrive only while it is enabled, since a disabled view dispatches
            // no clicks; the countdown keeps it disabled.
            case R.id.txt_phone_verification_re_send:
                reSendCode();
                break;
        }
    }

    private void confirmAction(){
        switch (viewType){
            // Code-entry mode: the server checks the typed code against the number.
            case "verification_type_forget_pw_phone_verification_check":
                confirmSMSVerificationCode();
                break;
            // Phone-entry modes ask the server to send an SMS to the typed number; the loading
            // dialog shown here is dismissed by that request's callback.
            case "verification_type_forget_pw_phone_check":
            case "verification_type_mwd_forget_pw_phone_verification_check":
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
                sendSMSVerificationCode();
                break;
            case "verification_type_registered":
                // Registration compares the typed code with the one the server returned earlier; a
                // mismatch shows an error dialog and sends nothing.
                if (!edVerificationCode.getText().toString().equals(registeredVerificationCode)){
                    new InfoDialog.Builder(getSupportFragmentManager())
                            .setTitle("提示")
                            .setType("info")
                            .setMessage("簡訊驗證碼錯誤")
                            .show();
                    return;
                }
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
                // A match registers the member, which starts the sign-up and login chain.
                generalSignUp();
                break;
            default:
                // Any other mode has nothing to confirm, so the screen closes.
                finish();
                break;
        }
    }

    private void getFcmToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                . addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed or empty task leaves fcmTokenStr unchanged; login follows
                        // either way because the call sits after the check, not inside it.
                        if (task.isSuccessful() && task.getResult() != null) {
                            fcmTokenStr = task.getResult().getToken();
                        }
                        generalLogin();
                    }
                });
    }

    private void reSendCode(){
        // Sends only while the link is enabled; the countdown below is rebuilt and restarted on
        // every call regardless.
        if (txtReSendCode.isEnabled()) {
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
            // Goes by the original mode: registration fetches a code that the app keeps and checks
            // itself, while the other flows ask the server to send one and check it later.
            if (originalViewType.equals("verification_type_registered")) {
                getSMSVerificationCode();
            }else {
                sendSMSVerificationCode();
            }
        }
        // Counts from 61 toward 0 with an interval of 1000, writing each count into the link
        // label; timeUp re-enables the link and restores the plain label.
        timerBuilder = new CustomerTimer.Builder()
                .setStartNum(61)
                .setEndNum(0)
                .setIntervalNum(1000)
                .setOnTimerListener(new CustomerTimer.OnTimerListener() {
                    @Override
                    public void timing(int n) {
                        txtReSendCode.setText("重新發送驗證碼 (" + n +")");
                    }

                    @Override
                    public void timeUp() {
                        txtReSendCode.setEnabled(true);
                        txtReSendCode.setText("重新發送驗證碼");
                    }
                });
        // The new builder replaces the field, so onDestroy stops this countdown; the link is
        // disabled right after so it can't be clicked again before timeUp.
        timerBuilder.start();
        txtReSendCode.setEnabled(false);
    }

    private void getSMSVerificationCode(){
        String phoneNumber = "";
        // Registration takes the phone from the extras because its layout has no phone field;
        // other modes use the typed number. The same choice is repeated in each request below.
        if (viewType.equals("verification_type_registered")){
            phoneNumber = getIntent().getExtras().getString("phone");
        }else {
            phoneNumber = edPhone.getText().toString();
        }
        // The number is sent with the cached auth key as bearer token; the reply carries the code
        // itself.
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getSMSVerificationCode("Bearer " + getCacheValue().getAuthKey(),phoneNumber)
                .enqueue(new Callback<VerificationRes>() {
                    @Override
                    public void onResponse(Call<VerificationRes> call, Response<VerificationRes> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        // A non-success response shows the server's message and leaves the stored
                        // code unchanged.
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        // An empty body also keeps whatever code was stored before.
                        if (response.body() == null) {
                            return;
                        }
                        // Kept for the local comparison in confirmAction.
                        registeredVerificationCode = response.body().getVerifyCode();
                    }

                    @Override
                    public void onFailure(Call<VerificationRes> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void sendSMSVerificationCode(){
        String phoneNumber = "";
        if (viewType.equals("verification_type_registered")){
            phoneNumber = getIntent().getExtras().getString("phone");
        }else {
            phoneNumber = edPhone.getText().toString();
        }
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
              .sendSMSVerificationCode("Bearer " + getCacheValue().getAuthKey(), new PhoneReq(phoneNumber))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }

                        // Only the phone-entry modes move on: viewType becomes the code-entry
                        // mode, the typed number is shown and intitView swaps the layout. For
                        // example, opened in the mwd mode, viewType turns into
                        // verification_type_forget_pw_phone_verification_check while
                        // originalViewType stays mwd. A resend from code-entry mode leaves the
                        // screen as it is.
                        switch (viewType){
                            case "verification_type_forget_pw_phone_check":
                            case "verification_type_mwd_forget_pw_phone_verification_check":
                                viewType = "verification_type_forget_pw_phone_verification_check";
                                txtPhoneInfo.setText(edPhone.getText().toString());
                                intitView();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void confirmSMSVerificationCode(){
        String phoneNumber = "";
        if (viewType.equals("verification_type_registered")){
            phoneNumber = getIntent().getExtras().getString("phone");
        }else {
            phoneNumber = edPhone.getText().toString();
        }
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .confirmSMSVerificationCode("Bearer " + getCacheValue().getAuthKey(), new ConfirmSMSVerificationCodeReq(phoneNumber , edVerificationCode.getText().toString()))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        // From here the code is accepted and the next screen is prepared.
                        closeKeyboard(edVerificationCode);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        Class cls = null;
                        // Chosen by the original mode, because by now viewType is the code-entry
                        // mode for both forgot-password flows.
                        if (originalViewType.equals("verification_type_mwd_forget_pw_phone_verification_check")) {
                            cls = MwdPayPassword.class;
                            bundle.putString("view_type", "mwd_pay_password_view_forget_pw");
                        }else {
                            Bundle presBundle = null;
                            presBundle = getIntent().getExtras();
                            bundle.putString("phone", edPhone.getText().toString());
                            bundle.putString("sms_code", edVerificationCode.getText().toString());
                            // The caller's view_type is forwarded when the incoming extras hold
                            // any key, else base is sent; e.g. opened with
                            // verification_type_forget_pw_phone_check, LoginModifyPassword
                            // receives that same value along with phone and sms_code.
                            if (presBundle != null && presBundle.keySet().size() > 0) {
                                bundle.putString("view_type", presBundle.getString("view_type"));
                            } else {
                                bundle.putString("view_type", "base");
                            }
                            cls = LoginModifyPassword.class;
                        }

                        intent.setClass(getApplicationContext(), cls);
                        intent.putExtras(bundle);
                        // Launched through resultLauncher so this screen closes with the child's
                        // result code.
                        resultLauncher.launch(intent);

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void generalSignUp(){
        // Every member field comes from the launching intent's extras; the phone number serves as
        // the id, with type PHONE_NUMBER.
        SignUpReq signUpReq = new SignUpReq();
        signUpReq.setType("PHONE_NUMBER");
        signUpReq.setId(getBundleData().getString("phone"));
        signUpReq.setPassword(getBundleData().getString("password"));
        signUpReq.setName(getBundleData().getString("name"));
        signUpReq.setEmail(getBundleData().getString("email"));
        signUpReq.setBirthday(getBundleData().getString("birthday"));
        signUpReq.setSex(getBundleData().getString("sex"));
        signUpReq.setInvitationCode(getBundleData().getString("invitation_code"));
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
              .generalSignUp("Bearer " + getCacheValue().getAuthKey(), signUpReq)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        // After sign-up the Firebase token is fetched, and its listener continues
                        // with login.
                        getFcmToken();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void generalLogin(){
        // Logs in with the phone and password from the extras, the OS name and the Firebase token,
        // authorised with the currently cached auth key.
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .generalLogin("Bearer " + getCacheValue().getAuthKey(),new LoginReq(getIntent().getExtras().getString("phone"),getIntent().getExtras().getString("password"), "ANDROID", fcmTokenStr))
                .enqueue(new Callback<LoginRes>() {
                    @Override
                    public void onResponse(Call<LoginRes> call, Response<LoginRes> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        if (response.body() == null) {
                            return;
                        }
                        // Kept in GlobalValue because authLogin reads the access key from there
                        // right after.
                        GlobalValue.accKey = response.body().getAcckey();
                        authLogin();
                    }

                    @Override
                    public void onFailure(Call<LoginRes> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void authLogin(){
        // Sends the app key and the access key from generalLogin, with no bearer header.
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .authLogin(new AuthReq(GlobalValue.appKey,GlobalValue.accKey))
                .enqueue(new Callback<AuthRes>() {
                    @Override
                    public void onResponse(Call<AuthRes> call, Response<AuthRes> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        if (response.body() == null) {
                            return;
                        }
                        // The new token replaces the cached auth key, and getMemberData reads it
                        // for its bearer header; reversing these two lines would send the old key.
                        getCacheValue().setAuthKey(response.body().getToken());
                        getMemberData();
                    }

                    @Override
                    public void onFailure(Call<AuthRes> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void getMemberData(){
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getMemberData("Bearer " + getCacheValue().getAuthKey())
                .enqueue(new Callback<MemberData>() {
                    @Override
                    public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                        if (loadDialog != null) {
                            loadDialog.dismissAllowingStateLoss();
                        }
                        if (!response.isSuccessful()) {
                            showError(response);
                            return;
                        }
                        if (response.body() == null) {
                            return;
                        }
                        // The parsed body is turned back into JSON so it can be stored and logged
                        // as one string.
                        Gson gson = new Gson();
                        String dataStr = gson.toJson(response.body());
                        // Stored under the access key obtained at login.
                        MemberHelper.addMemberData(getApplicationContext(), dbHelper, GlobalValue.accKey, dataStr);
                        AiquaHelper.QgMember(aiquaLog, dataStr, "login");
                        new InfoDialog.Builder(getSupportFragmentManager() , "info")
                                .setType("info")
                                .setTitle("提示")
                                .setMessage("註冊成功")
                                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                                    @Override
                                    public void onDialogClick(int which) {
                                        closeKeyboard(edVerificationCode);
                                        // Finishes the running MainActivity through its static
                                        // reference, starts a fresh one and closes this screen, so
                                        // the app reopens on the main screen with the newly
                                        // registered member.
                                        MainActivity.mainActivity.finish();
                                        // 啟動MainActivity
                                        Intent intent = new Intent();
                                        intent.setClass(PhoneVerification.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onFailure(Call<MemberData> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void httpFailure(){
        // Shared by every Retrofit onFailure: dismisses any loading dialog and shows a
        // connection-error message.
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager(),"info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查連線")
                .show();
    }

    private void showError(Response response){
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        // A response without an error body shows no dialog at all.
        if (response.errorBody() != null) {
            Gson gson = new Gson();
            ErrorMessage msg = null;
            try {
                // The error body is parsed as JSON into ErrorMessage, and its message text is what
                // the user sees.
                msg = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示")
                        .setMessage(msg.getMessage())
                        .show();
            } catch (IOException e) {
                // A read failure is only printed, so the user sees no dialog in that case.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and starts an HttpDataClient request for a task key; the key travels as the request
     * tag and comes back to onResponse, which switches on it.
     */
    private void getData(String currentTask){
        HashMap<String, String> fieldsMap = new HashMap<>();
        HashMap<String, String> headersMap = new HashMap<>();
        Request request = null;
        RequestBody body = null;
        String url = "";
        String phone = "";
        if (viewType.equals("verification_type_registered")){
            phone = getIntent().getExtras().getString("phone");
        }else {
            phone = edPhone.getText().toString();
        }
        HttpDataClient.ClintType clintType = null;
        switch (currentTask) {
            // Each case picks the HTTP method, the JSON fields, the headers and the URL for its
            // task.
            case DATA_SEND_SMS:
                clintType = HttpDataClient.ClintType.POST;
                fieldsMap.put("phone_number", phone);
                headersMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.sendSmsURL;
                break;
            case DATA_CONFIRM_CODE:
                clintType = HttpDataClient.ClintType.PATCH;
                fieldsMap.put("phone_number", phone);
                fieldsMap.put("verification_code", edVerificationCode.getText().toString());
                headersMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.confirmSmsCodeURL;
                break;
            // Auth login sends no Authorization header; both keys go in the body instead.
            case DATA_AUTH_LOGIN:
                clintType = HttpDataClient.ClintType.POST;
                fieldsMap.put("authkey", GlobalValue.appKey);
                fieldsMap.put("acckey", GlobalValue.accKey);
                url = GlobalValue.authLoginURL;
                break;
            case DATA_MEMBER_LOGIN:
                clintType = HttpDataClient.ClintType.PATCH;
                fieldsMap.put("os_type", "ANDROID");
                // Login reads phone and password from the extras in every mode, unlike the phone
                // chosen above.
                fieldsMap.put("phone_number", getIntent().getExtras().getString("phone"));
                fieldsMap.put("password", getIntent().getExtras().getString("password"));
                fieldsMap.put("device_token", fcmTokenStr);
                headersMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.memberLoginURL;
                break;
            case DATA_MEMBER_INFO:
                clintType = HttpDataClient.ClintType.GET;
                headersMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.memberInfoUrl;
                break;
            // This GET carries the phone as a URL parameter rather than in a body.
            case DATA_SEND_REGISTERED_SMS:
                clintType = HttpDataClient.ClintType.GET;
                headersMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                HashMap<String, String> m = new HashMap<>();
                m.put("phone_number", phone);
                url = new HttpDataClient().createGetParamURL(GlobalValue.sendRegisteredURL, m);
                break;
            case DATA_MEMBER_REGISTER:
                clintType = HttpDataClient.ClintType.POST;
                headersMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                fieldsMap.put("type", "PHONE_NUMBER");
                fieldsMap.put("id", getBundleData().getString("phone"));
                fieldsMap.put("password", getBundleData().getString("password"));
                fieldsMap.put("name", getBundleData().getString("name"));
                fieldsMap.put("email", getBundleData().getString("email"));
                fieldsMap.put("birthday", getBundleData().getString("birthday"));
                fieldsMap.put("sex", getBundleData().getString("sex"));
                fieldsMap.put("Invitation_code", getBundleData().getString("invitation_code"));
                url = GlobalValue.memberBaseRegisterURL;
                break;
        }

        try {
            // A JSON body is made only when fields were put, so the GET tasks send none.
            if (fieldsMap.keySet().size() != 0){
                String jsonReq = new JsonToData().setMapToJson(fieldsMap);
                body = new HttpDataClient().createJsonRequestBody(jsonReq);
            }
            request = new HttpDataClient().setRequestBuilder(clintType,body,url);
            // Headers are attached only when at least one was added.
            if (headersMap.keySet().size() != 0){
                request = new HttpDataClient().addRequestMultiExtraHeader(request,headersMap);
            }
            // Any exception while building or starting is printed, and then no request goes out
            // and no callback follows.
            new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(currentTask).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String task, String request) {

    }

    @Override
    public void onFailure(String msg) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager(),"info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線！")
                .show();
    }

    @Override
    public void onResponse(okhttp3.Response response, String task, String json) {
        // The reply body is flattened into a string map so fields such as message, token, acckey
        // and verify_code can be read by key.
        HashMap<String, String> responseMap = new JsonToData().jsonObjectToData(json);
        boolean isFailure = false;
        Bundle bundle = new Bundle();
        // 200 succeeds for every task; the send, confirm and register tasks also accept 204, and
        // any other code fails. For example, confirm answered with 204 goes on to the password
        // screen, while member info answered with 204 shows the server's message.
        switch (response.code()){
            case 200:
                break;
            default:
                switch (task) {
                    case DATA_SEND_SMS:
                    case DATA_CONFIRM_CODE:
                    case DATA_MEMBER_REGISTER:
                        if (response.code() != 204) {
                            isFailure = true;
                        }
                        break;
                    default:
                        isFailure = true;
                        break;
                }
                break;
        }

        // On failure the dialog shows the reply's message field.
        if(isFailure){
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            new InfoDialog.Builder(getSupportFragmentManager(),"info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(responseMap.get("message"))
                    .show();
        }else {
            Class cls = null;
            switch (task) {
                case DATA_SEND_SMS:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    // Same step as the Retrofit path: only the phone-entry modes switch to code
                    // entry and show the typed number.
                    switch (viewType){
                        case "verification_type_forget_pw_phone_check":
                        case "verification_type_mwd_forget_pw_phone_verification_check":
                            viewType = "verification_type_forget_pw_phone_verification_check";
                            txtPhoneInfo.setText(edPhone.getText().toString());
                            intitView();
                            break;
                    }
                    break;
                case DATA_CONFIRM_CODE:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    closeKeyboard(edVerificationCode);
                    Intent intent = new Intent();
                    // Same target rule as confirmSMSVerificationCode; only cls and bundle are used
                    // by the launch after the switch.
                    if (originalViewType.equals("verification_type_mwd_forget_pw_phone_verification_check")) {
                        cls = MwdPayPassword.class;
                        bundle.putString("view_type", "mwd_pay_password_view_forget_pw");
                    }else {
                        Bundle presBundle = null;
                        presBundle = getIntent().getExtras();
                        bundle.putString("phone", edPhone.getText().toString());
                        bundle.putString("sms_code", edVerificationCode.getText().toString());
                        if (presBundle != null && presBundle.keySet().size() > 0) {
                            bundle.putString("view_type", presBundle.getString("view_type"));
                        } else {
                            bundle.putString("view_type", "base");
                        }
                        cls = LoginModifyPassword.class;
                    }

                    intent.setClass(getApplicationContext(), cls);
                    intent.putExtras(bundle);
                    break;
                case DATA_AUTH_LOGIN:
                    // Stores the new token, then loads member data through the Retrofit path.
                    getCacheValue().setAuthKey(responseMap.get("token"));
                    getMemberData();
                    break;
                case DATA_MEMBER_LOGIN:
                    // The access key is stored before authLogin reads it from GlobalValue.
                    GlobalValue.accKey = responseMap.get("acckey");
                    authLogin();
                    break;
                case DATA_MEMBER_INFO:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    // Here the raw JSON reply is stored and logged under registion_completed.
                    MemberHelper.addMemberData(getApplicationContext(), dbHelper, GlobalValue.accKey, json);
                    AiquaHelper.QgMember(aiquaLog, json, "registion_completed");
                    new InfoDialog.Builder(getSupportFragmentManager() , "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage("註冊成功")
                            .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                                @Override
                                public void onDialogClick(int which) {
                                    closeKeyboard(edVerificationCode);
                                    MainActivity.mainActivity.finish();
                                    // 啟動MainActivity
                                    Intent intent = new Intent();
                                    intent.setClass(PhoneVerification.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                    break;
                case DATA_SEND_REGISTERED_SMS:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    // Kept for the local code comparison in confirmAction.
                    registeredVerificationCode = responseMap.get("verify_code");
                    break;
                case DATA_MEMBER_REGISTER:
                    // Continues into the Firebase token and the Retrofit login chain.
                    getFcmToken();
                    break;
            }

            // Only the confirm task sets cls, so only it launches a screen; its result returns
            // through resultLauncher.
            if (cls != null){
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), cls);
                intent.putExtras(bundle);
                resultLauncher.launch(intent);
            }
        }
    }
}
