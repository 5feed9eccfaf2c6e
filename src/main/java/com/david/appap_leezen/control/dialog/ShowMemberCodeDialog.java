/*
 * Shows a bottom-anchored member payment dialog with a QR code of the member code and a Code 39
 * barcode of the member ID, with one of the two visible at a time. The Builder fills the fields
 * and calls show. onCreate restores the two strings after recreation, and onCreateView binds the
 * views in init, draws both codes in setDialog and starts a 180-step countdown in reSendCode.
 * Tapping either code or the switch row flips between them with an animation. The refresh row or
 * the end of the countdown closes the dialog and calls OnRefreshMemberListener, and onDismiss
 * stops the countdown.
 */
package com.david.appap_leezen.control.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.code.CreateCode;
import com.david.appap_leezen.utill.timer.CustomerTimer;
import com.david.appap_leezen.utill.view.CustomViewScale;

public class ShowMemberCodeDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Fills a fresh dialog instance before it is shown. Each setter returns the Builder for
     * chaining, and show adds the fragment under the tag chosen in the constructor.
     */
    public static class Builder {
        private final ShowMemberCodeDialog dialog;
        private final FragmentManager manager;
        private final String tag;

        public Builder(FragmentManager fragmentManager) {
            this.dialog = new ShowMemberCodeDialog();
            tag = "付款";
            this.manager = fragmentManager;
        }

        public Builder setMemberCodeStr(String memberCodeStr) {
            this.dialog.setMemberCodeStr(memberCodeStr);
            return this;
        }

        public Builder setMemberIdStr(String memberIdStr) {
            this.dialog.setMemberIdStr(memberIdStr);
            return this;
        }

        public Builder setOnRefreshListener(OnRefreshMemberListener onRefreshMemberListener) {
            this.dialog.setOnRefreshListener(onRefreshMemberListener);
            return this;
        }

        public void show() {
            this.dialog.show(this.manager, this.tag);
        }
    }

    /**
     * Called right after the dialog is dismissed, either from the refresh row or when the
     * countdown reaches its end, so the caller can fetch and show a new code.
     */
    public interface OnRefreshMemberListener {
        void onRefreshMemberCard();
    }

    private ImageView imBarcode;
    private ImageView imQrCode;
    private LinearLayout mainView;
    /**
     * Content of the QR code, kept in saved state under member_code_str so it survives recreation.
     */
    public String memberCodeStr;
    /**
     * Shown in the member-number label and encoded as the Code 39 barcode, kept in saved state
     * under member_id_str.
     */
    public String memberIdStr;
    /**
     * Not written to saved state, so it is null in an instance the system recreated.
     */
    public OnRefreshMemberListener onRefreshListener;
    private final String TAG_BTN_CHANGE_VIEW = "tab_btn_change_view";

    private final String TAG_RE_LOAD_CODE = "re_load_code";
    private LinearLayout btnReloadCode;
    /**
     * Kept so onDismiss can stop the countdown. It stays null until reSendCode runs in
     * onCreateView.
     */
    private CustomerTimer.Builder timerBuilder;
    private TextView txtCodeTime;
    private TextView txtMemberNumber;
    private TextView txtNowCodeType;
    private View view;

    public void setMemberCodeStr(String memberCodeStr) {
        this.memberCodeStr = memberCodeStr;
    }

    public void setMemberIdStr(String memberIdStr) {
        this.memberIdStr = memberIdStr;
    }

    public void setOnRefreshListener(OnRefreshMemberListener onRefreshMemberListener) {
        this.onRefreshListener = onRefreshMemberListener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the window gets content, so this comes before
        // the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.view = inflater.inflate(R.layout.custom_dialog_member_code, container);
        // Gravity.BOTTOM anchors the dialog to the bottom of the screen.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // init must run first, because setDialog and reSendCode write to the views it looks up.
        init();
        setDialog();
        reSendCode();
        return this.view;
    }

    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is MATCH_PARENT, and the height comes from CustomViewScale at ratio 0.6. This
        // is set in onResume, which runs after the dialog window has been shown.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, CustomViewScale.getViewRatioHeight(getActivity(), 0.6d));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the strings written by onSaveInstanceState, so setDialog can redraw both codes
        // when the system recreates the fragment.
        if (savedInstanceState != null) {
            this.memberCodeStr = savedInstanceState.getString("member_code_str");
            this.memberIdStr = savedInstanceState.getString("member_id_str");
        }
        if (getArguments() != null) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("member_code_str", this.memberCodeStr);
        outState.putString("member_id_str", this.memberIdStr);
    }

    public void onClick(View v) {
        v.getTag().toString();
        // Clicks are told apart by view ID. Both code images and the switch row lead to the same
        // flip.
        switch (v.getId()) {
            case R.id.im_dialog_member_code_barcode:
            case R.id.im_dialog_member_code_qr_code:
            case R.id.view_dialog_member_code_change_code:
                changeView();
                return;
            case R.id.view_mwd_pay_show_code_refresh:
                // onRefreshListener is set through the Builder and is absent after the system
                // recreates the dialog.
                dismiss();
                if (this.onRefreshListener != null) {
                    this.onRefreshListener.onRefreshMemberCard();
                }
                return;
            default:
                return;
        }
    }

    private void changeView() {
        // The barcode's visibility picks the direction: if it is showing, the flip goes to the QR
        // code, and otherwise it goes to the barcode.
        if (this.imBarcode.getVisibility() == View.VISIBLE) {
            Animator loadAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_left_in);
            loadAnimator.setDuration(1000);
            // The animator runs on the container, and the images swap in onAnimationStart, so the
            // code changes as soon as the flip begins rather than when it ends.
            loadAnimator.setTarget(this.mainView);
            loadAnimator.setStartDelay(0);
            loadAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                public void onAnimationStart(Animator animator) {
                    ShowMemberCodeDialog.this.imBarcode.setVisibility(View.GONE);
                    ShowMemberCodeDialog.this.imQrCode.setVisibility(View.VISIBLE);
                }
            });
            loadAnimator.start();
            // The label names the other code, the one the next tap will switch to.
            this.txtNowCodeType.setText("顯示一維條碼");
            return;
        }
        Animator loadAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_left_in);
        loadAnimator.setDuration(1000);
        loadAnimator.setTarget(this.mainView);
        loadAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            public void onAnimationStart(Animator animator) {
                ShowMemberCodeDialog.this.imQrCode.setVisibility(View.GONE);
                ShowMemberCodeDialog.this.imBarcode.setVisibility(View.VISIBLE);
            }
        });
        loadAnimator.start();
        this.txtNowCodeType.setText("顯示QR code");
    }

    private void init() {
        this.imQrCode = this.view.findViewById(R.id.im_dialog_member_code_qr_code);
        this.imBarcode = this.view.findViewById(R.id.im_dialog_member_code_barcode);
        this.txtMemberNumber = this.view.findViewById(R.id.txt_dialog_member_code_number);
        this.txtNowCodeType = this.view.findViewById(R.id.txt_dialog_member_code_change_code_name);
        this.txtCodeTime = this.view.findViewById(R.id.txt_mwd_pay_show_code_limit_time);
        LinearLayout viewChangeCode = this.view.findViewById(R.id.view_dialog_member_code_change_code);
        this.btnReloadCode = this.view.findViewById(R.id.view_mwd_pay_show_code_refresh);
        this.mainView = this.view.findViewById(R.id.view_dialog_member_code);
        this.imBarcode.setTag(TAG_BTN_CHANGE_VIEW);
        this.imQrCode.setTag(TAG_BTN_CHANGE_VIEW);
        viewChangeCode.setTag(TAG_BTN_CHANGE_VIEW);
        this.btnReloadCode.setTag(TAG_RE_LOAD_CODE);
        // All four clickable views share this fragment as their listener, and onClick sorts them
        // out.
        viewChangeCode.setOnClickListener(this);
        this.btnReloadCode.setOnClickListener(this);
        this.imBarcode.setOnClickListener(this);
        this.imQrCode.setOnClickListener(this);
    }

    private void setDialog() {
        this.txtMemberNumber.setText("會員編號：" + this.memberIdStr);
        // Sizes come from CustomViewScale: a square QR code using a height ratio of 0.25, and a
        // barcode 0.1 of the height tall and 0.9 of the width wide.
        int qrCodeSize = CustomViewScale.getViewRatioHeight(getActivity(), 0.25d);
        int barcodeHeight = CustomViewScale.getViewRatioHeight(getActivity(), 0.1d);
        int barcodeWidth = CustomViewScale.getViewRatioWidth(getActivity(), 0.9d);
        Bitmap qrCodeBitmap = new CreateCode.Builder().setCodeType(CreateCode.CodeType.QR_CODE).setContent(this.memberCodeStr).setHeight(qrCodeSize).setWidth(qrCodeSize).createBitmap();
        // The barcode encodes the member ID, not the member code, so the two images carry
        // different content.
        Bitmap barcodeBitmap = new CreateCode.Builder().setCodeType(CreateCode.CodeType.CODE_39).setContent(this.memberIdStr).setHeight(barcodeHeight).setWidth(barcodeWidth).createBitmap();
        this.imQrCode.setImageBitmap(qrCodeBitmap);
        this.imBarcode.setImageBitmap(barcodeBitmap);
    }

    // Counts down 180 seconds, then closes the dialog and asks for a new member code.
    private void reSendCode() {
        // The label is filled before the timer starts, so the full time shows before the first
        // tick arrives.
        this.txtCodeTime.setText(createSecText(180));
        // Counts from 180 down to 0 with interval 1000, and each tick rewrites the remaining-time
        // label through createSecText.
        this.timerBuilder = new CustomerTimer.Builder().setStartNum(180).setEndNum(0).setIntervalNum(1000).setOnTimerListener(new CustomerTimer.OnTimerListener() {
            public void timing(int secondsLeft) {
                ShowMemberCodeDialog.this.txtCodeTime.setText(ShowMemberCodeDialog.this.createSecText(secondsLeft));
            }

            public void timeUp() {
                // Resets the label to "3分0秒", then closes and asks for a new code.
                // onRefreshListener may be absent here as well.
                ShowMemberCodeDialog.this.txtCodeTime.setText(ShowMemberCodeDialog.this.createSecText(180));
                ShowMemberCodeDialog.this.dismiss();
                if (ShowMemberCodeDialog.this.onRefreshListener != null) {
                    ShowMemberCodeDialog.this.onRefreshListener.onRefreshMemberCard();
                }
            }
        });
        this.timerBuilder.start();
    }

    /**
     * Splits the seconds into whole minutes and leftover seconds, and shows only seconds when
     * there is no whole minute. For example, 125 gives 2分5秒, 180 gives 3分0秒, 45 gives 45秒 and 0
     * gives 0秒.
     */
    private String createSecText(int seconds) {
        int minutes = seconds / 60;
        int restSeconds = seconds % 60;
        if (minutes <= 0) {
            return restSeconds + "秒";
        }
        return minutes + "分" + restSeconds + "秒";
    }

    /**
     * Stops the countdown before the base dismissal runs. timerBuilder is null when onCreateView
     * never ran, which the check covers.
     */
    public void onDismiss(DialogInterface dialog) {
        if (this.timerBuilder != null) {
            this.timerBuilder.stop();
        }
        super.onDismiss(dialog);
    }
}
