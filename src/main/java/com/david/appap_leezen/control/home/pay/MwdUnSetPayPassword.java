/*
 * Tells the user that no pay password is set yet and lets them set one. Tapping either the image
 * or the text launches MwdPayPassword in first-set mode through an activity-result launcher. When
 * that screen returns, this one passes on RESULT_OK or RESULT_CANCELED to its own caller and
 * finishes, so it is left after a single attempt.
 */
package com.david.appap_leezen.control.home.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class MwdUnSetPayPassword extends ACappActivity implements View.OnClickListener {
    /*start policy*/
    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_SET_PAY_PW = "btn_set_pay_pw";
    /*end policy*/

    // Registered at construction: registering after the activity has started throws
    private final ActivityResultLauncher<Intent> setPayPasswordLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override public void onActivityResult(ActivityResult result) {

                    // Only RESULT_OK passes through; any other result code, including a back press
                    // on the password screen, becomes RESULT_CANCELED.
                    if(result.getResultCode()==RESULT_OK) {
                        setResult(RESULT_OK);
                    }else {
                        setResult(RESULT_CANCELED);
                    }
                    // Finishes either way, so the caller receives the result set just above.
                    finish();
                }
            });


    /*start activity life cycle function*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwd_un_set_pay_password);

        init();

        setTitle("輸入支付密碼");
    }
    /*end activity life cycle function*/


    /*start init widget function*/
    private void init() {
        setActionBarItem(R.id.view_mwd_unset_pw_bar);
        ImageView imUnSetPw, btnBack;
        TextView txtUnSetPw;

        imUnSetPw = findViewById(R.id.im_mwd_unset_pw);
        txtUnSetPw = findViewById(R.id.txt_mwd_unset_pw);
        btnBack = getButBack();

        // The image and text share one tag and, in onClick, one case, so both act as the same
        // button.
        imUnSetPw.setTag(TAG_BTN_SET_PAY_PW);
        txtUnSetPw.setTag(TAG_BTN_SET_PAY_PW);
        btnBack.setTag(TAG_BTN_BACK);

        imUnSetPw.setOnClickListener(this);
        txtUnSetPw.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }
    /*end init widget function*/


    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        Class<?> classes = null;

        Bundle bundle = new Bundle();

        switch (v.getId()) {
            // Both views fall through to the same branch.
            case R.id.im_mwd_unset_pw:
            case R.id.txt_mwd_unset_pw:
                classes = MwdPayPassword.class;

                // The "view_type" extra tells MwdPayPassword to open in first-time set mode.
                bundle.putString("view_type", "mwd_pay_password_view_first_set");
                break;
            case R.id.im_action_bar_pre:
                finish();
                break;
        }

        if (null != classes) {
            Intent intent = new Intent();

            intent.setClass(getApplicationContext(), classes);

            if (bundle.keySet().size() > 0)
                intent.putExtras(bundle);


            // The password screen is launched through the registered launcher instead of
            // startActivity, so its result reaches the callback above.
            setPayPasswordLauncher.launch(intent);
        }
    }
}
