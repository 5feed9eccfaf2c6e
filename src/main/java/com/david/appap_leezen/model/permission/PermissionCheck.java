/*
 * Requests one runtime permission through the Dexter library, passing the same object as both the
 * multi-permission result listener and the error listener, so results, rationale prompts and
 * request errors all arrive at its three callbacks. The constructor stores the context and
 * permission name; check() then builds and runs the request, and onSameThread() has Dexter call
 * the listeners on the thread that called check().
 */
package com.david.appap_leezen.model.permission;

import android.content.Context;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionCheck implements MultiplePermissionsListener,
        PermissionRequestErrorListener {
    private String permission;
    private Context context;

    public PermissionCheck(Context context, String permission) {
        this.context = context;
        this.permission = permission;
    }

    public void check(){
        Dexter.withContext(context).withPermissions(permission).withListener(this)
                .withErrorListener(this).onSameThread().check();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

    }

    @Override
    public void onError(DexterError dexterError) {

    }
}
