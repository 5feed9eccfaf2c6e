/*
 * Vertical compound button built from custom XML attributes: the constructor adds a top spacer, an
 * icon and a label in that order, and their layout weights split the height. The public setters
 * only change the label and may be called any time after construction.
 */
package com.david.appap_leezen.model.custom.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.david.appap_leezen.R;

/**
 * 自訂按鈕 包含圖示
 */

public class ImageButton extends LinearLayout {
    private final Context context;
    /**
     * Kept so each init step can read the styled attributes again.
     */
    private final AttributeSet attrs;
    private ImageView imageView;
    private TextView textView;



    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        this.attrs = attrs;
        // The call order inside intit sets the top-to-bottom order of the children.
        intit();

    }

    /**
     * 初始化
     */
    private void intit() {
        //間距
        intitSpace();
        intitImage();
        intitText();
    }

    /**
     * 圖示初始
     */
    private void intitImage() {
        //取得自定義參數
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
        Drawable icon = typedArray.getDrawable(R.styleable.ImageButton_ibIcon);
        Drawable bg = typedArray.getDrawable(R.styleable.ImageButton_ibBackground);
        // The TypedArray must not be read after recycle, so both drawables are fetched first.
        typedArray.recycle();
//參數load
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            setBackground(bg);
        } else

        {
            setBackgroundDrawable(bg);
        }
        // The same attrs are passed to the child, so standard view attributes on the XML tag are
        // also applied to the ImageView.
        imageView = new ImageView(context, attrs);
        // Height 0 with a weight lets the weight alone decide the image's share of the height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
        imageView.setImageDrawable(icon);//設定圖示
        imageView.setLayoutParams(layoutParams);//設定顯示參數
        addView(imageView);//加入此view
    }

    /**
     * 設定文字
     */
    private void intitText() {
        //取得自定義參數
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
        String txtStr = typedArray.getString(R.styleable.ImageButton_ibText);
        // Unset attributes fall back to black text and the small text appearance.
        int textColorRes = typedArray.getResourceId(R.styleable.ImageButton_ibTextColor,
                android.R.color.black);
        int textApear = typedArray.getResourceId(R.styleable.ImageButton_ibTextAppearance
                , android.R.style.TextAppearance_Small);
        // An unset ibTextSize gives 16 px, which is applied in pixels at construction and so is
        // not scaled for screen density.
        float textSize = typedArray.getDimensionPixelSize(R.styleable.ImageButton_ibTextSize, 16);
        typedArray.recycle();

        textView = new TextView(context, attrs);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f);
        textView.setText(txtStr);//設定顯示文字
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//靠上 水平置中
        textView.setLayoutParams(params);
        // This runs before the colour and size calls, so the configured colour and size
        // override those of the text appearance.
        textView.setTextAppearance(context, textApear);//設定文字系列
        // Applied after setTextAppearance so the configured colour overrides the appearance's
        // colour.
        textView.setTextColor(context.getResources().getColor(textColorRes));//設定顏色
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);//設定文字大小

        addView(textView);

    }

    /**
     * 設定間距
     */
    private void intitSpace() {
        //最上方間隔
        Space space = new Space(context, attrs);

        // No weightSum is set, so the weights 0.05, 0.5 and 0.4 are relative: they total 0.95,
        // giving the spacer about 5.3%, the icon about 52.6% and the label about 42.1% of the
        // height.
        space.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
        addView(space);
    }

    /**
     * 設定按鈕文字
     */
    public void setText(String txt) {
        textView.setText(txt);
    }

    /**
     * 設定按鈕文字尺寸
     */
    public void setTextSize(float size) {
        // This overload takes scaled sp units, unlike the pixel size used at construction.
        textView.setTextSize(size);
    }


    /**
     * 設定按鈕文字尺寸
     */
    public void setTextSize(int type, float size) {
        textView.setTextSize(type, size);
    }

    /**
     * 設定按鈕文字顏色
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * 設定按鈕文字顏色
     */
    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

}
