/*
 * Lets the user edit a server address, an auth key and an acc key, and returns the edited values
 * through OnInfoDialogListener when the confirm button passes its check. The starting values come
 * from the setters, usually through Builder, and setDialog writes them into the fields once. A
 * list from CommonClientHelper fills the address field when an entry is tapped. A text line shows
 * the display's real pixel size and DPI. Both the confirm and the cancel button hide the keyboard
 * and close the dialog.
 */
package com.david.appap_leezen.control.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.CommonClientDto;
import com.david.appap_leezen.helper.custom.CommonClientHelper;
import com.david.appap_leezen.model.adapter.recycle.SimpleCommonClientAdapter;
import com.david.appap_leezen.model.custom.fragment.ACDialogFragment;
import com.david.appap_leezen.utill.view.CustomViewScale;

public class ModifyClientInfoDialog extends ACDialogFragment implements View.OnClickListener, SimpleCommonClientAdapter.OnItemClickListener {

    public interface OnInfoDialogListener {
        /**
         * The arguments come in the order address, auth key, acc key. Only the first two are
         * checked for being non-empty.
         */
        void clientInfoModify(String webStr, String authKey, String accKey);
    }

    private OnInfoDialogListener onInfoDialogListener;

    public void setOnInfoDialogListener(OnInfoDialogListener onInfoDialogListener) {
        this.onInfoDialogListener = onInfoDialogListener;
    }

    View view;
    EditText edURL,edAuthKey,edAccKey ,edLinePayUrl;
    TextView cancel, define, txtScreenInfo;
    RecyclerView recyClint;

    String webStr = "", accKeyStr = "", authKeyStr = "";

    public void setWebStr(String webStr){
        this.webStr = webStr;
    }

    public void setAccKeyStr(String accKeyStr){
        this.accKeyStr = accKeyStr;
    }

    public void setAuthKeyStr(String authKeyStr){
        this.authKeyStr = authKeyStr;
    }

    /**
     * These are the button tags that onClick switches on, and init sets them. onClick reads
     * getTag().toString(), so only views tagged here may use this listener.
     */
    private final String TAG_BTN_CONFIRM = "btn_confirm";
    private final String TAG_BTN_CANCEL = "btn_cancel";

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.custom_dialog_modify_url, container);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_background_dialog_info));

        init();
        setDialog();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        CustomViewScale customViewScale = new CustomViewScale(getActivity());
        int reqW = customViewScale.getViewWidth(0.9);
        // The width uses the factor 0.9, and the height is WRAP_CONTENT, so it follows the
        // content.
        int reqH = LinearLayout.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(reqW,reqH);
    }

    private void init(){
        edURL = view.findViewById(R.id.ed_dialog_modify_url);
        edAccKey = view.findViewById(R.id.ed_dialog_modify_url_acc_key);
        edAuthKey = view.findViewById(R.id.ed_dialog_modify_url_auth_key);

        cancel = view.findViewById(R.id.but_dialog_modify_url_cancel);
        define = view.findViewById(R.id.but_dialog_modify_url_confirm);
        txtScreenInfo = view.findViewById(R.id.txt_dialog_modify_screen_info);
        recyClint = view.findViewById(R.id.recy_dialog_modify_ur_common);

        // The RecyclerView needs a layout manager before it can show rows; this one stacks them
        // vertically.
        recyClint.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        cancel.setTag(TAG_BTN_CANCEL);
        define.setTag(TAG_BTN_CONFIRM);

        define.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void setDialog() {
        edURL.setText(webStr);
        edAccKey.setText(accKeyStr);
        edAuthKey.setText(authKeyStr);

        // getRealMetrics reports the full display size, system bars included. If anything in this
        // block throws, the screen info line is hidden instead.
        try{
            txtScreenInfo.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            int mHeightPixels = metrics.heightPixels;
            int mWidthPixels = metrics.widthPixels;
            int mDensity = metrics.densityDpi;

            String screenInfo = "螢幕資訊： \n螢幕寬：" + mWidthPixels + "\n螢幕高：" + mHeightPixels + "\nDPI：" + mDensity;
            txtScreenInfo.setText(screenInfo);
        }catch (Exception e){
            txtScreenInfo.setVisibility(View.GONE);
        }

        CustomViewScale viewScale = new CustomViewScale(getActivity());
        // The height of each row comes from CustomViewScale with the factor 0.1.
        SimpleCommonClientAdapter clientAdapter = new SimpleCommonClientAdapter(CommonClientHelper.getClientList(), viewScale.getViewHeight(0.1));
        clientAdapter.setOnItemClickListener(this);
        recyClint.setAdapter(clientAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getTag().toString()){
            case TAG_BTN_CONFIRM: {

                String msg = "";
                String url = edURL.getText().toString();
                String authKey = edAuthKey.getText().toString();

                // Only the address and the auth key are required; the acc key may be empty.
                boolean isUrlPass = !url.equals("");
                boolean isAuthKeyPass = !authKey.equals("");

                if (!isUrlPass) {
                    msg = msg + "資料連線網址請勿空白\n";
                }

                if (!isAuthKeyPass) {
                    msg = msg + "authKey請勿空白\n";
                }

                // Example: when both fields are empty, one Toast shows two lines of warning and no
                // callback is made. The dialog still closes, because dismiss runs after the
                // switch.
                if (!msg.equals("")) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    if (onInfoDialogListener != null) {
                        onInfoDialogListener.clientInfoModify(url, authKey, edAccKey.getText().toString());
                    }
                }

                break;
            }

            case TAG_BTN_CANCEL: {
                break;
            }
        }

        // This runs for both tags, so cancel also hides the keyboard before the dialog closes.
        closeKeyboard(getActivity(), v);
        dismiss();
    }

    @Override
    public void clientInfoClick(CommonClientDto commonClientDto) {
        // Only the address field changes; any keys already typed are kept.
        edURL.setText(commonClientDto.apiBaseUrl);
    }

    /**
     * Follows the same chaining pattern: each setter forwards to one dialog instance, and show
     * uses the fixed tag set in the constructor.
     */
    public static class Builder {
        private final FragmentManager manager;
        private final ModifyClientInfoDialog infoDialog;
        String tag;
        /**
         *  tag 預設為 "client_info"
         */
        public Builder(FragmentManager manager){
            infoDialog = new ModifyClientInfoDialog();
            this.manager = manager;
            tag = "client_info";
        }

        public Builder setOnInfoDialogListener(OnInfoDialogListener onInfoDialogListener) {
            infoDialog.setOnInfoDialogListener(onInfoDialogListener);
            return this;
        }

        public Builder setWebStr(String str){
            infoDialog.setWebStr(str);
            return this;
        }

        public Builder setAccKeyStr(String str){
            infoDialog.setAccKeyStr(str);
            return this;
        }

        public Builder setAuthKeyStr(String str){
            infoDialog.setAuthKeyStr(str);
            return this;
        }

        public void show(){
            infoDialog.showDialog(manager, tag);
        }
    }
}
