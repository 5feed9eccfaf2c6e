/*
 * Shows a toast whose content is a custom inflated layout instead of the system text toast. The
 * layout is inflated once in the constructor and kept. Duration, gravity and message are stored
 * through setters, then show() creates a new Toast around that view, finds the text view by id and
 * writes the message into it. makeText resolves the layout and ids by resource name at runtime.
 * The Builder takes explicit resource ids and chains the setters instead.
 */
package com.david.appap_leezen.model.toast;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 顯示文字 Toast
 */
public class TextToast {
    private final Activity activity;
    private final View view;
    private final int textViewId;
    private int duration;
    /**
     * 0 means no gravity was set, and show() keeps the Toast's default position.
     */
    private int gravity;
    private String showMsg;
    /**
     * These match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so the value passes straight to
     * Toast.setDuration; an unset duration is 0, which is short.
     */
    public final static int LENGTH_SHORT = 0;
    public final static int LENGTH_LONG = 1;

    /**
     * 使用自己客製化的 layout
     */
    public TextToast(Activity activity, int layoutId, int layoutToastId, int textViewId) {
        this.activity = activity;
        this.view = setView(layoutId, layoutToastId);
        this.textViewId = textViewId;
    }

    /**
     * When layoutToastId is found in the activity's current layout, inflate attaches the new view
     * to it and returns that parent; when it is not found, the null root makes inflate return the
     * inflated layout on its own.
     */
    private View setView(int layoutId, int layoutToastId) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(layoutId,
                activity.findViewById(layoutToastId));
        return layout;
    }

    /**
     * set Duration
     */
    public void setDuration(@Duration int duration) {
        this.duration = duration;
    }

    /**
     * set Gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * set MSG
     */
    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    /**
     * make Text
     */
    public static TextToast makeText(Activity activity, String showMsg, @Duration int duration) {
        // getIdentifier looks resources up by name and returns 0 when no resource of that name and
        // type exists in the app package.
        int layoutId = activity.getResources().getIdentifier("custom_toast_msg", "layout",
                activity.getPackageName());
        int layoutToastId = activity.getResources().getIdentifier("layout_toast", "id",
                activity.getPackageName());
        int textViewId = activity.getResources().getIdentifier("txt_toast_msg", "id",
                activity.getPackageName());
        TextToast textToast = new TextToast(activity, layoutId, layoutToastId, textViewId);
        textToast.setShowMsg(showMsg);
        textToast.setDuration(duration);
        return textToast;
    }

    /**
     * show text Toast
     */
    public void show() {
        // A new Toast is made on each call but the same inflated view is reused, so the message
        // set last is the one displayed.
        Toast textToast = new Toast(activity.getApplicationContext());
        textToast.setView(view);
        textToast.setDuration(duration);
        if (gravity != 0) {
            textToast.setGravity(gravity, 0, 0);
        }
        // textViewId is looked up inside the toast's inflated view, not in the activity layout.
        TextView showText = textToast.getView().findViewById(textViewId);
        //相當於 css text-shadow: none;
        showText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        showText.setText(showMsg);
        textToast.show();
    }

    /**
     * Builder 模式
     */
    public static class Builder {
        TextToast testToast;

        /**
         * Unlike makeText, the Builder takes resource ids directly and sets no message until
         * setShowMsg is called.
         */
        public Builder(Activity activity, int layoutId, int layoutToastId, int textViewId) {
            testToast = new TextToast(activity, layoutId, layoutToastId, textViewId);
        }

        public TextToast.Builder setDuration(@Duration int duration) {
            testToast.setDuration(duration);
            return this;
        }

        public TextToast.Builder setGravity(int Gravity) {
            testToast.setGravity(Gravity);
            return this;
        }

        public TextToast.Builder setShowMsg(String showMsg) {
            testToast.setShowMsg(showMsg);
            return this;
        }

        public void show() {
            testToast.show();
        }
    }

    @IntDef({LENGTH_SHORT, LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }
}
