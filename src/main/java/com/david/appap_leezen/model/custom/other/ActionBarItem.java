package com.david.appap_leezen.model.custom.other;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The custom action bar of a screen: the bar view, its back button and its title.
 */
public class ActionBarItem {

    private final View barView;
    private final ImageView butBack;
    private final TextView titleView;

    public ActionBarItem(Activity activity, int barRes, int butBackId, int titleId) {
        this(activity.getWindow().getDecorView(), barRes, butBackId, titleId);
    }

    /**
     * Finds the bar barRes in view, then the back button and the title inside the bar.
     */
    public ActionBarItem(View view, int barRes, int butBackId, int titleId) {
        barView = view.findViewById(barRes);
        butBack = barView.findViewById(butBackId);
        titleView = barView.findViewById(titleId);
    }

    public ImageView getButBack() {
        return butBack;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setBarViewBackground(Drawable drawable) {
        barView.setBackground(drawable);
    }

    public void setBarViewBackgroundColor(int color) {
        barView.setBackgroundColor(color);
    }

    public void setButBackDrawable(Drawable drawable) {
        butBack.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleColor(ColorStateList color) {
        titleView.setTextColor(color);
    }
}
