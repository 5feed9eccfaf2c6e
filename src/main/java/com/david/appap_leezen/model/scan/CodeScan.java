/*
 * Wraps the ZXing IntentIntegrator to open a barcode or QR capture screen and return the decoded
 * text to a listener. Settings are stored first through the setters or the nested Builder; init()
 * then reads them to build the scan intent, and startScan() registers a result callback and
 * launches that intent. Settings must be in place before init() runs, because init() reads them
 * once and launches at once. The result comes back asynchronously as a success flag plus the
 * scanned contents.
 */
package com.david.appap_leezen.model.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * 條碼/Qr-code Scan
 */
public class CodeScan {
    private final AppCompatActivity activity;
    /**
     * An empty or null title leaves the library's default prompt in place.
     */
    private String scanShowTitle = "";
    private boolean useCustomClass = false;
    /**
     * Only read when useCustomClass is true; it must then be set to a capture activity class for
     * the intent to resolve.
     */
    private Class customScanClass;
    private OnScanResultListener onScanResultListener;

    public CodeScan(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setScanShowTitle(String scanShowTitle) {
        this.scanShowTitle = scanShowTitle;
    }

    public void setUseCustomClass(boolean useCustomClass) {
        this.useCustomClass = useCustomClass;
    }

    public void setCustomScanClass(Class customScanClass) {
        this.customScanClass = customScanClass;
    }

    public void setScanResultListener(OnScanResultListener onScanResultListener){
        this.onScanResultListener = onScanResultListener;
    }

    public void init(){
        IntentIntegrator integrator = new IntentIntegrator(this.activity);
        if (useCustomClass){
            integrator.setCaptureActivity(customScanClass);
        } else {
            // Only the class of this instance is passed to the integrator; the capture screen
            // itself is started later by the intent as a new activity.
            ScanActivity scanActivity = new ScanActivity();
            scanActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            integrator.setCaptureActivity(scanActivity.getClass());
        }
        // Both null and "" skip setPrompt, so the scanner keeps its built-in prompt text.
        if (scanShowTitle != null && !scanShowTitle.equals("")){
            integrator.setPrompt(scanShowTitle);
        }
        startScan(integrator.createScanIntent());
    }

    /**
     * Each call registers the result launcher under the same key, replacing the previous one.
     */
    private void startScan(Intent intent){
        ActivityResultLauncher<Intent> activityResultLauncher = activity.getActivityResultRegistry().register("code_scan", new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Success means only that the capture activity returned RESULT_OK; a back
                        // press or cancel gives false.
                        boolean success = result.getResultCode() == Activity.RESULT_OK;
                        // Contents are parsed whatever the result code is, so a listener should
                        // read success before trusting contents.
                        IntentResult intentResult = IntentIntegrator.parseActivityResult(result.getResultCode(), result.getData());
                        // With no listener set, the scan still runs but its result is dropped.
                        if (onScanResultListener != null) {
                            onScanResultListener.scanResult(success, intentResult.getContents());
                        }
                    }
                });
        activityResultLauncher.launch(intent);
    }

    /**
     * Each Builder owns one CodeScan; every setter forwards to it and returns the builder for
     * chaining, and scan() calls init(), which starts the scan immediately.
     */
    public static class Builder {
        private final CodeScan codeScan;

        public Builder(AppCompatActivity activity){
            codeScan = new CodeScan(activity);
        }

        public Builder setScanShowTitle(String scanShowTitle) {
            codeScan.setScanShowTitle(scanShowTitle);
            return this;
        }

        public Builder setUseCustomClass(boolean useCustomClass) {
            codeScan.setUseCustomClass(useCustomClass);
            return this;
        }

        public Builder setCustomScanClass(Class customScanClass) {
            codeScan.setCustomScanClass(customScanClass);
            return this;
        }

        public Builder setScanResultListener(OnScanResultListener onScanResultListener){
            codeScan.setScanResultListener(onScanResultListener);
            return this;
        }

        public void scan(){
            codeScan.init();
        }
    }
}
