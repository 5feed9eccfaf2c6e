// Stand-in for com.isseiaoki.simplecropview.callback.LoadCallback (SimpleCropView), which no registry here serves.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {
    void onSuccess();
}
