/*
 * Turns a fraction of the screen into a pixel size. Height is read from the real display metrics,
 * and the fraction is trimmed on exact 9:16 and 1:2 screens. Width uses the plain metrics with no
 * trim. The static helpers build a new instance for each call, and any exception yields 0.
 */
package com.david.appap_leezen.utill.view;

import android.app.Activity;
import android.util.DisplayMetrics;

public class CustomViewScale {
    private final Activity activity;

    public static int getViewRatioHeight(Activity activity, double ratio){
        return new CustomViewScale(activity).getViewHeight(ratio);
    }
    public static int getViewRatioWidth(Activity activity, double ratio){
        return new CustomViewScale(activity).getViewWidth(ratio);
    }


    public CustomViewScale(Activity activity) {
        this.activity = activity;
    }

    public int getViewHeight(double p) {
        int deviceH = 0;
        double percent = p;

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            // For example, 1080x1920 reduces to 9:16, so a p of 0.5 becomes 0.495, and 1920 ×
            // 0.495 = 950.4 is truncated to 950. On 1080x2160 the screen is 1:2, so p is scaled by
            // 0.85. Every other type leaves p unchanged.
            ViewType viewTypeThis = checkViewType(metrics.widthPixels, heightPixels);
            switch (viewTypeThis){
                case TYPE_16_9:
                    percent = p * 0.99;
                    break;
                case TYPE_2_1:
                    percent = p * 0.85;
                    break;
            }
            deviceH = (int) (heightPixels * percent);
        } catch (Exception e) {
        }
        return deviceH;
    }

    public int getViewWidth(double p) {
        int deviceW = 0;
        double percent = p;

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            deviceW = metrics.widthPixels;
            // The compound assignment casts back to int and truncates, so 1080 × 0.3 gives 324.
            deviceW *= percent;
        } catch (Exception e) {
        }
        return deviceW;
    }

    /**
     * The width part comes first, so a portrait 1080x1920 reduces by its gcd of 120 to 9 and 16. A
     * ratio that matches no case becomes TYPE_21_9.
     */
    private ViewType checkViewType(int w, int h){
        ViewType viewType = null;

        int nod = gcd(w,h);

        int height = h / nod;
        int width = w / nod;

        if(width == 3){
            if(height == 4){
                viewType = ViewType.TYPE_4_3;
            }else if(height == 5){
                viewType = ViewType.TYPE_BASE;
            }
        }

        if(width == 5){
            if(height == 8){
                viewType = ViewType.TYPE_BASE;
            }
        }

        if(width == 9){
            if(height == 16){
                viewType = ViewType.TYPE_16_9;
            }else if(height == 21){
                viewType = ViewType.TYPE_21_9;
            }
        }

        if(width == 1){
            if(height == 2){
                viewType = ViewType.TYPE_2_1;
            }
        }

        if(viewType == null){
            viewType = ViewType.TYPE_21_9;
        }

        return viewType;
    }

    /**
     * This is Euclid's remainder loop. For gcd(1080, 1920) the remainders are 1080, 840, 240, 120
     * and then 0, so it returns 120. A q of 0 throws ArithmeticException, which getViewHeight's
     * catch turns into 0.
     */
    public int gcd(int p, int q) {
        while (true) {
            int r = p % q;
            if (r == 0) return q;
            p = q;
            q = r;
        }
    }


    enum ViewType{
        TYPE_BASE,
        TYPE_4_3,
        TYPE_16_9,
        TYPE_2_1,
        TYPE_21_9
    }

}
