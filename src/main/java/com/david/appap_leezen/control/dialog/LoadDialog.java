/*
 * Shows a small progress dialog that cannot be cancelled, with one line of message text.
 * progressShow is the entry point: it sets the message, shows the dialog under the tag
 * "load_dialog" and returns the instance. The caller keeps that instance and must dismiss it,
 * because setDialog turns off closing by back press or outside touch.
 */
package com.david.appap_leezen.control.dialog;

import android.annotation.SuppressLint;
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

public class LoadDialog extends ACDialogFragment {
    private View view;
    private TextView txtContent;

    private String titleStr = "", contentStr = "";

    /**
     * The message must be set before showDialog, because setDialog reads contentStr only once,
     * when the view is created.
     */
    public static LoadDialog progressShow(FragmentManager manager, String message){
        final LoadDialog progressDialog = new LoadDialog();
        progressDialog.setMessage(message);
        progressDialog.showDialog(manager, "load_dialog");

        return progressDialog;
    }

    public void setTitle(String title){
        this.titleStr = title;
    }

    public void setMessage(String message){
        this.contentStr = message;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.custom_dialog_load, container);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.custom_background_btn_square_full_white_gray));

        init();
        setDialog();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        CustomViewScale customViewScale = new CustomViewScale(getActivity());
        // The window size comes from CustomViewScale with the factors 0.45 and 0.17, and it is
        // applied again on each resume.
        int reqW = customViewScale.getViewWidth(0.45);
        int reqH = customViewScale.getViewHeight(0.17);
        getDialog().getWindow().setLayout(reqW,reqH);
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        txtContent = view.findViewById(R.id.txt_load_dialog_content);
    }

    private void setDialog() {
        txtContent.setText(contentStr);
        setCancelable(false);
    }

}
