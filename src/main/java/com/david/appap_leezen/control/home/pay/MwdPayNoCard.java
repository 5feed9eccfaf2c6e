/*
 * Shown when the user has no linked credit card. The back button closes the screen, and tapping
 * the next area closes it and opens MwdPayTerms.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

/**
 * 沒有關聯的信用卡啊～趕快新增一張吧～
 */
public class MwdPayNoCard extends ACappActivity implements View.OnClickListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_ADD_CARD = "btn_add_card";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_pay_no_card);

        intit();

        setTitle("電子錢包");
    }

    /**
     * 初始化view
     */
    private void intit(){

        setActionBarItem(R.id.view_mwd_pay_no_card_bar);

        ImageView butBack = getButBack();
        LinearLayout linNext = findViewById(R.id.view_mwd_pay_no_card_next);

        butBack.setTag(TAG_BTN_BACK);
        linNext.setTag(TAG_BTN_ADD_CARD);

        butBack.setOnClickListener(this);
        linNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        String tag = v.getTag().toString();

        // Stays null for the back button, so only the next area starts a new screen.
        Class target = null;

        switch (v.getId()){
            case R.id.view_mwd_pay_no_card_next:
                target = MwdPayTerms.class;
                // finish() only marks this screen to close. The terms screen is still started
                // below, and this screen does not stay in the back stack behind it.
                finish();
                break;

            case R.id.im_action_bar_pre:
                finish();
                break;
        }

        if(target != null){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), target);
            startActivity(intent);
        }

    }
}
