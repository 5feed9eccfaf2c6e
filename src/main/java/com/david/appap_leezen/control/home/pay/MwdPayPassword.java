/*
 * Runs a pay-password screen as a small state machine kept in the string viewType. States either
 * check an entered password against the stored one fetched from the server, or take a new password
 * twice (first setup, modification, or after a forgotten-password phone check) and send it once
 * both entries match. onCreate reads the starting state from the "view_type" extra, and setView
 * relabels the single input field for the current state. submitAction moves states forward on
 * submit and backCheck moves them back. Outcomes reach the caller through setResult and finish,
 * including results passed through from the phone-verification and unset-password screens.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.login.PhoneVerification;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.edittext.NumCountEditTextView;
import com.david.appap_leezen.utill.encrypt.Encrypt;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MwdPayPassword
        extends ACappActivity
        implements OnClientListener, View.OnClickListener
{
    //View *******************************************************************************************
    private NumCountEditTextView edPayPw;
    /**
     * On-screen number keyboard; init builds it from the number_transaction_pw XML and attaches it
     * to edPayPw, so digits come from this view.
     */
    private KeyboardView keyboardView;
    private TextView txtForgetPayPw, txtEdPayPwTitle;

    //LoadingDialog Builder**************************************************************************************
    private LoadDialog loadDialog;

    //Button關鍵字*************************************************************************************
    private final String TAG_BTN_BACK="back",//返回
            TAG_BTN_SUBMIT="btn_submit",//送出
            TAG_BTN_FORGET_PAY_PW="btn_forget_pay_pw",//忘記支付密碼
            DATA_MWD_PAY_PW="get_mwd_pay_pw",//取得支付密碼
            DATA_SET_MWD_PAY_PW="set_mwd_pay_pw";//設定支付密碼

    //顯示View*****************************************************************************************
    private String viewType="";

    //Cache Data******************************************************************************************************
    private String payPwStr="";
    /**
     * Holds the first entry of a new password until the confirm state compares the second entry
     * with it. Every backward step clears it. payPwStr above holds the trimmed stored value from
     * the GET response and stays empty until that response arrives.
     */
    private String cachePw="";

    //忘記支付密碼驗證結果,驗證成功則結束
    private final ActivityResultLauncher<Intent> forgetPwLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // Only RESULT_OK from phone verification ends this screen with OK; any other result
            // leaves the user on the current view.
            if(result.getResultCode() == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    });

    //尚未設定支付密碼頁面結果,直接回傳
    private final ActivityResultLauncher<Intent> unSetPayPwLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Passes on whatever code the unset-password screen returns, OK or otherwise, and this
            // screen always finishes afterwards.
            setResult(result.getResultCode());
            finish();
        }
    });

    //Override method********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_password);

        // init must run before setView, because setView writes to txtEdPayPwTitle and
        // txtForgetPayPw, which init looks up. getViewType must also run first so setView sees the
        // requested state. The finish() inside getViewType does not stop onCreate, so setView
        // still runs, with viewType left at "" and taking the default branch.
        init();

        getViewType();

        setView();
    }

    //自建method*************************************************************************************
    private void init()
    {
        setActionBarItem(R.id.view_mwd_pay_password_bar);

        ImageView butBack = getButBack();
        Button butSubmit = findViewById(R.id.btn_mwd_pay_password_submit);
        txtForgetPayPw = findViewById(R.id.txt_mwd_pay_password_forget_pay_pw);
        txtEdPayPwTitle=findViewById(R.id.txt_mwd_pay_password_ed_title);
        edPayPw = findViewById(R.id.count_ed_mwd_pay_password_pay_pw);

        // Underlines the forget-password text so it reads as a link; anti-aliasing smooths the
        // drawn text.
        txtForgetPayPw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtForgetPayPw.getPaint().setAntiAlias(true);


        butSubmit.setTag(TAG_BTN_SUBMIT);
        butBack.setTag(TAG_BTN_BACK);
        txtForgetPayPw.setTag(TAG_BTN_FORGET_PAY_PW);

        keyboardView =findViewById(R.id.keyboard_mwd_pay_password);

        // Keys come from the XML keyboard resource; edPayPw.setKeyboardView below links the field
        // to this view so key presses fill it.
        Keyboard keyboard = new Keyboard(getApplicationContext(), R.xml.number_transaction_pw);
        //添加键盘的xml文件
        keyboardView.setKeyboard(keyboard);
         //设置键盘是否有效果
        keyboardView.setEnabled(true);
        edPayPw.setKeyboardView(keyboardView);//设置控件和软件盘的连接
        keyboardView.setVisibility(View.VISIBLE);//显示键盘


        //Button Set********************************************************************************************
        butBack.setOnClickListener(this);
        butSubmit.setOnClickListener(this);
        txtForgetPayPw.setOnClickListener(this);
    }


    private void setView()
    {
        // Sets the title and field label for each state. Only the plain check state, which is also
        // the default, shows the forget-password link. Both states that verify an existing
        // password (original_check and the default) call loadData, so the stored value is fetched
        // each time setView lands on one of them, including after backCheck returns there.
        switch(viewType)
        {
            case "mwd_pay_password_view_modify":
                setTitle("修改支付密碼");
                txtEdPayPwTitle.setText("請輸入新支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                break;
            case "mwd_pay_password_view_modify_check":
                setTitle("修改支付密碼");
                txtEdPayPwTitle.setText("請再次輸入新支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                break;
            case "mwd_pay_password_view_first_set":
                setTitle("綁定支付密碼");
                txtEdPayPwTitle.setText("請輸入支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                break;
            case "mwd_pay_password_view_first_set_check":
                setTitle("綁定支付密碼");
                txtEdPayPwTitle.setText("請再次輸入支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                break;
            case "mwd_pay_password_view_original_check":
                setTitle("輸入支付密碼");
                txtEdPayPwTitle.setText("請輸入原支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                loadData();
                break;
            case "mwd_pay_password_view_forget_pw":
                setTitle("修改支付密碼");
                txtEdPayPwTitle.setText("請輸入新支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                break;
            case "mwd_pay_password_view_forget_pw_check":
                setTitle("修改支付密碼");
                txtEdPayPwTitle.setText("請再次輸入新支付密碼*");
                txtForgetPayPw.setVisibility(View.GONE);
                break;
            case "mwd_pay_password_view_check":
            default:
                setTitle("輸入支付密碼");
                txtEdPayPwTitle.setText("請輸入支付密碼*");
                txtForgetPayPw.setVisibility(View.VISIBLE);
                loadData();
                break;
        }
    }

    private void loadData()
    {
        // The progress dialog is kept in loadDialog so onResponse or onFailure can dismiss it when
        // the GET completes.
        loadDialog= LoadDialog.progressShow(getSupportFragmentManager(),"載入中...");
        getData(DATA_MWD_PAY_PW);
    }

    private void getViewType()
    {
        Bundle bundle = getIntent().getExtras();
        // Needs at least one extra. The state is read from "view_type"; an empty or missing bundle
        // finishes the activity instead.
        if(bundle != null && bundle.keySet().size() > 0)
        {
            viewType = bundle.getString("view_type");
        }
        else //沒獲取到值
        {
            finish();
        }
    }

    //自定義返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key is sent through backCheck, so confirm and modify steps move back a
        // state instead of closing the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            backCheck();

            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reverse transitions: first_set_check goes to first_set, forget_pw to check, modify to
     * original_check, and modify_check to modify. Each clears cachePw and the field and then
     * relabels. Any other state, including forget_pw_check and the check states, returns
     * RESULT_CANCELED and finishes.
     */
    private void backCheck()
    {
        switch(viewType)
        {
            case "mwd_pay_password_view_first_set_check":
                viewType="mwd_pay_password_view_first_set";
                cachePw="";
                edPayPw.clearData();
                setView();
                break;
            case "mwd_pay_password_view_forget_pw":
                viewType="mwd_pay_password_view_check";
                cachePw="";
                edPayPw.clearData();
                setView();
                break;
            case "mwd_pay_password_view_modify":
                viewType="mwd_pay_password_view_original_check";
                cachePw="";
                edPayPw.clearData();
                setView();
                break;
            case "mwd_pay_password_view_modify_check":
                viewType="mwd_pay_password_view_modify";
                cachePw="";
                edPayPw.clearData();
                setView();
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Runs only after onClick has checked for at least six digits. Example: in first_set, entering
     * 123456 stores cachePw="123456" and switches to first_set_check. Entering 123456 again
     * matches and sends the PATCH; entering 654321 instead shows the error dialog and keeps the
     * state. The modify and forget_pw entry states follow the same two-step pattern.
     */
    private void submitAction()
    {
        switch(viewType)
        {
            case "mwd_pay_password_view_first_set":
                cachePw=edPayPw.getData();
                viewType="mwd_pay_password_view_first_set_check";
                edPayPw.clearData();
                setView();
                break;
            case "mwd_pay_password_view_first_set_check":
            case "mwd_pay_password_view_modify_check":
            case "mwd_pay_password_view_forget_pw_check":
                // All three confirm states share this comparison, and showMsg later picks the
                // message from the state.
                if(edPayPw.getData().equals(cachePw))
                {
                    getData(DATA_SET_MWD_PAY_PW);
                }
                else
                {
                    showMsg(true);
                }
                break;
            case "mwd_pay_password_view_original_check":
            case "mwd_pay_password_view_check":
                // The entered digits are hashed with Encrypt.createMD5, trimmed, and compared with
                // payPwStr. Because payPwStr is filled only by the GET response, a submit before
                // that response arrives compares against "" and shows the failure dialog.
                String md5= Encrypt.createMD5(edPayPw.getData()).trim();
                //驗證密碼
                if(payPwStr.equals(md5))
                {
                    // A correct password in the plain check state returns RESULT_OK to the caller.
                    // In original_check it moves on to entering the new password in modify.
                    if(viewType.equals("mwd_pay_password_view_check"))//成功,跳轉
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else//OriginalCheck
                    {
                        viewType="mwd_pay_password_view_modify";
                        edPayPw.clearData();

                        setView();
                    }
                }
                else//驗證失敗
                {
                    showMsg(true);
                }
                break;
            case "mwd_pay_password_view_modify":
                cachePw=edPayPw.getData();
                viewType="mwd_pay_password_view_modify_check";
                edPayPw.clearData();
                setView();
                break;
            case "mwd_pay_password_view_forget_pw":
                cachePw=edPayPw.getData();
                viewType="mwd_pay_password_view_forget_pw_check";
                edPayPw.clearData();
                setView();
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the forget-password link sets cls, which starts another activity below. Back and
        // submit are handled inline and leave cls null.
        Class cls=null;
        int id=view.getId();
        Bundle bundle = new Bundle();
        String valueKey="view_type";

        if(id==R.id.txt_mwd_pay_password_forget_pay_pw)
        {
            bundle.putString(valueKey,"verification_type_mwd_forget_pw_phone_verification_check");

            cls= PhoneVerification.class;
        }
        else if(id==R.id.im_action_bar_pre)
        {
            backCheck();
        }
        else if(id==R.id.btn_mwd_pay_password_submit)
        {
            // Fewer than six digits shows an info dialog and leaves the state and input unchanged.
            if(edPayPw.getData().length()<6)
            {
                new InfoDialog.Builder(getSupportFragmentManager())
                        .setType("info")
                        .setTitle("提示")
                        .setMessage("請輸入完整的支付密碼")
                        .show();
            }
            else
            {
                submitAction();
            }
        }

        // The bundle carries the phone-verification view_type. The launch goes through
        // forgetPwLauncher so an OK result can close this screen too.
        if(cls!=null)
        {
            closeKeyboard(view);

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), cls);
            if (bundle.keySet().size() > 0)
                intent.putExtras(bundle);

            forgetPwLauncher.launch(intent);
        }
    }

    /**
     * Builds and starts one request for the given tag. Every request carries a Bearer
     * Authorization header from the cached auth key. The GET tag leaves bodyParams empty, so it
     * has no body. The PATCH tag sends the current field contents as payment_password in a JSON
     * body. The tag travels with the request so onResponse can tell the two apart. An exception
     * while building the request is only printed, and then neither callback runs.
     */
    private void getData(String tag)
    {
        String url="",json="";
        HashMap<String,String> bodyParams=new HashMap<>();
        HashMap<String,String> extraHeads=new HashMap<>();
        Request request=null;
        HttpDataClient.ClintType clintType=null;
        RequestBody requestBody=null;

        extraHeads.put("Authorization","Bearer " + getCacheValue().getAuthKey());

        switch(tag)
        {
            case DATA_MWD_PAY_PW:
                clintType=HttpDataClient.ClintType.GET;
                url= GlobalValue.mwdPayPasswordURL;
                break;
            case DATA_SET_MWD_PAY_PW:
                clintType=HttpDataClient.ClintType.PATCH;
                bodyParams.put("payment_password", edPayPw.getData());
                url= GlobalValue.mwdPayPasswordURL;
                break;
        }

        try
        {
            if(bodyParams.keySet().size()!=0)
            {
                json = new JsonToData().setMapToJson(bodyParams);
                requestBody = new HttpDataClient().createJsonRequestBody(json);
            }

            request=new HttpDataClient().setRequestBuilder(clintType,requestBody,url);

            if(extraHeads.keySet().size()!=0)
            {
                request=new HttpDataClient().addRequestMultiExtraHeader(request,extraHeads);
            }
            new HttpDataClient.Builder().setRequest(request).setOnClientListener(this).setTag(tag).start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String message)
    {
        // loadDialog is created only by loadData, so it may be null here, for example on a
        // first-setup PATCH.
        if(loadDialog!=null) loadDialog.dismissAllowingStateLoss();
        new InfoDialog.Builder(getSupportFragmentManager()).setType("info").setTitle("提示").setMessage("連線錯誤，請檢查網路連線！").show();
    }

    @Override
    public void onResponse(Response response, String tag, String jsonContext)
    {
        HashMap<String,String> data=new JsonToData().jsonObjectToData(jsonContext);
        Class cls=null;
        boolean tokenError=false;

        if(loadDialog!=null) loadDialog.dismissAllowingStateLoss();

        // Every non-200 code counts as a token error, except 204 for the PATCH tag, which counts
        // as success. Example: PATCH answered with 204 leaves tokenError false and reaches
        // showMsg(false); a GET answered with 401 goes to LogoutHelper.
        if(response.code()!=200)//錯誤的邏輯
        {
            tokenError=true;
            switch (tag) { case DATA_MWD_PAY_PW: break;
                case DATA_SET_MWD_PAY_PW:
                    if(response.code() == 204) tokenError=false;
                    break;
            }
        }

        if(tokenError)
        {
            String errorStr=data.get("message");
            // Uses the server's "message" field when the JSON has one, otherwise the HTTP reason
            // phrase.
            new LogoutHelper.Builder().setActivity(this).setDbHelper(dbHelper).setErrorMsg((errorStr!=null)?errorStr:response.message()).check();
        }
        else
        {
            switch(tag)
            {
                case DATA_MWD_PAY_PW:
                    String pw=data.get("payment_password");
                    // If the field is absent, payPwStr keeps its previous value; a present value
                    // is stored trimmed. An empty result then opens MwdUnSetPayPassword through
                    // unSetPayPwLauncher, which forwards that screen's result code.
                    if(pw!=null) payPwStr= pw.trim();

                    //尚未設定支付密碼
                    if(payPwStr==null || payPwStr.equals("")) cls= MwdUnSetPayPassword.class;
                    break;
                case DATA_SET_MWD_PAY_PW:
                    // Reached only after a successful PATCH, while still in a confirm state, so
                    // showMsg attaches the listener that finishes with OK.
                    showMsg(false);
                    break;
            }

            if(cls!=null)
            {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), cls);
                unSetPayPwLauncher.launch(intent);
            }
        }
    }

    /**
     * Left empty; this screen does nothing when the client reports the outgoing request.
     */
    @Override
    public void getRequest(String tag, String json) {

    }

    //Other method*************************************************************************************
    private void showMsg(boolean isError)
    {
        // Maps the current state to a message code. States not listed, such as forget_pw, keep -1,
        // and no case below matches it, so the dialog shows the default title with an empty
        // message. Codes 3 and 4 (forget and modify confirm) share a modify-success text, and code
        // 5 has its own setup-success text.
        int selectCode=-1;
        String title="提示",msg="",type="info";
        InfoDialog.Builder builder=new InfoDialog.Builder(getSupportFragmentManager());

        switch(viewType)
        {
            case "mwd_pay_password_view_check": selectCode=0; break;
            case "mwd_pay_password_view_first_set": selectCode=1; break;
            case "mwd_pay_password_view_modify": selectCode=2; break;
            case "mwd_pay_password_view_forget_pw_check": selectCode=3; break;
            case "mwd_pay_password_view_modify_check": selectCode=4; break;
            case "mwd_pay_password_view_first_set_check": selectCode=5; break;
            case "mwd_pay_password_view_original_check": selectCode=6; break;
        }

        switch(selectCode)
        {
            case 0: title="驗證支付密碼失敗"; msg="請檢查密碼是否輸入錯誤"; break;
            case 1: title="提示"; msg="請輸入完整的支付密碼"; break;
            case 2: title="提示"; msg="請輸入完整的支付密碼"; break;
            case 3: case 4: if(isError)
                            {
                                title="驗證支付密碼失敗";
                                msg="請檢查密碼是否輸入錯誤";
                            }
                            else
                            {
                                title="提示";
                                msg="修改支付密碼成功";
                            }
                            break;
            case 5: if(isError)
                    {
                        title="驗證支付密碼失敗";
                        msg="請檢查密碼是否輸入錯誤";
                    }
                    else
                    {
                        title="提示";
                        msg="設定支付密碼成功";
                    }
                    break;
            case 6: title="驗證支付密碼失敗"; msg="請檢查密碼是否輸入錯誤"; break;
        }

        // The type stays "info" in every case; only the title and message depend on the state and
        // isError.
        builder.setType(type).setTitle(title).setMessage(msg);

        switch(viewType)
        {
            case "mwd_pay_password_view_forget_pw_check":
            case "mwd_pay_password_view_modify_check":
            case "mwd_pay_password_view_first_set_check":
                // Only a successful confirm attaches a listener: pressing the positive button
                // returns RESULT_OK and finishes. Error dialogs have no listener, so the user
                // stays on the same state and can retry.
                if(isError== false)
                {
                    builder.setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener()
                    {
                        @Override
                        public void onDialogClick(int which)
                        {
                            if(which==DialogInterface.BUTTON_POSITIVE)
                            {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
                break;
        }

        builder.show();
    }
}
