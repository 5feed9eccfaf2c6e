/*
 * Drives the member login screen: it collects a phone number and password, lets the password be
 * shown or hidden, links to the forgot-password verification and registration screens, and signs
 * the member in through a chain of HTTP calls. Pressing login with both fields filled first asks
 * Firebase for the instance-ID token, then shows a progress dialog and runs generalLogin,
 * authLogin and getMemberData in that order, each started only from the previous call's successful
 * response. The steps pass state through shared places: the device token in fcmTokenStr, the
 * account key in GlobalValue.accKey and the bearer token in the cached auth key. A final
 * member-data response is stored, the existing MainActivity instance is finished and a fresh one
 * started, and this screen closes. A second, OkHttp-based path built by getData reports back
 * through onResponse and onFailure with a string tag and joins the same chain.
 */
package com.david.appap_leezen.control.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.AuthReq;
import com.david.appap_leezen.http.model.AuthRes;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.LoginReq;
import com.david.appap_leezen.http.model.LoginRes;
import com.david.appap_leezen.http.model.MemberData;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.ExaminString;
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
 * Handles its own clicks through onClick and receives OkHttp results through the OnClientListener
 * callbacks, so both request paths share the same fields and progress dialog.
 */
public class Login extends ACappActivity implements View.OnClickListener, OnClientListener {

    private final String TAG_BTN_LOGIN = "btn_phone_login";
    private final String TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS = "btn_change_password_show_status";
    private final String TAG_BTN_FORGET_PW = "btn_forget_pw";
    private final String TAG_BTN_REGISTERED = "btn_registered";
    /**
     * Keys into uiMap; setEditErrorMsg looks up a field group by these, so any tag used there must
     * first have been registered through addUiMap.
     */
    private final String TAG_UI_PHONE = "phone";
    private final String TAG_UI_PW = "pw";

    private EditText edPhone;
    private EditText edPassword;
    private LinearLayout viewPasswordMsgView;
    private LinearLayout viewPhoneMsgView;
    private TextView txtPhoneTitle;
    private TextView txtPhoneMsg;
    private TextView txtPasswordTitle;
    private TextView txtPasswordMsg;
    /**
     * Starts empty and is overwritten only when the Firebase token task succeeds, so a failed
     * lookup sends an empty device token, or the token from an earlier attempt, with the login
     * request.
     */
    private String fcmTokenStr = "";
    /**
     * Created when the token lookup completes and dismissed by whichever response or failure
     * handler runs next; it stays referenced afterwards, so later handlers call dismiss on it
     * again.
     */
    private LoadDialog loadDialog;

    /**
     * Groups an input field with its message text and message container, so one tag can drive the
     * error styling of a whole field.
     */
    private class RegisteredDataUI {
        TextView txtMsg;
        LinearLayout viewMsg;
        EditText editText;
    }

    /**
     * Filled in intit, then cleared and set to null in onDestroy, so setEditErrorMsg must not run
     * after the activity is destroyed.
     */
    private HashMap<String, RegisteredDataUI> uiMap;
    private DbHelper dbHelper;

    /**
     * Because these are final and initialized with literals, they are compile-time constants,
     * which is what lets onResponse use them as switch case labels.
     */
    private final String DATA_MEMBER_LOGIN = "member_login";
    private final String DATA_AUTH_LOGIN = "auth_login";
    private final String DATA_MEMBER_INFO = "member_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /**
         * 實體化UI Map
         */
        uiMap = new HashMap<>();

        // aiquaLog comes from ACappActivity; it is initialized here, before the member-data
        // handlers pass it to AiquaHelper.QgMember.
        aiquaLog.init(this);
        // uiMap has to exist before this call, since intit registers the phone and password groups
        // into it through addUiMap.
        intit();

