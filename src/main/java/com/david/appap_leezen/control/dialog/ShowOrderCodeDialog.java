/*
 * Shows a bottom-anchored payment dialog for an order: the order number and a formatted amount as
 * text, plus the order number drawn as both a QR code and a Code 39 barcode. The Builder sets the
 * two strings and shows the fragment. onCreate restores them after recreation, onCreateView binds
 * the views in intit and fills them in setDialog, and onResume makes the window transparent, full
 * width and as tall as its content.
 */
package com.david.appap_leezen.control.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.code.CreateCode;
import com.david.appap_leezen.utill.view.CustomViewScale;

import java.text.DecimalFormat;

public class ShowOrderCodeDialog extends DialogFragment {
    /**
     * Fills a fresh dialog before show, using the same fragment tag string as the member code
     * dialog's Builder.
     */
    public static class Builder {
        private final ShowOrderCodeDialog dialog;
        private final FragmentManager manager;
        private final String tag;

        public Builder(FragmentManager fragmentManager) {
            this.dialog = new ShowOrderCodeDialog();
            tag = "付款";
            this.manager = fragmentManager;
        }

        public Builder setOrderNumberStr(String orderNumberStr) {
            this.dialog.setOrderNumberStr(orderNumberStr);
            return this;
        }

        public Builder setOrderPriceStr(String orderPriceStr) {
            this.dialog.setOrderPriceStr(orderPriceStr);
            return this;
        }

        public void show() {
            this.dialog.show(this.manager, this.tag);
        }
    }

    private ImageView imBarcode;
    private ImageView imQrCode;
    /**
     * Encoded in both codes and shown in the order-number label, kept in saved state under
     * orderNumberStr.
     */
    public String orderNumberStr;
    /**
     * Must hold a numeric string, because formatString parses it as a double.
     */
    public String orderPriceStr;
    private TextView txtOrderNumber;
    private TextView txtPayPrice;
    private View view;

    public void setOrderNumberStr(String orderNumberStr) {
        this.orderNumberStr = orderNumberStr;
    }

    public void setOrderPriceStr(String orderPriceStr) {
        this.orderPriceStr = orderPriceStr;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.FEATURE_NO_TITLE must be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.view = inflater.inflate(R.layout.custom_dialog_order_pay_code, container);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        intit();
        setDialog();
        return this.view;
    }

    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width, with the height wrapping the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores both strings written by onSaveInstanceState, so setDialog can rebuild the text
        // and codes after recreation.
        if (savedInstanceState != null) {
            this.orderNumberStr = savedInstanceState.getString("orderNumberStr");
            this.orderPriceStr = savedInstanceState.getString("orderPriceStr");
        }
        if (getArguments() != null) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("orderNumberStr", this.orderNumberStr);
        outState.putString("orderPriceStr", this.orderPriceStr);
    }

    private void intit() {
        this.imQrCode = this.view.findViewById(R.id.im_dialog_order_pay_code_qr_code);
        this.imBarcode = this.view.findViewById(R.id.im_dialog_order_pay_code_barcode);
        this.txtOrderNumber = this.view.findViewById(R.id.txt_dialog_order_pay_code_order_number);
        this.txtPayPrice = this.view.findViewById(R.id.txt_dialog_order_pay_code_pay_price);
    }

    private void setDialog() {
        this.txtOrderNumber.setText("訂單編號：" + this.orderNumberStr);
        // Double.parseDouble throws when orderPriceStr is null or not a number, so building the
        // view fails for such input.
        this.txtPayPrice.setText("金額：" + formatString(this.orderPriceStr) + " 元");
        // The QR code is a square using a 0.25 height ratio, and the barcode is 0.08 of the height
        // tall and 0.8 of the width wide, smaller than in the member dialog.
        int qrCodeSize = CustomViewScale.getViewRatioHeight(getActivity(), 0.25d);
        int barcodeHeight = CustomViewScale.getViewRatioHeight(getActivity(), 0.08d);
        int barcodeWidth = CustomViewScale.getViewRatioWidth(getActivity(), 0.8d);
        Bitmap qrCodeBitmap = new CreateCode.Builder().setCodeType(CreateCode.CodeType.QR_CODE).setContent(this.orderNumberStr).setHeight(qrCodeSize).setWidth(qrCodeSize).createBitmap();
        Bitmap barcodeBitmap = new CreateCode.Builder().setCodeType(CreateCode.CodeType.CODE_39).setContent(this.orderNumberStr).setHeight(barcodeHeight).setWidth(barcodeWidth).createBitmap();
        this.imQrCode.setImageBitmap(qrCodeBitmap);
        this.imBarcode.setImageBitmap(barcodeBitmap);
    }

    /**
     * Formats with comma grouping and at most one decimal digit. For example, "1234.56" becomes
     * 1,234.6 and "1000" becomes 1,000.
     */
    private String formatString(String number) {
        return new DecimalFormat(",###.#").format(Double.parseDouble(number));
    }
}
