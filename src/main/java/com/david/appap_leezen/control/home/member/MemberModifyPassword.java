/*
 * Lets a signed-in member change their password: three inputs are checked locally, then sent as
 * one authorised PATCH request, and the reply leads either to a success dialog or to the shared
 * logout and error handling. init ties each input to its message row in uiMap, and both validation
 * and error display look rows up by the same TAG_UI keys. The submit click runs every check first
 * and calls getDate only when all of them pass. The request then reports back asynchronously
 * through onResponse, along with the tag it was started with.
 */
package com.david.appap_leezen.control.home.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.ExaminString;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MemberModifyPassword extends ACappActivity implements View.OnClickListener, OnClientListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_SUBMIT = "btn_submit";

    //member data tag
    private final String TAG_UI_ORIGINAL_PW = "original_pw";
    private final String TAG_UI_NEW_PW = "new_pw";
    private final String TAG_UI_PW_CONFIRM = "pw_confirm";
    
    /**
     * Maps each TAG_UI key to its input and message views; init fills it, checkDataItem and
     * setEditErrorMsg read it, and onDestroy empties it.
     */
    HashMap<String, MemberDataUI> uiMap;

    private TextView txtOriginalPwMsg, txtNewPwMsg, txtNewPwConfirm;
    private LinearLayout viewOriginalPwMsg, viewNewPwMsg, viewNewPwConfirmMsg;
    private EditText edOriginalPw, edNewPw, edNewPwConfirm;
    private Button btnSubmit;

    //data item tag
    private final String DATA_MODIFY_MEMBER_PW = "modify_member_pw";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_modify_password);
        // init must run after setContentView, because it looks up views in the inflated layout.
        init();
        setTitle("修改密碼");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiMap != null) {
            uiMap.clear();
            uiMap = null;
        }
    }

    private void init(){
        uiMap = new HashMap<>();

        setActionBarItem(R.id.view_member_modify_password_bar);
        ImageView butBack = getButBack();
        getDbHelper();

        txtOriginalPwMsg = findViewById(R.id.txt_member_modify_password_original);
        txtNewPwMsg = findViewById(R.id.txt_member_modify_new_password_msg);
        txtNewPwConfirm = findViewById(R.id.txt_member_modify_password_confirm_msg);

        viewOriginalPwMsg = findViewById(R.id.view_member_modify_password_original);
        viewNewPwMsg = findViewById(R.id.view_member_modify_new_password_msg);
        viewNewPwConfirmMsg = findViewById(R.id.view_member_modify_password_confirm_msg);

        edOriginalPw = findViewById(R.id.ed_member_modify_password_original);
        edNewPw = findViewById(R.id.ed_member_modify_new_password);
        edNewPwConfirm = findViewById(R.id.ed_member_modify_password_confirm);

        btnSubmit = findViewById(R.id.btn_member_modify_password_submit);
        
        //set tag
        butBack.setTag(TAG_BTN_BACK);
        btnSubmit.setTag(TAG_BTN_SUBMIT);

        //set Listener
        butBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        
        // Registration order does not fix the check order, because checkData walks a HashMap,
        // whose key order is unspecified.
        addUiMap(TAG_UI_ORIGINAL_PW, edOriginalPw, txtOriginalPwMsg, viewOriginalPwMsg);
        addUiMap(TAG_UI_NEW_PW, edNewPw, txtNewPwMsg, viewNewPwMsg);
        addUiMap(TAG_UI_PW_CONFIRM, edNewPwConfirm, txtNewPwConfirm, viewNewPwConfirmMsg);
    }

    /**
     * Wraps the three views for one input in a MemberDataUI and files it under tag; a repeated tag
     * replaces the earlier entry.
     */
    private void addUiMap(String tag, View dataFromView, TextView txtMsg, LinearLayout viewMsg){
        MemberDataUI dataUI = new MemberDataUI();
        dataUI.dataFromView = dataFromView;
        dataUI.txtMsg = txtMsg;
        dataUI.viewMsg = viewMsg;

        uiMap.put(tag, dataUI);
    }
    
    /**
     * An empty msg clears the error: the text turns black and the message row is hidden. Any other
     * msg is written into the row, the row is shown, and the input turns orange-red. The key must
     * have been registered through addUiMap, or the lookup returns null.
     */
    private void setEditErrorMsg(String key, String msg){
        int bgColor, visibility;

        MemberDataUI ui = uiMap.get(key);
        if(msg.equals("")){
            bgColor = getResources().getColor(R.color.black);
            visibility = View.GONE;
        }
        else{
            bgColor = getResources().getColor(R.color.orange_red);
            ui.txtMsg.setText(msg);
            visibility = View.VISIBLE;
        }

        ui.viewMsg.setVisibility(visibility);

        if(ui.dataFromView instanceof EditText){
            ((EditText)ui.dataFromView).setTextColor(bgColor);
        }

        if(ui.dataFromView instanceof TextView){
            ((TextView)ui.dataFromView).setTextColor(bgColor);
        }
    }

    /**
     * Validates every registered field and returns true only if all of them pass.
     */
    private boolean checkData(){
        boolean isPass = true;
        
        for (String key : uiMap.keySet()) {
            // After one item fails, the rest are still checked so that each field shows its own
            // message at once; for example, an empty current password and a mismatched
            // confirmation both show errors after one tap.
            if(isPass) isPass = checkDataItem(key);
            else checkDataItem(key);
        }

        return isPass;
    }
    
    /**
     * Reads the input text and picks an error message for it, where an empty message means valid.
     * It then shows or clears that message and reports whether the value was valid.
     */
    private boolean checkDataItem(String key){
        String msg = "";
        String dataText = "";

        MemberDataUI ui = uiMap.get(key);

        if(ui.dataFromView instanceof TextView) dataText = ((TextView)ui.dataFromView).getText().toString();
        if(ui.dataFromView instanceof EditText) dataText = ((EditText)ui.dataFromView).getText().toString();

        // An empty field always fails: the current password gets its own prompt and the other two
        // get a generic one.
        if(dataText.equals("")){

            switch (key){
                case TAG_UI_ORIGINAL_PW:
                    if(edOriginalPw.getText().toString().equals("")) msg = "請輸入會員密碼！";
                    break;

                default:
                    msg = "請輸入資料";
                    break;
            }
        }
        else {
            // For non-empty values, the new password goes to ExaminString.isValidBasePassword with
            // 6 as its length argument. The confirmation must equal the new password exactly, so
            // "abc123" against "abc124" fails. The current password has no local rule beyond being
            // non-empty.
            switch (key) {
                case TAG_UI_NEW_PW:
                    if (!ExaminString.isValidBasePassword(dataText, 6))
                        msg = "請輸入6碼英數字組合（不含特殊字元）！";
                    break;

                case TAG_UI_PW_CONFIRM:
                    if (!dataText.equals(edNewPw.getText().toString()))
                        msg = "兩次密碼輸入不同！";
                    break;
            }
        }

        setEditErrorMsg(key, msg);

        return msg.equals("");
    }
    
    @Override
    public void onClick(View view) {
        // Every view handled here needs a tag, because getTag() is called before the switch; both
        // views that use this listener get one in init.
        String tag = view.getTag().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Branches on the view id, not on the tag read above.
        switch (view.getId()){
            case R.id.im_action_bar_pre :
                this.finish();
                break;

            case R.id.btn_member_modify_password_submit :
                if(checkData()){
                    getDate(DATA_MODIFY_MEMBER_PW);
                }
                break;
        }
    }

    /**
     * Builds and starts the HTTP request for tag. For the password change it is a PATCH whose JSON
     * body holds the current password, the new one and its confirmation, with a bearer token taken
     * from the cached auth key.
     */
    private void getDate(String tag){
        HashMap<String, String> paramMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();
        Request request;
        String url, bodyJson = "";
        HttpDataClient.ClintType type = null;

        switch (tag){
            case DATA_MODIFY_MEMBER_PW:
                type = HttpDataClient.ClintType.PATCH;
                paramMap.put("old_password", edOriginalPw.getText().toString());
                paramMap.put("new_password", edNewPw.getText().toString());
                paramMap.put("confirm_new_password", edNewPwConfirm.getText().toString());
                headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.modifyMemberPwURL;
                break;

            // Any other tag gets an empty URL and no body or header.
            default:
                type = HttpDataClient.ClintType.PATCH;
                url = "";
                break;
        }

        try{
            RequestBody requestBody = null;

            // A body is attached only when parameters were collected.
            if(paramMap.keySet().size() != 0){
                bodyJson = new JsonToData().setMapToJson(paramMap);
                requestBody = new HttpDataClient().createJsonRequestBody(bodyJson);
            }

            request = new HttpDataClient().setRequestBuilder(type, requestBody, url);

            if(headerMap.keySet().size() != 0) request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);

            new HttpDataClient.Builder().setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();
        }
        catch (Exception e) {
            // Exceptions while building or starting the request are only printed, and the form
            // stays open.
            e.printStackTrace();
        }
    }


    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onResponse(Response response, String tag, String data) {

        // The body is parsed before the status check so that its "message" can be handed to
        // LogoutHelper on failure.
        HashMap<String, String> resData = new JsonToData().jsonObjectToData(data);

        // Only 204 counts as success; any other status, including 200, goes to LogoutHelper with
        // the server's message.
        if(response.code() != 204){
            new LogoutHelper.Builder()
                    .setActivity(this)
                    .setDbHelper(dbHelper)
                    .setErrorMsg(resData.get("message"))
                    .check();
        }
        else{
            Bundle bundle = new Bundle();
            switch (tag){
                case DATA_MODIFY_MEMBER_PW:
                    // Success is confirmed in a dialog, and the screen closes when the dialog is
                    // clicked.
                    new InfoDialog.Builder(getSupportFragmentManager(), "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage("修改會員密碼成功")
                            .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                                @Override
                                public void onDialogClick(int num) {
                                    finish();
                                }
                            })
                            .show();
                    break;
            }
        }
    }

    @Override
    public void onFailure(String message) {

    }

    /**
     * Views for one input: the field whose text is validated, the row that shows its error, and
     * the text inside that row.
     */
    class MemberDataUI{
        View dataFromView;
        LinearLayout viewMsg;
        TextView txtMsg;
    }

}
