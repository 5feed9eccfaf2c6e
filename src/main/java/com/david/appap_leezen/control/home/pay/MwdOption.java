/*
 * Settings screen for the pay feature, with an on/off switch kept through MwdOptionHelper and an
 * entry into changing the pay password. The switch is set from the stored status when the screen
 * opens. Each tap on the switch writes "1" or "0" under the key "mwd_status".
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.david.appap_leezen.R;
import com.david.appap_leezen.helper.custom.MwdOptionHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class MwdOption extends ACappActivity implements View.OnClickListener {
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_CHANGE_OPTION_STATUS = "btn_change_option_status";
    private final String TAG_BTN_MODIFY_PW = "btn_modify_pw";


    private SwitchCompat ckOption;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_option);
        init();
        setTitle("麥味登Pay設定");
        // Runs after init because ckOption is only looked up there.
        setView();
    }


    private void init() {
        setActionBarItem(R.id.view_mwd_option_bar);

        //Button
        ImageView btBack = getButBack();

        LinearLayout viewModifyPw = findViewById(R.id.view_mwd_option_modify_pw);
        ckOption = findViewById(R.id.ck_mwd_option);

        ckOption.setTag(TAG_BTN_CHANGE_OPTION_STATUS);
        btBack.setTag(TAG_BTN_BACK);
        viewModifyPw.setTag(TAG_BTN_MODIFY_PW);


        btBack.setOnClickListener(this);
        ckOption.setOnClickListener(this);
        viewModifyPw.setOnClickListener(this);
    }

    private void setView() {
        ckOption.setChecked(MwdOptionHelper.getMwdSettingStatus(getApplicationContext()));
    }

    private void changeOptionStatus() {
        // When the click listener runs the switch has already toggled, so isChecked is the new
        // state being saved.
        String status = ckOption.isChecked() ? "1" : "0";
        MwdOptionHelper.setMwdOption(getApplicationContext(), "mwd_status", status);
    }


    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        Class cl = null;
        Intent i = new Intent();
        Bundle b = new Bundle();
        switch (v.getId()) {
            case R.id.im_action_bar_pre:
                finish();
                break;

            case R.id.ck_mwd_option:
                changeOptionStatus();
                break;

            case R.id.view_mwd_option_modify_pw:
                // Opens the pay password screen with a view_type value that selects which check
                // that screen runs first.
                cl = MwdPayPassword.class;
                b.putString("view_type", "mwd_pay_password_view_original_check");
                break;
        }

        if (cl != null) {
            i.setClass(getApplicationContext(), cl);

            // Extras are attached only when the bundle has entries; here that is only the password
            // case.
            if (b.size() > 0) {
                i.putExtras(b);
            }
            startActivity(i);
        }
    }
}
