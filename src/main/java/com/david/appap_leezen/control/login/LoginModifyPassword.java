/*
 * Lets the user set a new password after phone verification. It shows the phone number passed in
 * the launching Intent, validates a password and its repeat, and sends both with the Intent's SMS
 * code to the server. Each input is registered in uiMap together with its message row, so one
 * validation routine can look any field up by key and show or hide its error text. Pressing
 * confirm validates every field, shows a progress dialog and sends the request through Retrofit;
 * each network callback dismisses that dialog before showing a result or error dialog. A second
 * path builds an OkHttp PATCH through HttpDataClient and reports back through the OnClientListener
 * callbacks, matched by a request tag.
 */
package com.david.appap_leezen.control.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.ForgetPasswordReq;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.listener.EditTextChangeListener;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.ExaminString;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginModifyPassword extends ACappActivity implements View.OnClickListener, EditTextChangeListener.TextChangeListener, OnClientListener {

    /**
     * The TAG_BTN_ values are only set as view tags. Clicks are dispatched by view id, but onClick
     * still calls getTag().toString(), so every clicked view needs a tag.
     */
    private final String TAG_BTN_BACK = "btn_back";
    private final String TAG_BTN_CONFIRM = "btn_confirm";
    private final String TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS = "btn_change_password_show_status";
    private final String TAG_BTN_CHANGE_RE_PASSWORD_SHOW_STATUS = "btn_change_re_password_show_status";
    /**
     * The TAG_UI_ values serve both as the EditText tags and as the uiMap keys, so onTextChanged
     * can go from a view straight to its DataUI entry and its switch case.
     */
    private final String TAG_UI_PW = "pw";
    private final String TAG_UI_RE_PW = "re_pw";
    /**
     * Request tag that getData passes to HttpDataClient and that the OkHttp onResponse matches
     * again.
     */
    private final String DATA_SET_PW = "member_re_set_pw";
    private TextView txtPhone;
    private TextView txtPwMsg;
    private TextView txtRePwMsg;
    private EditText edPw;
    private EditText edRePW;
    private Button btnConfirm;
    private LinearLayout viewPwMsg;
    private LinearLayout viewRePwMsg;

    /**
     * Progress dialog shown on confirm. Every response and failure handler dismisses it when it is
     * not null.
     */
    private LoadDialog loadDialog;

    /**
     * Keyed by the TAG_UI_ constants. It is created in intit and emptied and nulled in onDestroy,
     * so validation must not run after destruction.
     */
    HashMap<String,DataUI> uiMap;
    /**
     * Bundles an input view with the text and container that show its error. isCheck marks the
     * field as required, and only checkSubmit reads it.
     */
    class DataUI{
        View dataFromView;
        TextView txtMsg;
        LinearLayout viewMsg;
        boolean isCheck=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_modify_password);
        // intit must run before setView, because setView writes into txtPhone and only intit looks
        // that view up.
        intit();
        setView();
        setTitle("修改密碼");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the DataUI entries, which hold references to this activity's views.
        if (uiMap != null) {
            uiMap.clear();
            uiMap = null;
        }
    }

    private void setView(){
        // This phone extra is the same one sent as the phone number by forgetPassword and getData.
        // getExtras() must not return null here, so the launching Intent has to carry extras.
        String phone = getIntent().getExtras().getString("phone");
        txtPhone.setText(phone);
    }

    private void intit(){
        uiMap=new HashMap<>();
        setActionBarItem(R.id.view_login_forget_pw_bar);
        txtPhone=findViewById(R.id.txt_phone_verification_phone);
        edPw=findViewById(R.id.ed_login_forget_pw_password);
        edRePW=findViewById(R.id.ed_login_forget_pw_re_password);
        txtPwMsg=findViewById(R.id.txt_login_forget_pw_pw_msg);
        txtRePwMsg=findViewById(R.id.txt_login_forget_pw_re_pw_msg);
        viewPwMsg=findViewById(R.id.view_login_forget_pw_pw_msg);
        viewRePwMsg=findViewById(R.id.view_login_forget_pw_re_pw_msg);
        ImageView imgChangePwShowStatus=findViewById(R.id.im_login_forget_pw_change_pw_show_status);
        ImageView imgChangeRePwShowStatus=findViewById(R.id.im_login_forget_pw_change_re_pw_show_status);
        // The back image comes from ACappActivity. It gets a tag like the other clickable views so
        // that onClick's getTag().toString() has a value.
        ImageView imgButBack=getButBack();
        btnConfirm=findViewById(R.id.btn_login_forget_pw_confirm);
        imgButBack.setTag(TAG_BTN_BACK);
        btnConfirm.setTag(TAG_BTN_CONFIRM);
        // Both fields start as hidden password text. This is the exact value changeEdPwStatus
        // compares against, so the first tap on an eye icon reveals the text.
        edPw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edRePW.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edPw.setTag(TAG_UI_PW);
        edRePW.setTag(TAG_UI_RE_PW);
        imgChangePwShowStatus.setTag(TAG_BTN_CHANGE_PASSWORD_SHOW_STATUS);
        imgChangeRePwShowStatus.setTag(TAG_BTN_CHANGE_RE_PASSWORD_SHOW_STATUS);
        imgButBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        imgChangePwShowStatus.setOnClickListener(this);
        imgChangeRePwShowStatus.setOnClickListener(this);
        // Both fields are registered as required, with keys equal to their view tags.
        addUiMap(TAG_UI_PW,edPw,txtPwMsg,viewPwMsg,true);
        addUiMap(TAG_UI_RE_PW,edRePW,txtRePwMsg,viewRePwMsg,true);
    }

    private void addUiMap(String key, View view, TextView txtMsg, LinearLayout viewMsg, boolean isCheck) {
        DataUI dataUI=new DataUI();
        dataUI.dataFromView=view;
        dataUI.txtMsg=txtMsg;
        dataUI.viewMsg=viewMsg;
        dataUI.isCheck=isCheck;
        uiMap.put(key,dataUI);
    }

    /**
     * Runs checkRegisterItem on every field without stopping at the first failure, so each field's
     * message gets updated. Once isCheck turns false it stays false. Example: an invalid pw and an
     * empty re_pw show both messages and return false.
     */
    private boolean checkRegister() {
        boolean isCheck = true;
        for (String key : uiMap.keySet()) {
            boolean isCheckItem = checkRegisterItem(key);
            if (isCheck)
                isCheck = isCheckItem;
        }
        return isCheck;
    }

    private boolean checkRegisterItem(String key) {
        DataUI dataUI = uiMap.get(key);
        // EditText extends TextView, so for an EditText both instanceof checks pass and str is
        // read twice with the same result.
        String str = "";
        if (dataUI.dataFromView instanceof TextView)
            str = ((TextView) dataUI.dataFromView).getText().toString();
        if (dataUI.dataFromView instanceof EditText)
            str = ((EditText) dataUI.dataFromView).getText().toString();
        String errorMsg = "";
        // Empty input gets the generic missing-data message before any field-specific rule is
        // tried.
        if (str.equals("")) {
            errorMsg = "請輸入資料";
        } else {
            switch (key) {
                case TAG_UI_PW:
                    if (!ExaminString.isValidBasePassword(str, 6))
                        errorMsg = "請輸入6碼英數字組合（不含特殊字元）！";
                    break;
                // The repeat is compared with edPw's current text directly, so the result does not
                // depend on HashMap iteration order.
                case TAG_UI_RE_PW:
                    if (!(str.equals(edPw.getText().toString())))
                        errorMsg = "兩次密碼輸入不同！";
                    break;
            }
        }
        // An empty errorMsg clears the field's error display, so the return value always matches
        // what the screen shows.
        setEditErrorMsg(key, errorMsg);
        return errorMsg.equals("");
    }

    /**
     * Enables confirm only when no field shows an error text and no required field is empty. It
     * relies on setEditErrorMsg clearing txtMsg to an empty string when a field is valid. The loop
     * stops at the first failing entry.
     */
    private void checkSubmit() {
        boolean isCheck = true;
        for (String key : uiMap.keySet()) {
            DataUI dataUI = uiMap.get(key);
            String str = dataUI.txtMsg.getText().toString();
            if (!str.equals("")) {
                isCheck = false;
                break;
            }
            str = "";
            if (dataUI.dataFromView instanceof EditText)
                str = ((EditText) dataUI.dataFromView).getText().toString();
            if (dataUI.dataFromView instanceof TextView)
                str = ((TextView) dataUI.dataFromView).getText().toString();
            if (str.equals("")) {
                if (dataUI.isCheck) {
                    isCheck = false;
                    break;
                }
            }
        }
        btnConfirm.setEnabled(isCheck);
    }

    private void setEditErrorMsg(String key, String msg) {
        DataUI dataUI = uiMap.get(key);
        int txt_color, dataView_visibility;
        // A valid field gets black text and a hidden message row. An invalid field gets orange-red
        // text and a visible message.
        if (msg.equals("")) {
            txt_color = getResources().getColor(R.color.black);
            dataView_visibility = View.GONE;
            dataUI.txtMsg.setText("");
        } else {
            txt_color = getResources().getColor(R.color.orange_red);
            dataView_visibility = View.VISIBLE;
            dataUI.txtMsg.setText(msg);
        }
        dataUI.viewMsg.setVisibility(dataView_visibility);
        if (dataUI.dataFromView instanceof EditText)
            ((EditText) dataUI.dataFromView).setTextColor(txt_color);
        if (dataUI.dataFromView instanceof TextView)
            ((TextView) dataUI.dataFromView).setTextColor(txt_color);
    }

    /**
     * Toggles one field between hidden and visible password input and swaps the eye icon to match.
     * Any input type other than exactly TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD counts as
     * visible and is switched back to hidden.
     */
    private void changeEdPwStatus(ImageView imgView, EditText edView) {
        int inInputType = edView.getInputType();
        int pw_status;
        int ed_inputType;
        if (inInputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            pw_status = R.drawable.ic_eye_open;
            ed_inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            pw_status = R.drawable.ic_eye_close;
            ed_inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        imgView.setImageResource(pw_status);
        edView.setInputType(ed_inputType);
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        Intent intent;
        Bundle bundle;
        intent = new Intent();
        bundle = new Bundle();
        switch (view.getId()) {
            case R.id.im_action_bar_pre:
                finish();
                break;
            case R.id.im_login_forget_pw_change_pw_show_status:
                changeEdPwStatus((ImageView) view, edPw);
                break;
            case R.id.im_login_forget_pw_change_re_pw_show_status:
                changeEdPwStatus((ImageView) view, edRePW);
                break;
            // Only a fully valid form shows the progress dialog and sends the request. The
            // Retrofit callbacks dismiss the dialog.
            case R.id.btn_login_forget_pw_confirm:
                if (checkRegister()) {
                    loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
                    forgetPassword();
                }
                break;
        }
    }

    /**
     * Checks a single field as its text changes, using the same rules as checkRegisterItem. The
     * view's tag selects both the uiMap entry and the rule. Empty text clears the error instead of
     * showing the missing-data message.
     */
    @Override
    public void onTextChanged(View view, CharSequence charSequence, int start, int before, int count) {
        String str = charSequence.toString();
        String tag = view.getTag().toString();
        String errorMsg = "";
        // Passing the empty str clears the field's error display.
        if (str.equals(""))
            setEditErrorMsg(tag, str);
        else {
            switch (tag) {
                case TAG_UI_PW:
                    if (!ExaminString.isValidBasePassword(str, 6))
                        errorMsg = "請輸入6碼英數字組合（不含特殊字元）！";
                    break;
                // This comparison runs only when the repeat field itself changes. Changing edPw
                // alone does not re-validate the repeat.
                case TAG_UI_RE_PW:
                    if (!(str.equals(edPw.getText().toString())))
                        errorMsg = "兩次密碼輸入不同！";
                    break;
            }
            setEditErrorMsg(tag, errorMsg);
        }
    }

    @Override
    public void beforeTextChanged(View view, CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(View view, Editable editable) {

    }

    /**
     * Sends phone and sms_code from the Intent extras, plus the new password, in a
     * ForgetPasswordReq, authorized by the cached auth key as a Bearer token. enqueue runs the
     * call asynchronously, and Retrofit on Android delivers onResponse or onFailure on the main
     * thread, where the dialogs are shown.
     */
    private void forgetPassword() {
        Bundle bundle = getIntent().getExtras();
        ForgetPasswordReq forgetPwReq = new ForgetPasswordReq(
                bundle.getString("phone"),bundle.getString("sms_code"),edPw.getText().toString());
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .forgetPassword("Bearer " + getCacheValue().getAuthKey(),forgetPwReq)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if(loadDialog!=null)
                            loadDialog.dismissAllowingStateLoss();
                        // Any 2xx status counts as success.
                        if(response.isSuccessful()){
                            String msg;
                            // The view_type extra chooses the success text. The one matching value
                            // gets a plain success message; any other value also asks the user to
                            // log in again.
                            if(getIntent().getExtras().getString("view_type").equals("verification_type_mwd_forget_pw_phone_verification_check"))
                                msg="修改密碼成功";
                            else
                                msg="修改密碼成功，請重新登入";
                            // Clicking this dialog finishes the activity.
                            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                                    .setType("info").setTitle("提示").setMessage(msg)
                                    .setOnInfoDialogListener(which -> finish()).show();
                        }else {
                            showError(response);
                        }
                    }
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    private void httpFailure(){
        if(loadDialog!=null)
            loadDialog.dismissAllowingStateLoss();
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info").setTitle("提示").setMessage("連線錯誤，請檢查連線").show();
    }

    /**
     * Parses the error body as JSON into ErrorMessage and shows its message. If the body is null
     * or reading it throws IOException, only the progress dialog is dismissed and no message
     * appears.
     */
    private void showError(Response<?> response){
        if(loadDialog!=null)
            loadDialog.dismissAllowingStateLoss();
        if(response.errorBody()!=null){
            Gson gson = new Gson();
            try {
                // OkHttp's ResponseBody.string() consumes the body, so it can be read only once.
                ErrorMessage errorMessage = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info").setTitle("提示").setMessage(errorMessage.getMessage()).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and starts an OkHttp PATCH for the given tag through HttpDataClient, and results come
     * back to this activity's OnClientListener methods with the same tag. Only DATA_SET_PW fills
     * in a URL, a body and a header. For any other tag the URL stays empty and no body or header
     * is added.
     */
    private void getData(String tag) {
        String url = "";
        Bundle bundle;
        HashMap<String, String> data = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        HashMap<String, String> cookie = new HashMap<>();
        Request request = null;
        RequestBody requestBody = null;
        switch (tag) {
            case DATA_SET_PW:
                url = GlobalValue.memberForgetPwReSetURL;
                bundle = getIntent().getExtras();
                data.put("phone_number", bundle.getString("phone"));
                data.put("verification_code", bundle.getString("sms_code"));
                data.put("new_password", edPw.getText().toString());
                header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                break;
        }
        try {
            // A body is built only when there is data. Otherwise the PATCH is created with a null
            // RequestBody.
            if (data.keySet().size() != 0) {
                JsonToData jsonToData = new JsonToData();
                String jsonData = jsonToData.setMapToJson(data);
                requestBody = new HttpDataClient().createJsonRequestBody(jsonData);
            }
            request = new HttpDataClient().setRequestBuilder(HttpDataClient.ClintType.PATCH, requestBody, url);
            // The Authorization header is attached only when the switch filled one in.
            if (header.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, header);
            }
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(LoginModifyPassword.this)
                    .setTag(tag)
                    .start();
        } catch (Exception e) {
            // Any exception while building or starting the request is only printed, and no
            // listener callback or dialog follows.
            e.printStackTrace();
        }
    }

    /**
     * HttpDataClient calls this when the request fails. It dismisses the progress dialog and shows
     * a connection error.
     */
    @Override
    public void onFailure(String msg) {
        if (loadDialog != null)
            loadDialog.dismissAllowingStateLoss();
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info").setTitle("提示").setMessage("連線錯誤，請檢查網路連線！").show();
    }

    /**
     * Only HTTP 204 counts as success here, and any other code shows the message field parsed from
     * the JSON reply. On 204 the DATA_SET_PW tag shows the same view_type-dependent success text
     * as the Retrofit path and finishes on click.
     */
    @Override
    public void onResponse(okhttp3.Response response, String tag, String json_data) {
        HashMap<String, String> json = new JsonToData().jsonObjectToData(json_data);
        Bundle bundle = new Bundle();
        if (loadDialog != null)
            loadDialog.dismissAllowingStateLoss();
        if (response.code() != HttpURLConnection.HTTP_NO_CONTENT) {
            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setType("info").setTitle("提示").setMessage(json.get("message")).show();
        } else {
            bundle = getIntent().getExtras();
            switch (tag) {
                case DATA_SET_PW:
                    String msg;
                    if(bundle.getString("view_type").equals("verification_type_mwd_forget_pw_phone_verification_check"))
                        msg="修改密碼成功";
                    else
                        msg="修改密碼成功，請重新登入";
                    new InfoDialog.Builder(getSupportFragmentManager(), "info")
                            .setType("info").setTitle("提示")
                            .setMessage(msg)
                            .setOnInfoDialogListener( new InfoDialog.OnInfoDialogListener() {
                                @Override
                                public void onDialogClick(int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;
            }
        }
    }

    /**
     * Left empty, so the request text passed back is not used.
     */
    @Override
    public void getRequest(String tag, String request) {}
}
