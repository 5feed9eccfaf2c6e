/*
 * Offers the choice of discount type. Tapping the ticket row opens OrderTicket, tapping the points
 * row opens OrderPoint, and the action-bar back button closes this screen. onClick picks the
 * target class by view id and starts it with an explicit Intent that carries no extras and asks
 * for no result, so this screen stays underneath the one it opens.
 */
package com.david.appap_leezen.control.home.order.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class OrderSelDiscount extends ACappActivity implements View.OnClickListener {

    private final String TAG_BTN_BACK = "back";
    private final String TAG_BTN_TYPE_TICKET = "ticket";
    private final String TAG_BTN_TYPE_POINT = "point";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sel_discount);
        intit();
        setTitle("優惠方式");
    }

    /**
     * Every view registered here gets a tag, because onClick calls getTag().toString() before its
     * switch and an untagged view would throw there.
     */
    private void intit() {
        setActionBarItem(R.id.view_order_sel_discount_bar);

        LinearLayout viewTicket = findViewById(R.id.view_order_sel_discount_ticket);
        LinearLayout viewPoint = findViewById(R.id.view_order_sel_discount_point);
        ImageView butBack = getButBack();

        viewTicket.setTag(TAG_BTN_TYPE_TICKET);
        viewPoint.setTag(TAG_BTN_TYPE_POINT);
        butBack.setTag(TAG_BTN_BACK);

        viewTicket.setOnClickListener(this);
        viewPoint.setOnClickListener(this);
        butBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        // callClass stays null for the back button and for any other id, so only the two row taps
        // start an activity.
        Class callClass = null;

        switch (view.getId()) {
            case R.id.view_order_sel_discount_ticket:
                callClass = OrderTicket.class;
                break;
            case R.id.view_order_sel_discount_point:
                callClass = OrderPoint.class;
                break;
            case R.id.im_action_bar_pre:
                finish();
                break;
        }

        if (callClass != null) {
            // The intent is explicit and carries no data; the opened screen reads the order from
            // the shared cache instead.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), callClass);
            startActivity(intent);
        }
    }
}
