/*
 * Shows a modal message dialog with a title, a message, a confirm button and an optional cancel
 * button, and reports which button was pressed to an OnInfoDialogListener before it closes.
 * Callers set the texts, the type and the listener, usually through Builder, before the dialog is
 * shown. onCreateView copies those fields into the inflated views only once, so setters called
 * after that have no visible effect. The "info" type hides the cancel button, while "alert" or any
 * other value keeps both buttons.
 */
package com.david.appap_leezen.control.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.fragment.ACDialogFragment;
import com.david.appap_leezen.utill.view.CustomViewScale;

// 自定訊息 Dialog
public class InfoDialog extends ACDialogFragment implements View.OnClickListener {

    /**
     * Values for setType. The default type "" matches neither value, so both buttons stay visible.
     */
    public static final String DIALOG_INTO_TYPE_INFO = "info";
    public static final String DIALOG_INTO_TYPE_ALERT = "alert";

    /**
     * 'type' is DialogInterface.BUTTON_POSITIVE (-1) for the confirm button and 0 for the cancel
     * button.
     */
    public interface OnInfoDialogListener {
        void onDialogClick(int type);
    }

    private OnInfoDialogListener onInfoDialogListener;

    public void setOnInfoDialogListener(OnInfoDialogListener onInfoDialogListener) {
        this.onInfoDialogListener = onInfoDialogListener;
    }

    View view;
    TextView info, title, cancel, define;

    String titleStr, infoStr;
    String dialogType = "";
    /**
     * Empty strings mean "use the default labels": setDialog falls back to 確定 for the confirm
     * button and 取消 for cancel.
     */
    String defineString = "", cancelStr = "";

    public void setTitle(String title){
        this.titleStr = title;
    }

    public void setType(String type){
        this.dialogType = type;
    }

    public void setMessage(String info){
        this.infoStr = info;
    }

    public void setDefineString(String def){
        this.defineString = def;
    }

    public void setCancelStr(String cancelStr){
        this.cancelStr = cancelStr;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, so it runs
        // first.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.custom_dialog_info, container);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_background_dialog_info));

        // intit must run before setDialog, because setDialog writes into the views that intit
        // looks up.
        intit();
        setDialog();

        define.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window size comes from CustomViewScale with the factors 0.8 and 0.3, and it is
        // applied again on every resume.
        CustomViewScale customViewScale = new CustomViewScale(getActivity());
        int reqW = customViewScale.getViewWidth(0.8);
        int reqH = customViewScale.getViewHeight(0.3);
        getDialog().getWindow().setLayout(reqW,reqH);
    }

    private void intit() {
        info = view.findViewById(R.id.text_dialog_info_info);
        title = view.findViewById(R.id.text_dialog_info_title);
        cancel = view.findViewById(R.id.but_dialog_info_cancel);
        define = view.findViewById(R.id.but_dialog_info_define);
    }

    private void setDialog() {
        title.setText(titleStr);
        info.setText(infoStr);
        // A back press or a touch outside does not close the dialog; only the two buttons do, each
        // through onClick.
        setCancelable(false);

        // An empty cancel label is replaced in the field itself, so the default also holds if the
        // view is created again.
        if(cancelStr.equals("")) {
            cancelStr = "取消";
        }

        if (!defineString.equals("")) {
            define.setText(defineString);
        }else {
            define.setText("確定");
        }

        cancel.setText(cancelStr);

        switch (dialogType){
            case DIALOG_INTO_TYPE_INFO:
                cancel.setVisibility(View.GONE);
                break;

            case DIALOG_INTO_TYPE_ALERT:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The listener is optional. Whichever button is hit, dismiss runs afterward.
        switch (v.getId()){
            case R.id.but_dialog_info_define:
                if(onInfoDialogListener != null) {
                    onInfoDialogListener.onDialogClick(DialogInterface.BUTTON_POSITIVE);
                }
                break;

            case R.id.but_dialog_info_cancel:
                if(onInfoDialogListener != null) {
                    onInfoDialogListener.onDialogClick(0);
                }
                break;
        }

        dismiss();
    }

    /**
     * Wraps one InfoDialog. Each setter forwards to it and returns the Builder for chaining, and
     * show hands the dialog to showDialog with the chosen tag.
     */
    public static class Builder {
        private final FragmentManager manager;
        private final InfoDialog infoDialog;
        String tag;

        /**
         *  tag 預設為 "info"
         */
        public Builder(FragmentManager manager){
            infoDialog = new InfoDialog();
            this.manager = manager;
            tag = DIALOG_INTO_TYPE_INFO;
        }

        /**
         * The tag only names the fragment in the FragmentManager; it does not set the dialog type.
         */
        public Builder(FragmentManager manager,String tag){
            infoDialog = new InfoDialog();
            this.manager = manager;
            this.tag = tag;
        }

        public Builder setOnInfoDialogListener(OnInfoDialogListener onInfoDialogListener) {
            infoDialog.setOnInfoDialogListener(onInfoDialogListener);
            return this;
        }

        public Builder setTitle(String title){
            infoDialog.setTitle(title);
            return this;
        }

        public Builder setType(String type){
            infoDialog.setType(type);
            return this;
        }

        public Builder setMessage(String message){
            infoDialog.setMessage(message);
            return this;
        }

        public Builder setDefine(String define){
            infoDialog.setDefineString(define);
            return this;
        }

        public Builder setCancel(String cancel){
            infoDialog.setCancelStr(cancel);
            return  this;
        }

        public void show(){
            infoDialog.showDialog(manager,tag);
        }
    }

}