        setTitle("會員登入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (uiMap != null) {
            uiMap.clear();
            uiMap = null;
        }
    }

    private void intit() {

        // Keeps the database helper that MemberHelper.addMemberData later uses when the member
        // record is saved.
        dbHelper = getDbHelper();

        /**
         * 設定ActionBar
         */
        setActionBarItem(R.id.view_login_bar);
        ImageView butBack = getButBack();

        /**
         * UI宣告
         */
        txtPasswordMsg = findViewById(R.id.txt_login_pw_msg);
        txtPasswordTitle = findViewById(R.id.txt_login_pw_title);
        edPassword = findViewById(R.id.ed_login_password);
        viewPasswordMsgView = findViewById(R.id.view_login_pw_msg);

        txtPhoneMsg = findViewById(R.id.txt_login_phone_msg);
        txtPhoneTitle = findViewById(R.id.txt_login_phone_title);
        edPhone = findViewById(R.id.ed_login_phone);
        // Consumes the delete key only while the field is empty (length 0 returns true), so the
        // key is passed on normally whenever there is text to delete; the key action is not
        // checked, so down and up events are treated the same.
        edPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    return edPhone.getText().length() <= 0;
                }else {
                    return false;
                }
            }
        });
        // Same rule for the password field: delete is swallowed only when nothing is left to
        // erase.
        edPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    return edPassword.getText().length() <= 0;
                }else {
                    return false;
                }
            }
        });
        // Starts the field hidden; changeEdPwStatus compares against this exact flag combination,
        // so the first tap on the eye icon switches to visible text.
        edPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        viewPhoneMsgView = findViewById(R.id.view_login_phone_msg);
        TextView txtForgetPw = findViewById(R.id.txt_login_forget_pw);
        ImageView imShowStatus = findViewById(R.id.im_login_change_pw_show_status);
        Button btnLogin =  findViewById(R.id.btn_login_account_login);
        LinearLayout viewRegistered =  findViewById(R.id.view_login_registered);

        /**
         * 設定Tag
         */
        imShowStatus.setTag(TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS);
        btnLogin.setTag(TAG_BTN_LOGIN);
        txtForgetPw.setTag(TAG_BTN_FORGET_PW);
        viewRegistered.setTag(TAG_BTN_REGISTERED);

        /**
         * 設定UI Map
         */
        addUiMap(TAG_UI_PHONE, edPhone, txtPhoneMsg, viewPhoneMsgView);
        addUiMap(TAG_UI_PW, edPassword, txtPhoneMsg, viewPasswordMsgView);

        /**
         * 設定ClickListener
         */
        imShowStatus.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        txtForgetPw.setOnClickListener(this);
        txtForgetPw.setOnClickListener(this);
        viewRegistered.setOnClickListener(this);
        // All these views share onClick, which dispatches on the view id rather than on the tags
        // set above.
        butBack.setOnClickListener(this);
    }

    /**
     * 更改密碼狀態 函式
     * @param view 視圖顯示
     * @param edPw 密碼編輯匡
     */
    private void changeEdPwStatus (ImageView view , EditText edPw) {
        // Toggles by exact match: only TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD counts as
        // hidden, and any other input type is switched to hidden. For example, from the initial
        // hidden type the new type is visible and the open-eye icon is shown; a second tap returns
        // to hidden with the closed eye.
        int openEye = R.drawable.ic_eye_open;
        int closeEye = R.drawable.ic_eye_close;
        int typePw;

        /*  判斷密碼輸入文字類型式  InputType.TYPE_TEXT_VARIATION_PASSWORD = 密碼形式
         *                         InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD = 一般密碼形式
         */
        if (edPw.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            typePw = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }else {
            typePw = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        /*  判斷顯示狀態
         *
         */
        if (typePw == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            view.setImageResource(closeEye);
        }else {
            view.setImageResource(openEye);
        }

        edPw.setInputType(typePw);
    }

    /**
     * 將UI元件添加到Map
     * @param tag 標籤
     * @param ed 編輯框
     * @param txtMsg 錯誤提示文字
     * @param viewMsg 錯誤提示視圖
     */
    private void addUiMap(String tag, EditText ed, TextView txtMsg, LinearLayout viewMsg) {
        // A new group object is made per call; putting an existing tag again replaces the earlier
        // group in the map.
        RegisteredDataUI input = new RegisteredDataUI();
        input.editText = ed;
        input.txtMsg = txtMsg;
        input.viewMsg = viewMsg;
        uiMap.put(tag, input);
    }

    /**
     * 設定 ediText 錯誤提示文字
     * @param tag 標籤
     * @param msg 提示文字
     */
    private void setEditErrorMsg(String tag, String msg) {
        // The tag must have been registered with addUiMap, otherwise ui is null and the first
        // field access throws. msg must be non-null; an empty string clears the error.
        RegisteredDataUI ui = uiMap.get(tag);
        int textColor;
        int visibility;
        // Clearing hides the container and restores black text but leaves the previous message in
        // txtMsg, which is only rewritten when a new non-empty message is given.
        if (msg.equals("")) {
            visibility = View.GONE;
            textColor = getResources().getColor(R.color.black);
        }else {
            visibility = View.VISIBLE;
            textColor = getResources().getColor(R.color.orange_red);
            ui.txtMsg.setText(msg);
        }
        ui.viewMsg.setVisibility(visibility);
        ui.editText.setTextColor(textColor);
    }

    /**
     * 登入驗證資料
     * @return true: 資料正確  false:資料有誤
     */
    private Boolean checkRegisteredData() {
        // Reads both fields, but the result is true exactly when ExaminString.checkCellPhoneFormat
        // accepts the phone number, and the phone field's error display is updated either way.
        String cellPhoneStr = edPhone.getText().toString();
        String password = edPassword.getText().toString();

        /**
         * 驗證函式
         */
        Boolean isPhoneValid = ExaminString.checkCellPhoneFormat(cellPhoneStr);
        if (!isPhoneValid) {
            setEditErrorMsg(TAG_UI_PHONE, "請輸入正確信箱格式");
        }else {
            setEditErrorMsg(TAG_UI_PHONE, "");
        }

        return isPhoneValid;
    }

    /**
     * 取得FCM Token
     */
    private void getFcmToken() {
        // The token request is asynchronous; the login chain starts inside the completion
        // listener, so the token is in place before generalLogin builds its request.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed or empty result keeps the current fcmTokenStr, and login proceeds
                // regardless.
                if (task.isSuccessful() && task.getResult() != null) {
                    fcmTokenStr = task.getResult().getToken();
                }
                // The progress dialog appears only once the token step has finished, just before
                // the first HTTP call.
                loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
                generalLogin();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Intent and bundle are filled only by the navigation cases; the branches that leave clzz
        // null (back, eye toggle, login) never start an activity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Class clzz = null;

        switch (v.getId()) {
            // Back
            case R.id.im_action_bar_pre:
                finish();
                break;
            // Change edit password status
            case R.id.im_login_change_pw_show_status:
                changeEdPwStatus((ImageView) v, edPassword);
                break;
            // With either field empty the click does nothing and shows no message; with both
            // filled it starts the token lookup that leads into the login chain.
            case R.id.btn_login_account_login: {

                /**
                 * 判斷登入資料時候為空
                 */
                if (edPhone.getText().toString().equals("") || edPassword.getText().toString().equals("")) {
                    break;
                }else {
                    getFcmToken();
                }

            }
            break;
            case R.id.txt_login_forget_pw:
                // Reuses the phone verification screen in forgot-password mode, chosen by the
                // view_type extra it receives.
                clzz = PhoneVerification.class;
                bundle.putString("view_type", "verification_type_forget_pw_phone_check");
                break;
            case R.id.view_login_registered:
                clzz = Registered.class;
                break;
        }

        if (clzz != null) {
            // Hides the keyboard before leaving for the next screen.
            closeKeyboard(v);
            intent.setClass(this, clzz);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * 帳號密碼登入
     */
    private void generalLogin() {

        // Sends phone, password, platform name and device token, with the currently cached auth
        // key as a bearer header; that key is replaced later in the chain by authLogin.
        Call<LoginRes> call = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .generalLogin("Bearer " + getCacheValue().getAuthKey(), new LoginReq(edPhone.getText().toString(), edPassword.getText().toString(), "ANDROID", fcmTokenStr));

        call.enqueue(new Callback<LoginRes>() {
            @Override
            public void onResponse(Call<LoginRes> call, Response<LoginRes> response) {

                // Dismissed on the first response, so authLogin and getMemberData run with no
                // progress dialog on screen.
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }

                if (!response.isSuccessful()) {
                    showError(response);
                    return;
                }

                // A successful response with no body ends the chain silently, leaving the member
                // on this screen with no message.
                if (response.body() == null) {
                    return;
                }

                // The account key is kept in the static GlobalValue so that authLogin and the
                // later MemberHelper call can read it.
                GlobalValue.accKey = response.body().getAcckey();
                authLogin();
            }

            @Override
            public void onFailure(Call<LoginRes> call, Throwable t) {
                httpFailure();
            }
        });

    }

    /**
     * Token 授權
     */
    private void authLogin () {

        // Exchanges the app key and the account key from generalLogin for a token; no bearer
        // header is sent on this call.
        Call<AuthRes> call = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .authLogin(new AuthReq(GlobalValue.appKey, GlobalValue.accKey));

        call.enqueue(new Callback<AuthRes>() {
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

                // The returned token becomes the cached auth key, which getMemberData reads at
                // once for its bearer header, so the setter must run before that call.
                getCacheValue().setAuthKey(response.body().getToken());
                getMemberData();

            }

            @Override
            public void onFailure(Call<AuthRes> call, Throwable t) {
                httpFailure();
            }
        });

    }

    /**
     * 取得會員資料
     */
    private void getMemberData() {

        // Uses the token just stored by authLogin as the bearer header.
        Call<MemberData> call = RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getMemberData("Bearer " + getCacheValue().getAuthKey());

        call.enqueue(new Callback<MemberData>() {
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

                // The parsed body is turned back into JSON with Gson, so the stored text reflects
                // MemberData's fields rather than the raw server text.
                String memberStr = new Gson().toJson(response.body());

                // Saves the member record under the account key, then hands the same JSON to
                // AiquaHelper.QgMember with the label login.
                MemberHelper.addMemberData(getApplicationContext(), dbHelper, GlobalValue.accKey, memberStr);
                AiquaHelper.QgMember(aiquaLog, memberStr, "login");

                // Finishes the MainActivity instance held in its static mainActivity field, opens
                // a new one carrying this screen's launch data URI, then closes the login screen;
                // MainActivity.mainActivity must be non-null here.
                MainActivity.mainActivity.finish();
                Intent intent = new Intent();
                intent.setData(getIntent().getData());
                intent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();

            }

            @Override
            public void onFailure(Call<MemberData> call, Throwable t) {
                httpFailure();
            }
        });

    }

    /**
     * Used by each Retrofit onFailure in the chain: it clears the progress dialog and shows a
     * generic connection-error dialog, leaving the member on this screen.
     */
    private void httpFailure() {

        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }

        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查連線")
                .show();
    }

    /**
     * Handles non-2xx Retrofit responses by reading the error body as JSON into ErrorMessage and
     * showing its message; with no error body, only the progress dialog is dismissed.
     */
    private void showError(Response response) {

        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }

        if (response.errorBody() != null) {
            Gson gson = new Gson();
            ErrorMessage msg = null;
            try {
                // An OkHttp response body can be read once, so the string is taken a single time
                // here; a read failure is only printed and no dialog appears.
                msg = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示")
                        .setMessage(msg.getMessage())
                        .show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an OkHttp request for one of three tags: auth_login posts the app and account keys,
     * member_login sends the login fields by PATCH with a bearer header, and member_info is a GET
     * with only the header. The tag travels with the request and comes back to onResponse.
     */
    private void getData(String tag) {
        Request request;

        HashMap<String, String> keyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
        // With a tag outside the three cases, clintType stays null and URL stays empty when the
        // request is built.
        HttpDataClient.ClintType clintType = null;
        String URL = "";

        RequestBody requestBody = null;
        switch (tag) {
            case "auth_login":
                keyMap.put("authkey", GlobalValue.appKey);
                keyMap.put("acckey", GlobalValue.accKey);
                URL = GlobalValue.authLoginURL;
                clintType = HttpDataClient.ClintType.POST;
                break;
            case "member_login":
                clintType = HttpDataClient.ClintType.PATCH;
                keyMap.put("os_type", "ANDROID");
                keyMap.put("phone_number", edPhone.getText().toString());
                keyMap.put("password", edPassword.getText().toString());
                keyMap.put("device_token", fcmTokenStr);
                headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                URL = GlobalValue.memberLoginURL;
                break;
            case "member_info":
                clintType = HttpDataClient.ClintType.GET;
                headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                URL = GlobalValue.memberInfoUrl;
                break;

        }

        try {
            // A JSON body is created only when fields were added, so member_info goes out without
            // a body.
            if (keyMap.keySet().size() != 0) {
                String json = new JsonToData().setMapToJson(keyMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }

            request = new HttpDataClient().setRequestBuilder(clintType, requestBody, URL);

            // Headers are attached after the request is built, and only when the chosen case added
            // any.
            if (headerMap.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            }

            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        }catch (Exception e) {
            // Any failure while building or starting the request is only printed; no dialog is
            // shown and the progress dialog is left as it is.
            e.printStackTrace();
        }
    }

    /**
     * OkHttp-path counterpart of httpFailure, with the same dismiss and connection-error dialog.
     */
    @Override
    public void onFailure(String message) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查連線")
                .show();
    }

    @Override
    public void onResponse(okhttp3.Response response, String tag, String body) {
        Class clzz = null;
        // The body is parsed before the status check so that a non-200 reply can show its message
        // field.
        HashMap<String, String> dataMap = new JsonToData().jsonObjectToData(body);

        if (response.code() != 200) {
            if (loadDialog != null) {
                loadDialog.dismissAllowingStateLoss();
            }
            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setTitle("提示")
                    .setType("info")
                    .setMessage(dataMap.get("message"))
                    .show();
            return;
        }

        // These cases follow the same order as the Retrofit chain; each tag must match a literal
        // in getData's switch, because getData passes that literal back here as tag.
        switch (tag) {
            // Each case stores its value and then calls the next Retrofit step, so a chain begun
            // through getData continues on the Retrofit path.
            case DATA_AUTH_LOGIN:
                getCacheValue().setAuthKey(dataMap.get("token"));
                getMemberData();
                break;
            case DATA_MEMBER_LOGIN:
                GlobalValue.accKey = dataMap.get("acckey");
                authLogin();
                break;
            case DATA_MEMBER_INFO:

                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }

                // Unlike the Retrofit path, the body text is stored exactly as received, and the
                // MainActivity started below gets no launch data URI.
                MemberHelper.addMemberData(getApplicationContext(), dbHelper, GlobalValue.accKey, body);
                AiquaHelper.QgMember(aiquaLog, body, "login");

                MainActivity.mainActivity.finish();
                clzz = MainActivity.class;
                finish();
                break;
        }

        // clzz is set only by the member_info case, so only a completed member-data response opens
        // MainActivity.
        if (clzz != null) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), clzz);
            startActivity(intent);

        }
    }

    /**
     * Part of OnClientListener; the request tag and text are received and nothing is done with
     * them.
     */
    @Override
    public void getRequest(String tag, String request) {

    }
}
