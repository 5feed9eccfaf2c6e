/*
 * Shows the credit-card terms page in a WebView and controls access to the add-card screen. The
 * terms URL is looked up from the cached terms under the "CREDITCARD" key. Confirm opens
 * MwdPayAddCardWeb and closes this screen only while the checkbox is checked; otherwise it shows a
 * dialog asking the user to agree.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.helper.custom.WebTermsHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class MwdPayTerms extends ACappActivity implements View.OnClickListener{
    /*start policy*/
    private WebView webView;
    private CheckBox ckTermsStatus;

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_CONFIRM = "confirm";

    private final String DATA_GET_ADD_CARD_URL = "add_card_url";
    /*end policy*/


    /*start activity life cycle function*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_terms);

        intit();

        setTitle("電子錢包條款");

        // findTermsURL picks the entry for "CREDITCARD" from the cached terms list, and its url is
        // loaded into the WebView.
        webView.loadUrl(WebTermsHelper
                .findTermsURL(getCacheValue().termsDto,
                        "CREDITCARD").url);
    }
    /*end activity life cycle function*/


    /*start init widget*/
    private void intit() {
        setActionBarItem(R.id.view_mwd_pay_terms_bar);

        webView = findViewById(R.id.web_mwd_pay_terms_web);
        ckTermsStatus = findViewById(R.id.ck_mwd_pay_terms_status);
        Button btnConfirm = findViewById(R.id.btn_mwd_pay_terms_confirm);
        ImageView btnBack = getButBack();

        btnBack.setTag(TAG_BTN_BACK);
        btnConfirm.setTag(TAG_BTN_CONFIRM);

        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }
    /*end init widget*/


    @Override
    public void onClick(View v) {
        Class<?> classes = null;
        String tag = v.getTag().toString();

        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                finish();
                break;
            case R.id.btn_mwd_pay_terms_confirm:
                // Without the checkbox ticked, nothing is launched and the user stays on the terms
                // page.
                if (ckTermsStatus.isChecked()) {
                    classes = MwdPayAddCardWeb.class;

                    // finish only marks this screen to close; the startActivity below still runs,
                    // and back from the add-card screen will not return here.
                    finish();
                } else {
                    new InfoDialog.Builder(getSupportFragmentManager(), "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage("請同意使用條款")
                            .show();
                }
                break;
        }

        // Only the confirm case with the box checked sets classes; the back case is fully handled
        // in the switch.
        if (null != classes) {
            Intent intent = new Intent();

            intent.setClass(getApplicationContext(), classes);

            startActivity(intent);
        }
    }
}
