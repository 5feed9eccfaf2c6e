/*
 * Shows the bonus-points screen, whose submit button switches between an apply-discount look and a
 * cancel-discount look on each tap. The button's view tag holds the current state: onClick reads
 * it and hands it to changeBtnView, which restyles the button and writes the opposite tag back.
 * The action-bar back button closes the screen.
 */
package com.david.appap_leezen.control.home.order.discount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class OrderPoint extends ACappActivity implements View.OnClickListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_POINT_DISCOUNT = "point_discount";
    private final String TAG_BTN_POINT_DISCOUNT_CANCEL = "point_discount_cancel";

    private Button btnPointDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_point);
        intit();
        setTitle("紅利點數");
    }

    /**
     * Seeds the tags that onClick reads. The submit button starts as TAG_BTN_POINT_DISCOUNT, so
     * the first tap switches it to the cancel state.
     */
    private void intit() {
        setActionBarItem(R.id.txt_order_point_bar);

        ImageView butBack = getButBack();
        btnPointDiscount = findViewById(R.id.btn_order_point_submit);

        butBack.setTag(TAG_BTN_BACK);
        btnPointDiscount.setTag(TAG_BTN_POINT_DISCOUNT);

        butBack.setOnClickListener(this);
        btnPointDiscount.setOnClickListener(this);
    }

    /**
     * The tag is the button's current state. In the not-yet-applied state, a tap gives the
     * bordered white background, system-colour text and the cancel label. Any other tag restores
     * the filled button, white text and the confirm label. The tag is rewritten each time so the
     * next tap reads the new state.
     */
    private void changeBtnView(String tag){
        if(tag == TAG_BTN_POINT_DISCOUNT){ //起用狀態
            btnPointDiscount.setTag(TAG_BTN_POINT_DISCOUNT_CANCEL);
            btnPointDiscount.setBackgroundResource(R.drawable.custom_background_btn_square_line_sys_color_full_white);
            btnPointDiscount.setTextColor(getResources().getColor(R.color.sys_color));
            btnPointDiscount.setText("取消折抵");
        }else{
            btnPointDiscount.setTag(TAG_BTN_POINT_DISCOUNT);
            btnPointDiscount.setBackgroundResource(R.drawable.custom_background_btn_common);
            btnPointDiscount.setTextColor(getResources().getColor(R.color.white));
            btnPointDiscount.setText("確認折抵");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id. getTag() is assumed non-null, and intit tags every view that
        // gets this listener.
        String tag = view.getTag().toString();

        switch (view.getId()) {
            case R.id.btn_order_point_submit:
                changeBtnView(tag);
                break;
            case R.id.im_action_bar_pre:
                finish();
                break;
        }
    }
}
