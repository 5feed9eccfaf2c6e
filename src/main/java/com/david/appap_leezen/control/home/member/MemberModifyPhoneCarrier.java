/*
 * Lets a member view and set the phone carrier used for invoices, keeping the server copy, a local
 * database row and a cache value in step. On open it fetches member data, stores it, and fills the
 * input from the database or the cache. Submitting runs a chain of requests through getData, each
 * tagged so that onResponse knows the next step. A non-empty carrier is first checked with the
 * server and saved by PATCH only once confirmed, while an empty one skips the check. When the
 * screen was opened with extras, the saved carrier is returned to the caller as invoice data
 * instead of the screen just closing.
 */
package com.david.appap_leezen.control.home.member;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberCacheDataHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.MemberInfoHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MemberModifyPhoneCarrier extends ACappActivity implements View.OnClickListener, OnClientListener, TextWatcher, TextView.OnEditorActionListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_SUBMIT = "btn_submit";

    //member data tag
    private final String TAG_UI_PHONE_CARRIER = "phone_carrier";

    /**
     * Holds the carrier input's views under TAG_UI_PHONE_CARRIER for setEditErrorMsg; onDestroy
     * empties it.
     */
    HashMap<String, MemberDataUI> uiMap;

    private TextView txtPhoneCarrierMsg;
    private LinearLayout viewPhoneCarrierMsg;
    private EditText edPhoneCarrier;
    private Button btnSubmit;
    
    /**
     * Progress dialog for the request in flight; each request step replaces it, and onResponse or
     * onFailure dismisses it.
     */
    private LoadDialog loadDialog;
    
    //view_type
    private String view_type= "";

    //data item tag
    private final String DATA_MODIFY_PHONE_CARRIER = "modify_phone_carrier";
    /**
     * Request tags: each one travels with its request and selects the branch taken in onResponse.
     */
    private final String DATA_CHECK_PHONE_CARRIER = "check_phone_carrier";
    private final String DATA_GET_MEMBER_DATA = "get_member_data";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_modify_phone_carrier);
        init();
        // dbHelper must be set before loadData, because the member-data reply is written through
        // it.
        dbHelper = getDbHelper();
        setTitle("發票載具設定");
        loadData();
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

        setActionBarItem(R.id.view_member_modify_phone_carrier_bar);
        ImageView butBack = getButBack();
        getDbHelper();

        viewPhoneCarrierMsg = findViewById(R.id.view_member_modify_phone_carrier);
        txtPhoneCarrierMsg = findViewById(R.id.txt_member_modify_phone_carrier);

        edPhoneCarrier = findViewById(R.id.ed_member_modify_phone_carrier);

        btnSubmit = findViewById(R.id.btn_member_modify_phone_carrier_submit);
        
        //set tag
        butBack.setTag(TAG_BTN_BACK);
        btnSubmit.setTag(TAG_BTN_SUBMIT);

        //set Listener
        butBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        edPhoneCarrier.setOnEditorActionListener(this);

        addUiMap(TAG_UI_PHONE_CARRIER, edPhoneCarrier, txtPhoneCarrierMsg, viewPhoneCarrierMsg);

        // view_type comes from the caller's "view_type" extra, and a missing extra is read as "";
        // only "order" changes behaviour, in checkPhoneCarrier.
        view_type = getIntent().getStringExtra("view_type") == null ? "" :getIntent().getStringExtra("view_type");
    }

    /**
     * First request of the screen: shows a progress dialog and fetches member data, which
     * onResponse stores and setView then displays.
     */
    private void loadData(){
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "請稍候");
        getData(DATA_GET_MEMBER_DATA);
    }
    
    /**
     * Reads phone_carrier from the stored member row, treating null as "". An empty value falls
     * back to the cached carrier, so the input shows whatever was last saved locally.
     */
    private void setView(){
        Cursor cursor = MemberHelper.getMember(dbHelper);
        String phoneCarrier = cursor.getString(cursor.getColumnIndex("phone_carrier"));
        phoneCarrier = phoneCarrier == null ? "" : phoneCarrier;
        cursor.close();

        if(phoneCarrier.equals("")) phoneCarrier = MemberCacheDataHelper.getMemberPhoneCarrier(getApplicationContext());
        edPhoneCarrier.setText(phoneCarrier);
    }

    /**
     * Files the views of one input under tag; a repeated tag replaces the earlier entry.
     */
    private void addUiMap(String tag, View dataFromView, TextView txtMsg, LinearLayout viewMsg){
        MemberDataUI dataUI = new MemberDataUI();
        dataUI.dataFromView = dataFromView;
        dataUI.txtMsg = txtMsg;
        dataUI.viewMsg = viewMsg;

        uiMap.put(tag, dataUI);
    }

    /**
     * An empty msg clears the error, with black text and a hidden row. Any other msg is shown in
     * the row and the input turns orange-red. Here it only carries the server's verdict on a
     * checked carrier.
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
     * Entry point for the submit button and the keyboard's Done key. When the screen serves an
     * order, an empty carrier is refused with a dialog and no request is sent. Otherwise a loading
     * dialog is shown and the check step starts.
     */
    private void checkPhoneCarrier(){
        if("order".equals(view_type) && edPhoneCarrier.getText().toString().equals("")){
            new InfoDialog.Builder(getSupportFragmentManager(), "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage("手機載具請勿空白")
                    .show();
        }
        else{
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
            getData(DATA_CHECK_PHONE_CARRIER);
        }
    }

    /**
     * Returns the carrier to the caller as invoice data and closes. For example, carrier "X1"
     * gives val1 "X1", val2 "" and content " X1" with a leading space. The map travels as a
     * Serializable under "invoice_data" with RESULT_OK.
     */
    private void orderInvoiceResult(){

        String phoneCarrier = edPhoneCarrier.getText().toString();

        HashMap<String, String> invoiceData = new HashMap<>();
        invoiceData.put("type", "phone_vehicle");
        invoiceData.put("name", "手機載具");
        invoiceData.put("val1", phoneCarrier);
        invoiceData.put("val2", "");
        invoiceData.put("content", " "+phoneCarrier);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("invoice_data", invoiceData);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Final step of the save chain: shows a loading dialog and sends the PATCH.
     */
    private void modifyMemberInfo(){
        loadDialog = LoadDialog.progressShow(getSupportFragmentManager(), "載入中...");
        getData(DATA_MODIFY_PHONE_CARRIER);
    }
    
    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (view.getId()){
            case R.id.im_action_bar_pre :
                this.finish();
                // finish only schedules the close, so the keyboard can still be hidden through the
                // view afterwards.
                closeKeyboard(view);
                break;

            case R.id.btn_member_modify_phone_carrier_submit :
                checkPhoneCarrier();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Done action triggers submission; returning true consumes every editor action,
        // including those ignored here.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            closeKeyboard(textView);
            checkPhoneCarrier();
        }

        return true;
    }

    /**
     * Builds and starts the request for tag, always with a bearer token from the cached auth key.
     * The member-data fetch and the carrier check are GETs. The save is a PATCH to the member-info
     * URL, with a JSON body built by MemberInfoHelper.
     */
    private void getData(String tag){
        Request request;
        String url, bodyJson = "";
        HttpDataClient.ClintType type = null;

        HashMap<String, String> paramMap = new HashMap<>();
        HashMap<String, String> headerMap = new HashMap<>();

        headerMap.put("Authorization", "Bearer " + getCacheValue().getAuthKey());

        switch (tag){
            case DATA_GET_MEMBER_DATA :
                type = HttpDataClient.ClintType.GET;
                url = GlobalValue.memberInfoUrl;
                break;

            case DATA_CHECK_PHONE_CARRIER :
                String phoneCarrier = edPhoneCarrier.getText().toString();

                // An empty carrier is not checked: it is cached as empty, and the check's loading
                // dialog is dismissed before modifyMemberInfo shows its own. The method then
                // returns without sending a check request.
                if(phoneCarrier.equals("")){
                    MemberCacheDataHelper.setMemberCacheData(getApplicationContext(), "phone_carrier", phoneCarrier);
                    if(loadDialog != null) loadDialog.dismissAllowingStateLoss();
                    modifyMemberInfo();
                    return;
                }
                else{
                    type = HttpDataClient.ClintType.GET;
                    paramMap.put("code", phoneCarrier);
                    // The carrier goes into the URL as the "code" query parameter before paramMap
                    // is cleared below, so clearing does not lose it.
                    url = new HttpDataClient().createGetParamURL(GlobalValue.checkPhoneCarrierURL, paramMap);
                }
                break;
                
            case DATA_MODIFY_PHONE_CARRIER :
                type = HttpDataClient.ClintType.PATCH;
                bodyJson = MemberInfoHelper.createMemberModifyPhoneCarrier(dbHelper, edPhoneCarrier.getText().toString());
                url = GlobalValue.memberInfoUrl;
                break;

            // Unknown tags leave type null and the URL empty.
            default:
                url = "";
                break;
        }

        // paramMap only carries query parameters; the JSON body comes from bodyJson
        paramMap.clear();

        try{
            RequestBody requestBody = null;

            if(paramMap.keySet().size() != 0){
                bodyJson = new JsonToData().setMapToJson(paramMap);
                requestBody = new HttpDataClient().createJsonRequestBody(bodyJson);
            }
            else{
                // With paramMap empty, a body is attached only when bodyJson was filled, which
                // only the save step does; the GET requests go without one.
                if(!bodyJson.equals("")){
                    requestBody = new HttpDataClient().createJsonRequestBody(bodyJson);
                }
            }

            request = new HttpDataClient().setRequestBuilder(type, requestBody, url);

            if(headerMap.keySet().size() != 0) request = new HttpDataClient().addRequestMultiExtraHeader(request, headerMap);

            HttpDataClient.Builder dataClient = new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag);

            dataClient.start();
        }
        catch (Exception e) {
            // Failures while building or starting the request are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    @Override
    public void onResponse(Response response, String tag, String data) {

        // Parsed first, because both the check's status and the error messages come from the body.
        HashMap<String, String> resData = new JsonToData().jsonObjectToData(data);

        if(loadDialog != null) loadDialog.dismissAllowingStateLoss();

        int responseCode = response.code();

        // The check step's status is the body's "code" field, not the HTTP status. A missing or
        // non-numeric code leaves it at 400, which counts as failure.
        if(tag.equals(DATA_CHECK_PHONE_CARRIER)){
            responseCode = 400;
            try{
                responseCode = Integer.parseInt(resData.get("code"));
            }
            catch (Exception ignored){}
        }

        boolean isFail;
        // For the check, a 200 still fails unless "isExist" is present and not "N". For example,
        // code "200" with isExist "Y" passes, while isExist "N" or a missing isExist fails.
        if (responseCode == 200){
            switch (tag){
                case DATA_CHECK_PHONE_CARRIER:
                    String phoneCarrierStatus = resData.get("isExist") == null ? "N" : resData.get("isExist");
                    isFail = phoneCarrierStatus.equals("N");
                    break;

                default:
                    isFail = false;
                    break;
            }
        }
        else{
            isFail = true;
        }

        if(isFail){
            // A rejected check is shown inline on the input; failures of the other steps go to
            // LogoutHelper.
            if(tag.equals(DATA_CHECK_PHONE_CARRIER)){
                setEditErrorMsg(TAG_UI_PHONE_CARRIER, "手機載具格式錯誤");
            }
            else{
                String errMsg = "";
                if(resData.get("message") != null) errMsg = resData.get("message");
                // When both keys are present, "msg" wins over "message".
                if(resData.get("msg") != null) errMsg = resData.get("msg");

                new LogoutHelper.Builder()
                        .setActivity(this)
                        .setDbHelper(dbHelper)
                        .setErrorMsg(errMsg)
                        .check();
            }
        }
        else{
            Bundle bundle = new Bundle();
            switch (tag){
                case DATA_GET_MEMBER_DATA :
                    if(loadDialog != null) loadDialog.dismissAllowingStateLoss();
                    // Stores the raw member reply through MemberHelper and caches its
                    // phone_carrier, so setView reads the fresh row and still has the cache as a
                    // fallback.
                    MemberHelper.addMemberData(getApplicationContext(), dbHelper, "", data);
                    MemberCacheDataHelper.setMemberCacheData(getApplicationContext(), "phone_carrier", resData.get("phone_carrier"));
                    setView();
                    break;

                case DATA_CHECK_PHONE_CARRIER:
                    // A confirmed carrier moves straight on to the save step.
                    modifyMemberInfo();
                    break;

                case DATA_MODIFY_PHONE_CARRIER:
                    // Shows the save reply's "message". On click, the new carrier is cached, and
                    // then either invoice data is returned or the screen simply closes.
                    new InfoDialog.Builder(getSupportFragmentManager(), "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage(resData.get("message"))
                            .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                                @Override
                                public void onDialogClick(int num) {
                                    MemberCacheDataHelper.setMemberCacheData(getApplicationContext(), "phone_carrier", edPhoneCarrier.getText().toString());

                                    Bundle bundle = getIntent().getExtras();

                                    // Any extra counts, including view_type, so a caller that
                                    // passes only view_type also gets invoice data back.
                                    if (bundle != null && bundle.keySet().size() > 0)  orderInvoiceResult();
                                    else finish();
                                }
                            })
                            .show();
                    break;
            }
        }
    }

    @Override
    public void onFailure(String message) {
        // A network failure in any step dismisses the loading dialog and shows a connection-error
        // dialog, leaving the input unchanged.
        if(loadDialog != null) loadDialog.dismissAllowingStateLoss();
        new InfoDialog.Builder(getSupportFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Disables the submit button whenever this watcher reports a text change.
        btnSubmit.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    /**
     * Views for one input: the field that is read and recoloured, the row that holds its error,
     * and the error text.
     */
    class MemberDataUI{
        View dataFromView;
        LinearLayout viewMsg;
        TextView txtMsg;
    }

}
