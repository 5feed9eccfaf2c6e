/*
 * Lets the user pick one or more files through the system content picker and hands the chosen
 * content Uris to a caller-supplied listener, optionally limited to a set of MIME types. On API 23
 * and above, start() first asks Dexter for READ_EXTERNAL_STORAGE, and the permission callbacks on
 * this same object open the picker only when it is granted. Below API 23 the picker opens
 * directly. Configuration (MIME filter, multi-select, listener) must be set before start(),
 * because startSelectFile reads those fields when it builds the intent and when the result
 * arrives.
 */
package com.david.appap_leezen.helper.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.david.appap_leezen.model.file.FileInfo;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own Dexter permission listener and error listener, so the permission outcome comes
 * back into this instance's onPermissionsChecked or onError.
 */
public class SelectFileHelper implements MultiplePermissionsListener, PermissionRequestErrorListener {

    private final AppCompatActivity activity;
    /**
     * A null or empty array means no filtering. Otherwise the same array feeds both the intent's
     * EXTRA_MIME_TYPES and the later per-Uri check in checkFileMimeType.
     */
    private String[] mimeTypesArray;
    private OnSelectFileListener onSelectFileListener;

    /**
     * When true the picker may return several files in ClipData. Otherwise a single Uri arrives in
     * getData().
     */
    private boolean selectMulti = false;

    public SelectFileHelper(AppCompatActivity activity){
        this.activity = activity;
    }

    public void setOnSelectFileListener(OnSelectFileListener listener){
        onSelectFileListener = listener;
    }

    public void setMimeTypesArray(String... mimeTypes){mimeTypesArray = mimeTypes;}

    public void setSelectMulti(boolean multi) {selectMulti = multi;}

    /**
     * Opening the picker is deferred to onPermissionsChecked on newer platforms, so nothing
     * happens here until Dexter reports back.
     */
    public void start(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(this.activity.getApplicationContext())
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(this)
                    .withErrorListener(this)
                    .check();
        }else {
            startSelectFile();
        }
    }

    private void startSelectFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        if (selectMulti) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (mimeTypesArray != null && mimeTypesArray.length > 0) {
            //只開放這些格式
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesArray);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result callback is registered on the activity's registry under a fixed key and the
        // returned launcher is started at once. Results of every kind are logged, but the listener
        // is called only for RESULT_OK.
        activity.getActivityResultRegistry().register("SelectFileHelper", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Handle the returned Uri
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null){
                        Uri uri = null;
                        // A null single Uri means the picker returned its selection through
                        // ClipData, which is what multi-select produces.
                        if (result.getData().getData() == null){
                            ArrayList<Uri> list = new ArrayList<>();
                            for (int i = 0 ; i < result.getData().getClipData().getItemCount() ; i++) {
                                uri = result.getData().getClipData().getItemAt(i).getUri();
                                if (checkFileMimeType(uri)) {
                                    list.add(uri);
                                }
                            }
                            // If every picked file fails the MIME check, the listener receives a
                            // null array rather than an empty one.
                            Uri[] uriArray = null;
                            if (list.size() > 0) {
                                uriArray = new Uri[list.size()];
                                for (int i = 0 ; i < list.size() ; i++) {
                                    uriArray[i] = list.get(i);
                                }
                            }
                            if (onSelectFileListener != null) {
                                onSelectFileListener.selectFileUri(uriArray);
                            }
                        }else {
                            // In the single-file branch the listener gets a one-element varargs
                            // array, whose element is null when the file's type is not allowed.
                            if (onSelectFileListener != null) {
                                Uri pickedUri = result.getData().getData();
                                uri = null;
                                if (checkFileMimeType(pickedUri)) {
                                    uri = pickedUri;
                                }
                                onSelectFileListener.selectFileUri(uri);
                            }
                        }
                    }else {
                        // Reached when the result is OK but carries no Intent.
                        Toast.makeText(activity.getApplicationContext(), "操作錯誤", Toast.LENGTH_SHORT).show();
                    }

                }
                Log.d("Select File", "onActivityResult: " + result);
            }
        }).launch(intent);
    }

    @Override
    public void onError(DexterError dexterError) {
        Toast.makeText(activity.getApplicationContext(), "無允許權限，無法選擇檔案", Toast.LENGTH_SHORT).show();
        // Looper.prepare throws if the thread already has a looper, so it is only called when none
        // exists.
        if (Looper.myLooper() == null) Looper.prepare();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        // READ_EXTERNAL_STORAGE is the only permission requested, so "all granted" means that one
        // was granted.
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            startSelectFile();
        }else {
            Toast.makeText(activity.getApplicationContext(), "無允許權限，無法選擇檔案", Toast.LENGTH_SHORT).show();
            if (Looper.myLooper() == null) Looper.prepare();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // The request proceeds straight to the system dialog without showing any rationale to the
        // user.
        permissionToken.continuePermissionRequest();
    }

    public interface OnSelectFileListener{
        /**
         * Called with either the filtered array from a multi-select or a single possibly-null Uri,
         * so implementations should check for a null array and null elements.
         */
        void selectFileUri(Uri... uri);
    }

    /**
     * Compares the type that FileInfo reports for the Uri with the configured list using exact
     * string equality. With no filter it always allows. For example, a filter of
     * {"application/pdf"} rejects a Uri reported as "image/png", and also rejects one whose type
     * comes back null.
     */
    private boolean checkFileMimeType(Uri uri) {
        boolean allowed = true;
        if (mimeTypesArray != null && mimeTypesArray.length != 0) {
            allowed = false;
            List<String> list = Arrays.asList(mimeTypesArray);
            String type = FileInfo.getMimeType(activity.getApplicationContext(), uri);
            if (type != null && list.contains(type)) {
                allowed = true;
            }
        }
        return allowed;
    }



    /*
    *
    * Builder模式
    *
    * */
    public static class Builder{

        /**
         * Each setter writes straight through to this wrapped helper and returns the builder so
         * the calls can be chained.
         */
        private final SelectFileHelper selectFileHelper;

        public Builder(AppCompatActivity activity){
            selectFileHelper = new SelectFileHelper(activity);
        }
        public Builder setMimeTypesArray(String... mimeTypes){selectFileHelper.setMimeTypesArray(mimeTypes);return this;}
        public Builder setSelectMulti(boolean multi) {selectFileHelper.setSelectMulti(multi); return this;}
        public Builder setOnSelectFileListener(OnSelectFileListener listener){selectFileHelper.setOnSelectFileListener(listener); return this;}


        /**
         * Returns nothing, so the helper built here cannot be reused after start.
         */
        public void start(){
           selectFileHelper.start();
        }

    }


}
