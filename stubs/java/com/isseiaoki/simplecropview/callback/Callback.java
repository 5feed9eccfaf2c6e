// Stand-in for com.isseiaoki.simplecropview.callback.Callback (SimpleCropView), which no registry here serves.
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    void onError(Throwable e);
}
