/*
 * Collects the member's password and signs the member in through three chained server calls. A
 * confirm tap with a non-empty password first fetches the Firebase instance token. The token's
 * callback starts the member login call, whose acckey feeds the auth login call, whose token feeds
 * the member info call. Each call carries a DATA_* tag that onResponse uses to pick the next step.
 * The flow ends by storing the member data and finishing with RESULT_OK. A non-200 reply at any
 * step stops the chain and passes the server message to LogoutHelper, while a connection failure
 * shows a notice and finishes with RESULT_CANCELED.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.database.Cursor;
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
import com.david.appap_leezen.control.login.PhoneVerification;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MwdMemberPassword extends ACappActivity implements View.OnClickListener, OnClientListener {
    private final String TAG_BTN_BACK = "btn_back";
    private final String TAG_BTN_LOGIN = "btn_phone_login";
    private final String TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS = "btn_change_password_show_status";
    private final String TAG_BTN_FORGET_PW = "btn_forget_pw";

    private LoadDialog loadDialog;

    private DbHelper dbHelper;

    /**
     * Maps a field tag to its edit box and message views, so setEditErrorMsg can restyle a field
     * by tag alone; only TAG_UI_PW is registered.
     */
    private HashMap<String, DataUIDto> uiMap;
    private final String TAG_UI_PW = "pw";

    // UI
    private EditText edPassword;
    private TextView txtPasswordMsg;
    private TextView txtPasswordTitle;
    private LinearLayout viewPasswordMsgView;

    // DATA
    private String accKeyStr = "";
    /**
     * Stays empty when the token fetch fails, and is then sent as device_token in the member login
     * body anyway.
     */
    private String fcmTokenStr = "";

    /**
     * True from the confirm tap until the login chain ends, so a second tap starts nothing.
     */
    private boolean loginRunning = false;

    /**
     * Each value is both the request tag given to HttpDataClient and the case onResponse switches
     * on, so they must match the getData cases exactly.
     */
    private final String DATA_MEMBER_LOGIN = "member_login";
    private final String DATA_AUTH_LOGIN = "auth_login";
    private final String DATA_MEMBER_INFO = "member_info";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_member_password);

        // Must exist before intit, because addUiMap puts into it.
        uiMap = new HashMap<>();
        intit();
        setTitle("輸入密碼");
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
        dbHelper = getDbHelper();
        setActionBarItem(R.id.view_mwd_member_password_bar);

        // Button
        ImageView btBack = getButBack();

        // UI
        txtPasswordMsg = findViewById(R.id.txt_mwd_member_password_pw_msg);
        txtPasswordTitle = findViewById(R.id.txt_mwd_member_password_pw_title);
        edPassword = findViewById(R.id.ed_mwd_member_password_password);
        viewPasswordMsgView = findViewById(R.id.view_mwd_member_password_pw_msg);
        TextView tvForgetPw = findViewById(R.id.txt_mwd_member_password_forget_pw);
        ImageView imChangePasswordShowStatus = findViewById(R.id.im_mwd_member_password_change_pw_show_status);
        Button btLogin = findViewById(R.id.btn_mwd_member_password_confirm);

        imChangePasswordShowStatus.setTag(TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS);
        // Starts hidden; changeEdPwStatus compares against exactly this flag combination to decide
        // which way to toggle.
        edPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        btLogin.setTag(TAG_BTN_LOGIN);
        tvForgetPw.setTag(TAG_BTN_FORGET_PW);

        // 將點選按鈕的Tag設置為指定類別 以供之後onClick分辨
        btBack.setTag(TAG_BTN_BACK);

        // 將編輯框以及相對位置裝入
        addUiMap(TAG_UI_PW, edPassword, txtPasswordMsg, viewPasswordMsgView);

        btBack.setOnClickListener(this);
        imChangePasswordShowStatus.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        tvForgetPw.setOnClickListener(this);
        tvForgetPw.setOnClickListener(this);
    }

    // 確認是否離開該頁面
    private void backCheck() {
        // RESULT_CANCELED tells the calling screen that no login took place.
        setResult(RESULT_CANCELED);
        finish();
    }

    // 將編輯框以及相對位置裝入Map
    private void addUiMap(String tag, EditText editText, TextView txtMsg, LinearLayout viewMsg) {
        DataUIDto dto = new DataUIDto();
        dto.editText = editText;
        dto.txtMsg = txtMsg;
        dto.viewMsg = viewMsg;
        uiMap.put(tag, dto);
    }

    // 錯誤檢查
    private void setEditErrorMsg(String tag, String setMsg) {
        // 創造存放編輯框以及編輯框對映UI的Dto
        DataUIDto dto = uiMap.get(tag);

        int setColor;
        int setVisibility;
        if (setMsg.equals("")) {
            setColor = getResources().getColor(R.color.black);
            setVisibility = View.GONE;
        } else {
            setColor = getResources().getColor(R.color.orange_red);
            dto.txtMsg.setText(setMsg);
            setVisibility = View.VISIBLE;
        }
        dto.viewMsg.setVisibility(setVisibility);
        dto.editText.setTextColor(setColor);
    }

    // 改變密碼顯示狀態按鈕狀態
    private void changeEdPwStatus(ImageView btStatus, EditText edPw) {
        int status;
        int res;
        // Any input type other than the hidden password type counts as visible, so the next tap
        // always goes back to it with the closed eye icon.
        if (edPw.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            status = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            res = R.drawable.ic_eye_open;
        } else {
            status = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            res = R.drawable.ic_eye_close;
        }

        btStatus.setImageResource(res);
        edPw.setInputType(status);
    }

    // 取得Fcm token
    private void getFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // Get new Instance ID token
                        if (task.isSuccessful() && task.getResult() != null) {
                            fcmTokenStr = task.getResult().getToken();
                        }

                        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");

                        getData(DATA_MEMBER_LOGIN);
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回鍵
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCheck();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        boolean check;

        Class cl = null;
        Intent i = new Intent();
        Bundle b = new Bundle();

        String tag = v.getTag().toString();
        // Dispatch goes by view ID; the tags set in intit are read into tag but not used to choose
        // the case.
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                backCheck();
                break;

            case R.id.im_mwd_member_password_change_pw_show_status:
                changeEdPwStatus((ImageView) v, edPassword);
                break;

            case R.id.btn_mwd_member_password_confirm:
                check = true;
                // An empty password leaves check false, so the tap does nothing and no error text
                // is shown.
                if (edPassword.getText().toString().equals("")) {
                    check = false;
                }

                // loginRunning is cleared again only on a non-200 reply, so taps after the first
                // one are ignored while the chain is in flight.
                if (check && !loginRunning) {
                    loginRunning = true;
                    getFcmToken();
                }

                break;

            case R.id.txt_mwd_member_password_forget_pw:
                // Only this case sets cl, so only the forgotten-password link closes the keyboard
                // and starts another screen, with view_type telling PhoneVerification which flow
                // to run.
                cl = PhoneVerification.class;
                b.putString("view_type", "verification_type_mwd_forget_pw_phone_verification_check");
                break;
        }

        if (cl != null) {
            closeKeyboard(v);
            i.setClass(getApplicationContext(), cl);
            i.putExtras(b);
            startActivity(i);
        }
    }


    // 連結伺服器
    private void getData(String getTag) {
        String urlStr = "";
        HttpDataClient.ClintType type = null;
        HashMap<String, String> bodyMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> queryMap = new HashMap<>();

        String authKey;
        switch (getTag) {
            case DATA_AUTH_LOGIN:
                type = HttpDataClient.ClintType.POST;

                bodyMap.put("authkey", GlobalValue.appKey);
                // accKey here is the value the member login reply stored, which is why auth login
                // must follow member login.
                bodyMap.put("acckey", GlobalValue.accKey);

                urlStr = GlobalValue.authLoginURL;
                break;

            case DATA_MEMBER_LOGIN:
                type = HttpDataClient.ClintType.PATCH;

                Cursor memberCursor = MemberHelper.getMember(dbHelper);
                // getString is read without moving the cursor, so getMember must hand back a
                // cursor already on the member row.
                String num = memberCursor.getString(memberCursor.getColumnIndex("mobile"));
                memberCursor.close();

                bodyMap.put("os_type", "ANDROID");
                bodyMap.put("phone_number", num);
                bodyMap.put("password", edPassword.getText().toString());
                bodyMap.put("device_token", fcmTokenStr);

                // This is the auth key cached before the login chain; the auth login step replaces
                // it before member info runs.
                authKey = getCacheValue().getAuthKey();
                headerMap.put("Authorization", "Bearer " + authKey);

                urlStr = GlobalValue.memberLoginURL;
                break;

            case DATA_MEMBER_INFO:
                type = HttpDataClient.ClintType.GET;

                authKey = getCacheValue().getAuthKey();
                headerMap.put("Authorization", "Bearer " + authKey);

                urlStr = GlobalValue.memberInfoUrl;
                break;
        }

        try {
            RequestBody requestBody = null;
            if (bodyMap.keySet().size() != 0) {
                String json = new JsonToData().setMapToJson(bodyMap);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }
            Request request = new HttpDataClient().setRequestBuilder(type, requestBody, urlStr);
            if (headerMap.keySet().size() != 0)
                request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(getTag)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onResponse(Response response, String tag, String msg) {
        JsonToData jd = new JsonToData();
        // The reply is flattened into a string map so that message, acckey or token can be read by
        // key.
        HashMap<String, String> map = jd.jsonObjectToData(msg);
        if (response.code() != 200) {
            loginRunning = false;
            if (loadDialog != null)
                loadDialog.dismissAllowingStateLoss();

            new LogoutHelper.Builder()
                    .setActivity(this)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(map.get("message"))
                    .check();
        } else {
            switch (tag) {
                case DATA_MEMBER_LOGIN:
                    // Stored globally so that the following auth login body and the final
                    // addMemberData call both use it.
                    GlobalValue.accKey = map.get("acckey");
                    getData(DATA_AUTH_LOGIN);
                    break;

                case DATA_AUTH_LOGIN:
                    // The new token replaces the cached auth key, so the member info request built
                    // next sends it as its Bearer value.
                    getCacheValue().setAuthKey(map.get("token"));
                    getData(DATA_MEMBER_INFO);
                    break;

                case DATA_MEMBER_INFO:
                    if (loadDialog != null)
                        loadDialog.dismissAllowingStateLoss();

                    // The whole member info reply body is handed over together with the acckey
                    // from this login.
                    MemberHelper.addMemberData(getApplicationContext(), dbHelper, GlobalValue.accKey, msg);

                    // RESULT_OK is how the calling screen learns the login succeeded; the keyboard
                    // is closed before finishing.
                    setResult(RESULT_OK);
                    closeKeyboard(edPassword);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        if (loadDialog != null)
            loadDialog.dismissAllowingStateLoss();

        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查連線")
                .show();

        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Groups the three views of one input field so that uiMap can store them under a single tag.
     */
    class DataUIDto {
        LinearLayout viewMsg;
        EditText editText;
        TextView txtMsg;
    }

}
