/*
 * Shows a full-width dialog at the bottom of the screen that hosts an OrderSelType child fragment,
 * and reports the order choice through OrderInfoListener. setOrderType turns a choice into
 * "DINE_IN" or "PICK_UP" plus a store id, and the dialog closes only once a non-empty store id
 * arrives. Builder must set the listener before show. Without it no child fragment is added, and
 * onCreate closes the dialog.
 */
package com.david.appap_leezen.control.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.order.OrderSelType;
import com.david.appap_leezen.model.custom.fragment.ACDialogFragment;
import com.david.appap_leezen.utill.view.CustomViewScale;

import java.util.HashMap;

// 設定拿取資訊 Dialog
public class OrderDialog extends ACDialogFragment {

    public interface OrderInfoListener{
        void setData(String type, String storeId);
    }

    private OrderInfoListener orderInfoListener;

    public void setOrderInfoListener(OrderInfoListener orderInfoListener) {
        this.orderInfoListener = orderInfoListener;
    }

    public enum OrderType{
        INTERNAL_USE, TAKEAWAY
    }

    private String storeIdStr;

    public void setStoreIdStr(String storeIdStr){
        this.storeIdStr = storeIdStr;
    }

    /**
     * Example: (TAKEAWAY, "") sends ("PICK_UP", null) and keeps the dialog open, while
     * INTERNAL_USE with a non-empty id sends "DINE_IN" with that id and closes it. With no
     * listener set, nothing is sent and the dialog stays open.
     */
    public void setOrderType(OrderType type, String storeId){
        if(orderInfoListener != null) {
            if(storeId.equals(""))
                storeId = null;

            orderInfoListener.setData((type == OrderType.INTERNAL_USE ? "DINE_IN" : "PICK_UP"), storeId);

            if(storeId != null)
                dismiss();
        }
    }

    private HashMap<String, String> storeInfoMap;

    private View view;
    private FrameLayout fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.custom_dialog_order, container);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        intit();
        // The child fragment is added only when a listener exists, which matches the check in
        // onCreate.
        if (this.orderInfoListener != null) {
            setDialog();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancelling is turned off and the background is made transparent on every resume. The
        // height uses the ratio 0.47, and the width fills the screen.
        this.setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        double scaleValue = 0.47;
        int h = CustomViewScale.getViewRatioHeight(getActivity(), scaleValue);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, h);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance the system made again has lost the Builder's listener and is closed at once.
        if (this.orderInfoListener == null) {
            dismiss();
        }
    }

    private void intit(){
        fragmentView = view.findViewById(R.id.view_dialog_order);
    }

    private void setDialog(){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        OrderSelType orderSelType = new OrderSelType();
        // The store id is set on the child before the transaction adds it.
        orderSelType.setStoreId(storeIdStr);

        transaction.add(fragmentView.getId(), orderSelType, "fragment_order_type");
        // commitAllowingStateLoss lets the add go through even after the host's state has been
        // saved, but then the add may not be restored with that state.
        transaction.commitAllowingStateLoss();

    }

    public static class Builder {
        private final FragmentManager manager;
        private final OrderDialog dialog;
        /**
         * This fixed tag is used for every OrderDialog that this Builder shows.
         */
        private final String tag = "點餐";

        public Builder(FragmentManager manager){
            dialog = new OrderDialog();
            this.manager = manager;
        }

        public Builder setOrderInfoListener(OrderInfoListener orderInfoListener){
            dialog.setOrderInfoListener(orderInfoListener);
            return this;
        }

        public Builder setStoreIdStr(String storeIdStr){
            dialog.setStoreIdStr(storeIdStr);
            return this;
        }

        public void show(){
            dialog.showDialog(manager, tag);
        }
    }
}
