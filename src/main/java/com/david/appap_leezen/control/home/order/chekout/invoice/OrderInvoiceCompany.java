/*
 * Lets the user enter a company invoice title and tax ID and hands them back to the calling
 * screen. onCreate binds the views, and then setView fills both fields from the member cache. On
 * submit, checkInfo validates the tax ID. When it passes, onClick packs the values into a map and
 * returns it as the activity result under "invoice_data". It also writes both fields back to the
 * cache, so the next visit starts with them, and then finishes.
 */
package com.david.appap_leezen.control.home.order.chekout.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.helper.custom.MemberCacheDataHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.type.FlavorType;
import com.david.appap_leezen.utill.string.ExaminString;

import java.util.HashMap;

public class OrderInvoiceCompany extends ACappActivity implements View.OnClickListener {
    private LinearLayout llCompanyName, llTaxID;
    private EditText edCompanyTitle, edCompanyNumber;
    //Tag
    private final String TAG_BTN_BACK = "back", TAG_BTN_SUBMIT = "submit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_invoice_company);
        // intit must run before setView, because setView writes into the fields that intit looks
        // up.
        intit();

        setTitle("公司戶發票");
        setView();
    }

    private void intit(){
        setActionBarItem(R.id.view_order_invoice_company_company_bar);
        ImageView butBack = getButBack();
        Button btnSubmit = findViewById(R.id.btn_order_invoice_company_submit);
        edCompanyTitle = findViewById(R.id.ed_order_invoice_company_company_name);
        edCompanyNumber = findViewById(R.id.ed_order_invoice_company_number);
        llCompanyName = findViewById(R.id.ll_company_name);
        llTaxID = findViewById(R.id.ll_tax_id);

        butBack.setTag(TAG_BTN_BACK);
        btnSubmit.setTag(TAG_BTN_SUBMIT);

        butBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * 取得cache 資料設定
     */
    private void setView(){

        MemberCacheDataHelper.getMemberCacheData(getApplicationContext());
        // Reads the values that the last successful submit saved under the same two keys; onClick
        // writes them back.
        String companyTitle = MemberCacheDataHelper.getMemberCacheValue(getApplicationContext(),"invoice_company_title");
        String companyNumber = MemberCacheDataHelper.getMemberCacheValue(getApplicationContext(),"invoice_company_num");
        edCompanyTitle.setText(companyTitle);
        edCompanyNumber.setText(companyNumber);

        if(FlavorType.fmsc.name().equals("mwd") || FlavorType.bafang.name().equals("mwd"))
            llCompanyName.setVisibility(View.GONE);

    }

    /**
     * 檢查輸入內容
     */
    private boolean checkInfo(){
        // An empty message means the input passed; the first check that fails sets the text shown
        // in the dialog.
        String message = "";

        //統一編號檢查
        String companyNumber = edCompanyNumber.getText().toString();
        // Only the tax ID is checked, so an empty title still passes and goes back as an empty
        // string.
        if(companyNumber.equals("")){
            message = "統一編號請勿空白";
        }
        else if (!ExaminString.isValidTWBID(companyNumber)) {
            message = "統一編號格式錯誤";
        }

        if(message.equals("")){
            return true;
        }
        else {
            // On failure the dialog shows the message, and the activity stays open with the input
            // left as typed.
            new InfoDialog.Builder(getSupportFragmentManager(),"info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(message)
                    .show();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        // Clicks are dispatched by view id, so the back arrow from getButBack is matched by the
        // action-bar id im_action_bar_pre.
        switch (v.getId()){
            case R.id.btn_order_invoice_company_submit:
                closeKeyboard(v);
                if(checkInfo()){
                    HashMap<String,String> hashMap = new HashMap<>();
                    // val1 holds the tax ID and val2 the title, while content joins them title
                    // first with one space: title T and ID N give "T N".
                    hashMap.put("type","company");
                    hashMap.put("name","公司戶發票");
                    hashMap.put("val1",edCompanyNumber.getText().toString());
                    hashMap.put("val2",edCompanyTitle.getText().toString());
                    hashMap.put("content",edCompanyTitle.getText().toString()+" "+edCompanyNumber.getText().toString());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("invoice_data",hashMap);
                    intent.putExtras(bundle);

                    // The cache is written only after checkInfo passes, so a rejected ID is never
                    // saved for the next visit.
                    MemberCacheDataHelper.setMemberCacheData(getApplicationContext(),"invoice_company_title",edCompanyTitle.getText().toString());
                    MemberCacheDataHelper.setMemberCacheData(getApplicationContext(),"invoice_company_num",edCompanyNumber.getText().toString());

                    setResult(RESULT_OK, intent);
                    finish();
                }
            break;                    
            case R.id.im_action_bar_pre:
                finish();
            break;
        }
    }
}
