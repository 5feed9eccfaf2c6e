/*
 * Runs a verification step and, on success, opens a target page and tells a listener. When the
 * stored mwd_status option is on, device authentication is tried first, and if it fails or is not
 * set up the MwdPayPassword screen is used instead. When the option is off, that screen is used
 * directly. Settings are applied through the Builder or the setters before start. activity must be
 * set, because start and both paths dereference it.
 */
package com.david.appap_leezen.helper.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.david.appap_leezen.control.home.pay.MwdPayPassword;
import com.david.appap_leezen.model.authenticate.DeviceAuthenticate;
import com.david.appap_leezen.model.authenticate.DeviceAuthenticateListener;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class MwdPwCheckHelper {

    /**
     * Each Builder wraps the single helper created with it, and its start runs that same instance.
     */
    public static class Builder {
        MwdPwCheckHelper mwdPwCheckHelper = new MwdPwCheckHelper();

        public Builder setTitleStr(String titleStr) {
            mwdPwCheckHelper.setTitleStr(titleStr);
            return this;
        }

        public Builder setContentStr(String contentStr) {
            mwdPwCheckHelper.setContentStr(contentStr);
            return this;
        }

        public Builder setActivity(ACappActivity activity) {
            mwdPwCheckHelper.setActivity(activity);
            return this;
        }

        public Builder setClassPage(Class classPage) {
            mwdPwCheckHelper.setClassPage(classPage);
            return this;
        }

        public Builder setBundleData(Bundle bundleData) {
            mwdPwCheckHelper.setBundleData(bundleData);
            return this;
        }

        public Builder setOnMwdPasswordCheckListener(MwdPwCheckHelper.OnMwdPasswordCheckListener onMwdPasswordCheckListener) {
            mwdPwCheckHelper.setOnMwdPasswordCheckListener(onMwdPasswordCheckListener);
            return this;
        }

        public void start() {
            mwdPwCheckHelper.start();
        }
    }

    /**
     * Title and content default to empty and are only passed on to DeviceAuthenticate.
     */
    private String titleStr = "";
    private String contentStr = "";
    private ACappActivity activity;
    private Class classPage;
    private Bundle bundleData;
    private OnMwdPasswordCheckListener onMwdPasswordCheckListener;

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setActivity(ACappActivity activity) {
        this.activity = activity;
    }

    public void setClassPage(Class classPage) {
        this.classPage = classPage;
    }

    public void setBundleData(Bundle bundleData) {
        this.bundleData = bundleData;
    }

    public void setOnMwdPasswordCheckListener(OnMwdPasswordCheckListener onMwdPasswordCheckListener) {
        this.onMwdPasswordCheckListener = onMwdPasswordCheckListener;
    }

    /**
     * mwdPwSuc is called right after the target page is started. medPwError comes only from the
     * password screen path, when that screen returns without RESULT_OK.
     */
    public interface OnMwdPasswordCheckListener {
        void mwdPwSuc();
        void medPwError();
    }

    public void start() {

        // Reads mwd_option.json; if mwd_status is missing, this also writes "0" and takes the
        // password path.
        if (MwdOptionHelper.getMwdSettingStatus(activity.getApplicationContext())) {
            new DeviceAuthenticate.Builder()
                    .setTitleStr(titleStr)
                    .setContentStr(contentStr)
                    .setActivity(activity)
                    .setDeviceAuthenticateListener(new DeviceAuthenticateListener() {
                        @Override
                        public void unSetAuthenticate() {
                            // No device authentication is set up, so the password screen is used
                            // instead.
                            startPayPwCheck();
                        }

                        @Override
                        public void authenticateSuccess() {
                            intentPage();
                            if (onMwdPasswordCheckListener != null) {
                                onMwdPasswordCheckListener.mwdPwSuc();
                            }
                        }

                        @Override
                        public void authenticateError() {
                            // A failed device authentication also falls back to the password
                            // screen rather than reporting an error.
                            startPayPwCheck();
                        }
                    })
                    .start();
        } else {
            startPayPwCheck();
        }
    }

    /**
     * Opens MwdPayPassword in check mode through the view_type extra and waits for its result.
     * Registration goes straight through the activity's ActivityResultRegistry under a fixed key,
     * which, unlike registerForActivityResult, need not happen before the activity starts.
     */
    private void startPayPwCheck() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("view_type", "mwd_pay_password_view_check");

        intent.setClass(activity, MwdPayPassword.class);
        intent.putExtras(bundle);

        activity.getActivityResultRegistry().register("mwd_pay_password_check", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // RESULT_OK is success; any other code, such as RESULT_CANCELED when the user
                // backs out, counts as an error.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    intentPage();
                    if (onMwdPasswordCheckListener != null) {
                        onMwdPasswordCheckListener.mwdPwSuc();
                    }
                } else {
                    if (onMwdPasswordCheckListener != null) {
                        onMwdPasswordCheckListener.medPwError();
                    }
                }
            }
        }).launch(intent);
    }

    /**
     * Without classPage nothing is opened, yet the caller still reports success. Extras are added
     * only when the bundle has at least one key.
     */
    private void intentPage() {
        Intent intent = new Intent();
        if (classPage != null) {
            intent.setClass(activity, classPage);

            if (bundleData != null && bundleData.keySet().size() > 0) {
                intent.putExtras(bundleData);
            }

            activity.startActivity(intent);
        }
    }
}
