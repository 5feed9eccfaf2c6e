/*
 * Lets the user pick who receives a donated invoice, either from a list or by typing a donation
 * code that is looked up on the server. onCreate fills the list from a built-in JSON array.
 * Tapping the "other" row, checkbox or field checks the checkbox, opens the keyboard and attaches
 * a layout listener. When that listener sees the keyboard close, it sends the typed code to the
 * Retrofit lookup. isAvailableDonateCode records whether the last lookup succeeded; together with
 * the list's checked state it decides whether submit is enabled. A second path through
 * HttpDataClient, keyed by the DATA_ tags, reports back through the OnClientListener callbacks.
 */
package com.david.appap_leezen.control.home.order.chekout.invoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.DonorOrganizationNameRes;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.RecommendedDonorOrganizationRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleOrderInvoiceDonateAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderInvoiceDonate extends ACappActivity implements View.OnClickListener,
        SimpleOrderInvoiceDonateAdapter.OnDonateItemSelectListener, OnClientListener,
        TextView.OnEditorActionListener, TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {

    //UI
    private EditText edOtherNumber;
    /**
     * When checked, the typed code is the chosen option: setResult reads the field and the
     * looked-up name instead of the list selection.
     */
    private CheckBox ckOtherInvoiceType;
    private RecyclerView recyInvoiceDonate;
    /**
     * Shows the looked-up name in grey or an error in red; in "other" mode its text becomes the
     * returned name.
     */
    private TextView txtOtherDonateName;

    private Button btnSubmit;

    //data
    private Boolean isAvailableDonateCode = false;

    /**
     * Set by searchOtherCode; every Retrofit and OkHttp callback null-checks it before dismissing,
     * because a request may finish with no dialog shown.
     */
    private LoadDialog loadDialog;

    //Tag
    private final String TAG_BTN_BACK = "back", TAG_BTN_SUBMIT = "submit", TAG_BTN_DONATE_OTHER = "donate_other",
            DATA_DONATE_LIST = "get_donate_list", DATA_DONATE_CHECK = "donate_check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_invoice_donate);
        intit();

        setTitle("捐贈發票");

        // Built-in list of two entries, each an object with "code" and "name" keys, the keys that
        // setResult reads back from the selected item.
        String donateData = "[\n" +
                "    {\n" +
                "      \"code\": \"88888\",\n" +
                "      \"name\": \"財團法人中華民國兒童癌症基金會\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"code\": \"4399\",\n" +
                "      \"name\": \"財團法人至善社會福利基金會\"\n" +
                "    }\n" +
                "  ]";
        setDonateType(donateData);
    }

    private void intit(){
        setActionBarItem(R.id.view_order_invoice_donate_bar);
        ImageView butBack = getButBack();
        btnSubmit = findViewById(R.id.btn_order_invoice_donate_submit);
        edOtherNumber = findViewById(R.id.ed_order_invoice_donate_other_search_key);
        recyInvoiceDonate = findViewById(R.id.recy_order_invoice_donate_type);
        ckOtherInvoiceType = findViewById(R.id.ck_order_invoice_donate_other);
        txtOtherDonateName = findViewById(R.id.txt_order_invoice_donate_other_name);
        LinearLayout llOtherDonate = findViewById(R.id.ll_order_invoice_donate_other);

        recyInvoiceDonate.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL,false));

        butBack.setTag(TAG_BTN_BACK);
        btnSubmit.setTag(TAG_BTN_SUBMIT);
        ckOtherInvoiceType.setTag(TAG_BTN_DONATE_OTHER);

        // Shares the "donate_other" tag with the checkbox, but onClick dispatches on view ids, so
        // the tags do not decide the branch.
        edOtherNumber.setTag(TAG_BTN_DONATE_OTHER);
        butBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ckOtherInvoiceType.setOnClickListener(this);
        edOtherNumber.setOnEditorActionListener(this);
        // The TextWatcher methods are empty, so typing alone starts nothing; the lookup is started
        // only when the layout listener sees the keyboard close.
        edOtherNumber.addTextChangedListener(this);

        // Tapping the row or the field itself also selects "other" mode, the same as tapping the
        // checkbox.
        llOtherDonate.setOnClickListener(this);
        edOtherNumber.setOnClickListener(this);
    }

    private void setDonateType(String donateData){
        ArrayList<HashMap<String,String>> devList = new JsonToData().jsonArrayToArrayList(donateData);
        // Builds a new adapter from the parsed list and registers this activity as its selection
        // listener, so picking an item calls donateTypeSel.
        SimpleOrderInvoiceDonateAdapter simpleOrderInvoiceDonateAdapter = new SimpleOrderInvoiceDonateAdapter(devList,getItemHeight(0.07));
        recyInvoiceDonate.setAdapter(simpleOrderInvoiceDonateAdapter);
        simpleOrderInvoiceDonateAdapter.setOnDonateItemSelectListener(this);
    }

    private void selDonateType(){
        // The adapter is null-checked because nothing guarantees setDonateType has run; the button
        // refresh below then sees the new mode.
        SimpleOrderInvoiceDonateAdapter simpleOrderInvoiceDonateAdapter = (SimpleOrderInvoiceDonateAdapter) recyInvoiceDonate.getAdapter();

        if(simpleOrderInvoiceDonateAdapter != null){
            simpleOrderInvoiceDonateAdapter.setItemCheck("");
        }

        ckOtherInvoiceType.setChecked(true);
        setBtnSubmitState();
    }

    /**
     * An empty code sends no request; it drops any confirmed code and refreshes the button. A
     * non-empty code opens a progress dialog that the request callbacks dismiss.
     */
    private void searchOtherCode(){
        String otherCode = edOtherNumber.getText().toString();
        if(!otherCode.equals("")){
            // The dialog is kept in the field so that whichever lookup callback runs can dismiss
            // it.
            loadDialog = LoadDialog.progressShow(getSupportFragmentManager(),"請稍候");

            getDonorOrganizationName();
        }
        else {
            isAvailableDonateCode = false;
            txtOtherDonateName.setText("");
            setBtnSubmitState();
        }
    }

    private void setResult(){
        //data
        String code = "", name = "";
        // The checkbox alone decides where the code and name come from, whichever of the two was
        // last confirmed.
        if(ckOtherInvoiceType.isChecked()){
            code = edOtherNumber.getText().toString();
            name = txtOtherDonateName.getText().toString();
        }
        else {
            SimpleOrderInvoiceDonateAdapter simpleOrderInvoiceDonateAdapter = (SimpleOrderInvoiceDonateAdapter) recyInvoiceDonate.getAdapter();
            if(simpleOrderInvoiceDonateAdapter != null){
                HashMap<String,String> selHash = simpleOrderInvoiceDonateAdapter.getSelDataMap();
                // With no list item selected, code and name stay empty, and content becomes a
                // single space.
                if(selHash != null){
                    code = selHash.get("code");
                    name = selHash.get("name");
                }
            }
        }

        //back data
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("type","donate");
        hashMap.put("name","捐贈發票");
        hashMap.put("val1",code);
        hashMap.put("val2",name);
        // Content puts the name first: name N with code 88888 gives "N 88888", while val1 holds
        // the code and val2 the name.
        hashMap.put("content",name+" "+code);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("invoice_data",hashMap);
        intent.putExtras(bundle);

        // Calls Activity's two-argument setResult, not this no-argument method, so it does not
        // recurse.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Callers set isAvailableDonateCode before calling this, so the button refresh at the end uses
     * the new value.
     */
    private void setMessage(String message, boolean isError){
        int color;
        if(isError){
            color = getColor(R.color.red);
        }
        else {
            color = getColor(R.color.brown_grey);
        }

        txtOtherDonateName.setText(message);
        txtOtherDonateName.setTextColor(color);

        setBtnSubmitState();
    }

    /**
     * 「送出」按鈕狀態
     */
    private void setBtnSubmitState(){
        // Submit is enabled when a list item is checked or a typed code was confirmed. The flag is
        // set by a successful lookup and cleared by a failed lookup or an emptied code.
        SimpleOrderInvoiceDonateAdapter simpleOrderInvoiceDonateAdapter = (SimpleOrderInvoiceDonateAdapter) recyInvoiceDonate.getAdapter();
        if(simpleOrderInvoiceDonateAdapter != null){
            // For example, with no list item checked and a failed lookup, both sides are false and
            // the button is disabled.
            btnSubmit.setEnabled(simpleOrderInvoiceDonateAdapter.isItemsChecked() || isAvailableDonateCode);
        }
        else {
            btnSubmit.setEnabled(isAvailableDonateCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_order_invoice_donate_submit:
                setResult();
                break;
            case R.id.im_action_bar_pre:
                // The back arrow leaves without setting a result, so the caller gets the default
                // cancelled result.
                finish();
                closeKeyboard(v);
            break;

            case R.id.ed_order_invoice_donate_other_search_key:
            case R.id.ck_order_invoice_donate_other:
            case R.id.ll_order_invoice_donate_other:
                selDonateType();

                // The field is made focusable and given focus first, so that showSoftInput has a
                // focused view to attach the keyboard to.
                edOtherNumber.setFocusable(true);
                edOtherNumber.setFocusableInTouchMode(true);
                edOtherNumber.requestFocus();
                edOtherNumber.requestFocusFromTouch();
                edOtherNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
                InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edOtherNumber, InputMethodManager.SHOW_IMPLICIT);//顯示鍵盤

                //偵測鍵盤狀態
                edOtherNumber.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                edOtherNumber.getViewTreeObserver().addOnGlobalLayoutListener(this);
                break;
        }
    }

    /**
     * 偵測鍵盤彈出
     */
    @Override
    public void onGlobalLayout() {
        // The listener removes itself on the first pass that sees the keyboard hidden, so each
        // open-and-close cycle starts at most one lookup.
        boolean isShow = keyboardShown(edOtherNumber.getRootView());
        if(!isShow){
            //鍵盤關閉
            edOtherNumber.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            searchOtherCode();
        }
    }

    private boolean keyboardShown(View rootView) {
        // The threshold is in dp; multiplying by density turns it into pixels, so at density 3.0
        // the keyboard counts as shown only when it covers more than 300 px.
        final int minKeyboardHeight = 100;

        Rect visibleBounds = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleBounds);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

        // This is the window height hidden below the visible frame; with no keyboard it is near
        // zero, and with an 800 px keyboard it is about 800.
        int heightDiff = rootView.getBottom() - visibleBounds.bottom;

        return heightDiff > dm.density * minKeyboardHeight;
    }

    /***************************************************
     * 設定捐贈類型調用
     ***************************************************/
    @Override
    public void donateTypeSel() {
        ckOtherInvoiceType.setChecked(false);

        closeKeyboard(edOtherNumber);
        setBtnSubmitState();
    }

    /***************************************************
     * 輸入監聽
     ***************************************************/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 輸入按鈕
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // DONE only closes the keyboard, and the layout listener then starts the lookup. Returning
        // true consumes every editor action.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            closeKeyboard(v);
        }

        return true;
    }




    /********************************************************
     * API data
     ********************************************************/
    /**
     * 取得推薦捐贈機構清單
     */
    private void getRecommendedDonorOrganization(){

        // Sends a bearer token from the cached auth key. A non-empty list is turned back into a
        // JSON array and passed to setDonateType, which then replaces the built-in list.
        Call<RecommendedDonorOrganizationRes> call = RetrofitManager.getInstance().getApiServices(GlobalValue.OTHER_URL).getRecommendedDonorOrganization("Bearer "+ getCacheValue().getAuthKey());
        call.enqueue(new Callback<RecommendedDonorOrganizationRes>() {
            @Override
            public void onResponse(@NonNull Call<RecommendedDonorOrganizationRes> call, @NonNull Response<RecommendedDonorOrganizationRes> response) {
                if(loadDialog != null)
                    loadDialog.dismissAllowingStateLoss();

                if (response.isSuccessful()){

                    // A successful response with no body ends here, after the dialog is dismissed,
                    // with the current list left as it is.
                    if(response.body() == null)
                        return;

                    if(response.body().getDonorOrganization().size() > 0){
                        //捐贈機構選項設定
                        Gson gson = new Gson();
                        String result = gson.toJson(response.body().getDonorOrganization());
                        setDonateType(result);
                    }
                }
                else {
                    // An error response is shown as a dialog through showError; onFailure below
                    // only dismisses the progress dialog.
                    showError(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<RecommendedDonorOrganizationRes> call, @NonNull Throwable t) {
                if(loadDialog != null)
                    loadDialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 取得捐贈機構名稱
     */
    private void getDonorOrganizationName(){

        // The typed code is sent as the second argument, with the same bearer token used for the
        // list request.
        Call<DonorOrganizationNameRes> call = RetrofitManager.getInstance().getApiServices(GlobalValue.OTHER_URL).getDonorOrganizationName("Bearer "+ getCacheValue().getAuthKey(),edOtherNumber.getText().toString());
        call.enqueue(new Callback<DonorOrganizationNameRes>() {
            @Override
            public void onResponse(@NonNull Call<DonorOrganizationNameRes> call, @NonNull Response<DonorOrganizationNameRes> response) {
                if(loadDialog != null)
                    loadDialog.dismissAllowingStateLoss();

                if (response.isSuccessful()){

                    if(response.body() == null)
                        return;

                    // The flag is set before setMessage, so the button refresh inside it can
                    // enable submit.
                    isAvailableDonateCode = true;
                    setMessage(response.body().getName(),false);
                }
                else {
                    // On an error status the name is cleared and submit is disabled straight away,
                    // and then the server's message is shown in red.
                    btnSubmit.setEnabled(false);
                    txtOtherDonateName.setText("");

                    String errorString;
                    Gson gson = new Gson();
                    ErrorMessage errorMessage;
                    try {
                        if (response.errorBody() != null) {
                            errorString = response.errorBody().string();

                            errorMessage = gson.fromJson(errorString, ErrorMessage.class);

                            isAvailableDonateCode = false;
                            setMessage(errorMessage.getMessage(),true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DonorOrganizationNameRes> call, @NonNull Throwable t) {
                if(loadDialog != null)
                    loadDialog.dismissAllowingStateLoss();

                // A network failure clears the confirmation, but the button refresh can still
                // enable submit if a list item is checked.
                isAvailableDonateCode = false;
                txtOtherDonateName.setText("");
                setBtnSubmitState();
            }
        });
    }

    /**
     * Parses the error body into ErrorMessage and shows its message in a dialog; if there is no
     * error body, nothing is shown.
     */
    private void showError(Response<?> response){
        if(loadDialog != null)
            loadDialog.dismissAllowingStateLoss();

        if(response.errorBody() != null){
            Gson gson = new Gson();
            ErrorMessage errorMessage;
            String errorString;
            try {
                errorString = response.errorBody().string();
                errorMessage = gson.fromJson(errorString, ErrorMessage.class);

                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示")
                        .setMessage(errorMessage.getMessage())
                        .show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /********************************************************
     * Okhttp data
     ********************************************************/
    private void getData(String tag){
        // Builds an OkHttp GET for the given tag: the list request uses donateURL, and the check
        // request appends "/" and the typed code. The answer reaches onResponse with the same tag.
        RequestBody body = null;
        String url = "";
        HttpDataClient.ClintType clintType = null;
        HashMap<String,String> headerHash = new HashMap<>();
        HashMap<String,String> paramHash = new HashMap<>();
        HashMap<String,String> allowHash = new HashMap<>();

        getCacheValue().getAuthKey();

        headerHash.put("Authorization","Bearer "+getCacheValue().getAuthKey());

        //set path type
        switch (tag){
            // Any other tag leaves clintType null and the URL empty, and any exception thrown
            // while building or starting the request is caught and printed.
            case DATA_DONATE_LIST:
                clintType = HttpDataClient.ClintType.GET;
                url = new HttpDataClient().createGetParamURL(GlobalValue.donateURL,paramHash);
            break;
            case DATA_DONATE_CHECK:
                clintType = HttpDataClient.ClintType.GET;
                url = new HttpDataClient().createGetParamURL(GlobalValue.donateURL +"/"+edOtherNumber.getText().toString(),paramHash);

            break;
        }

        try{
            // allowHash is created empty and never filled here, so the body stays null for both
            // GET requests.
            if(allowHash.keySet().size() != 0){
                String jsonData = new JsonToData().setMapToJson(allowHash);
                body = new HttpDataClient().createJsonRequestBody(jsonData);
            }

            Request request = new HttpDataClient().setRequestBuilder(clintType,body,url);

            // headerHash always holds Authorization at this point, so the header is always added.
            if(headerHash.keySet().size() != 0)
                request = new HttpDataClient().addRequestMultiExtraHeader(request,headerHash);

            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getRequest(String tag, String request) {
    }

    @Override
    public void onFailure(String message) {
        if(loadDialog != null)
            loadDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onResponse(okhttp3.Response response,String tag,String data) {
        // The body is parsed into a flat string map before the status is checked, so both the
        // error branch and the success branch read from it.
        HashMap<String,String> hashMap = new JsonToData().jsonObjectToData(data);

        boolean showError;
        // Only 200 counts as success, so any other status, 2xx or not, takes the error branch.
        showError = response.code() != HttpURLConnection.HTTP_OK;

        if(showError){
            if(loadDialog != null)
                loadDialog.dismissAllowingStateLoss();

            // A failed code check shows its message in red under the field, while other tags show
            // it in a dialog.
            if(tag.equals(DATA_DONATE_CHECK)){
                btnSubmit.setEnabled(false);
                txtOtherDonateName.setText("");
                setMessage(hashMap.get("message"),true);
            }
            else {
                new InfoDialog.Builder(getSupportFragmentManager(), "info")
                        .setType("info")
                        .setTitle("提示")
                        .setMessage(hashMap.get("message"))
                        .show();
            }
        }
        else {
            if(loadDialog != null)
                loadDialog.dismissAllowingStateLoss();

            Bundle bundle = new Bundle();

            switch (tag){
                case DATA_DONATE_LIST:
                    //捐贈機構選項設定
                    setDonateType(hashMap.get("donor_organization"));
                break;
                case DATA_DONATE_CHECK:
                    btnSubmit.setEnabled(true);
                    selDonateType();
                    setMessage(hashMap.get("name"),false);
                break;
            }
        }


    }


}
