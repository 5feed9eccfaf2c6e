/*
 * Asks the user to prove they own the device and reports the outcome through a
 * DeviceAuthenticateListener. Callers set the activity, title, text and listener, usually through
 * Builder, and then call start. On Android Q and later with usable biometrics, a BiometricPrompt
 * is shown that also accepts the screen lock. Otherwise the keyguard's confirm-credential screen
 * is launched through the activity's result registry. Success, failure and the absence of a secure
 * lock each map to their own listener method.
 */
package com.david.appap_leezen.model.authenticate;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.david.appap_leezen.model.custom.activity.ACappActivity;

public class DeviceAuthenticate {
    private final int DEVICE_AUTHENTICATE = 0;
    /**
     * Must be set before start, because every path reads system services or the result registry
     * from it.
     */
    private ACappActivity activity;
    private final String TAG = "解鎖";
    private String titleStr = "";
    private String contentStr = "";
    private DeviceAuthenticateListener deviceAuthenticateListener;

    public void setActivity(ACappActivity activity) {
        this.activity = activity;
    }

    public void setDeviceAuthenticateListener(DeviceAuthenticateListener deviceAuthenticateListener) {
        this.deviceAuthenticateListener = deviceAuthenticateListener;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    /**
     * Any canAuthenticate result other than success, such as no enrolled biometrics or no
     * hardware, falls back to the credential screen.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = this.activity.getSystemService(BiometricManager.class);
            int isCan = biometricManager.canAuthenticate();
            switch (isCan) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    this.checkBiometric();
                    break;
                default:
                    // 沒有生物驗證
                    this.showAuthenticationScreen();
                    break;
            }
        } else {
            this.showAuthenticationScreen();
        }
    }

    private void checkBiometric() {
        // setDeviceCredentialAllowed(true) lets the user switch to the screen lock instead of a
        // biometric. setConfirmationRequired(true) asks for an explicit confirm after a passive
        // match such as a face.
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this.activity.getApplicationContext())
                .setTitle(this.titleStr)
                .setDescription(this.contentStr)
                .setDeviceCredentialAllowed(true)
                .setConfirmationRequired(true);
        BiometricPrompt biometricPrompt = builder.build();
        CancellationSignal cancellationSignal = new CancellationSignal();
        // This calls unSetAuthenticate only if the signal is cancelled. Otherwise the signal is
        // just handed to authenticate.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (deviceAuthenticateListener != null) {
                    deviceAuthenticateListener.unSetAuthenticate();
                }
            }
        });
        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors are the final outcomes, such as the user dismissing the prompt or too
                // many attempts. Every one of them reaches authenticateError without the error
                // code.
                super.onAuthenticationError(errorCode, errString);
                if (deviceAuthenticateListener != null) {
                    deviceAuthenticateListener.authenticateError();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (deviceAuthenticateListener != null) {
                    deviceAuthenticateListener.authenticateSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // One unrecognised try is not the end: the prompt stays up for another, and only
                // onAuthenticationError closes it.
                super.onAuthenticationFailed();
            }
        };
        // The main executor delivers the callbacks on the UI thread, so the listener can update
        // views directly.
        biometricPrompt.authenticate(
                cancellationSignal
                , ContextCompat.getMainExecutor(this.activity)
                , authenticationCallback);
    }

    private void showAuthenticationScreen() {
        // Both ways out without a usable credential screen, no secure lock or no intent, report
        // unSetAuthenticate rather than an error.
        KeyguardManager keyguardManager = (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(titleStr, contentStr);
            if (intent != null) {
                // The callback is registered under a fixed key each time and launched right away.
                // RESULT_OK means the credential was confirmed, and any other code, including
                // backing out, counts as an error.
                this.activity.getActivityResultRegistry().register("device_authenticate",
                        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    if (deviceAuthenticateListener != null) {
                                        deviceAuthenticateListener.authenticateSuccess();
                                    }
                                } else {
                                    if (deviceAuthenticateListener != null) {
                                        deviceAuthenticateListener.authenticateError();
                                    }
                                }
                            }
                        }).launch(intent);
            } else {
                if (deviceAuthenticateListener != null) {
                    deviceAuthenticateListener.unSetAuthenticate();
                }
            }
        } else {
            if (deviceAuthenticateListener != null) {
                deviceAuthenticateListener.unSetAuthenticate();
            }
        }
    }

    /**
     * Collects settings on a fresh DeviceAuthenticate and starts it. The instance is never
     * returned, so callers cannot reach it afterwards.
     */
    public static class Builder {
        DeviceAuthenticate deviceAuthenticate;

        public Builder() {
            this.deviceAuthenticate = new DeviceAuthenticate();
        }

        public Builder setTitleStr(String titleStr) {
            this.deviceAuthenticate.setTitleStr(titleStr);
            return this;
        }

        public Builder setContentStr(String contentStr) {
            this.deviceAuthenticate.setContentStr(contentStr);
            return this;
        }

        public Builder setActivity(ACappActivity activity) {
            this.deviceAuthenticate.setActivity(activity);
            return this;
        }

        public Builder setDeviceAuthenticateListener(DeviceAuthenticateListener deviceAuthenticateListener) {
            this.deviceAuthenticate.setDeviceAuthenticateListener(deviceAuthenticateListener);
            return this;
        }

        public void start() {
            this.deviceAuthenticate.start();
        }
    }
}
