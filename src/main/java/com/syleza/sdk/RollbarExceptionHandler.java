package com.syleza.sdk;

import android.content.Context;

/**
 * Records an uncaught exception as a qg_exception event and writes the cached batch to
 * preferences so it survives the crash, then hands the exception on to the handler that was
 * installed before.
 */
public class RollbarExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public RollbarExceptionHandler(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (throwable instanceof Exception) {
                QG qg = QG.getInstance(context);
                qg.logException(Utility.buildErrorJson(context, (Exception) throwable));
                qg.onStop();
            }
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
