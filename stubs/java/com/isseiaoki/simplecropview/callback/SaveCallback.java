// Stand-in for com.isseiaoki.simplecropview.callback.SaveCallback (SimpleCropView), which no registry here serves.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback extends Callback {
    void onSuccess(Uri uri);
}
