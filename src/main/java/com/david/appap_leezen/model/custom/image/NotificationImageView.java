/*
 * A RelativeLayout that shows the drawable from the nivSrc attribute with a number badge TextView
 * laid over it. The constructor builds the image before the text, because badge placement refers
 * to the image's id and scaling reads the image's width. The badge is hidden for counts of zero or
 * less and shows "99+" above 99. When scaling is on, the badge becomes a square whose side is
 * scaleRatio times the image's laid-out width.
 */
package com.david.appap_leezen.model.custom.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;

public class NotificationImageView extends RelativeLayout {

    private ImageView imageView;
    private TextView txtNotification;

    private final Context context;
    private final AttributeSet attrs;
    /**
     * This fixed id lets the TOP_RIGHT badge align to the image with ALIGN_RIGHT.
     */
    private final int imageViewID = 0x111;//指定id
    /**
     * These codes are compared with the integer read from the nivNumberPosition attribute.
     */
    public static final int TOP_LEFT = 0x000;//左上
    public static final int TOP_RIGHT = 0x001;//右上
    public static final int CENTER = 0x002;//中間

    /**
     * These codes are compared with the integer read from the nivScale attribute.
     */
    public static final int NONE_SCALE = 0x000;//不使用比例
    public static final int USE_SCALE = 0x001;//使用比例

    public NotificationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        intit();
    }

    private void intit() {
        intImage();
        intText();
    }

    /**
     * Each call obtains a new TypedArray.
     */
    private TypedArray getTypedArray() {
        return context.obtainStyledAttributes(attrs, R.styleable.NotificationImageView);
    }

    private void intImage() {
        //取出圖片資原始檔
        TypedArray array = getTypedArray();
        Drawable srcDrawable = array.getDrawable(R.styleable.NotificationImageView_nivSrc);
        // The array is recycled at once; intText obtains its own, separate TypedArray.
        array.recycle();
        // The child gets the layout's attrs, so it also reads the standard view attributes from
        // the same XML element. The text view below does the same.
        imageView = new ImageView(context, attrs);
        //設置layout
        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        imageLayoutParams.addRule(CENTER_VERTICAL);
        imageLayoutParams.addRule(CENTER_HORIZONTAL);
        //將取出的資源檔設置給imageView
        imageView.setImageDrawable(srcDrawable);
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setId(imageViewID);
        //將imageView加入至view
        addView(imageView);
    }

    private void intText() {
        TypedArray array = getTypedArray();
        // The default is 16 pixels. The size is applied in pixels with COMPLEX_UNIT_PX, so it is
        // not scaled again.
        float textSize = array.getDimensionPixelSize(R.styleable.NotificationImageView_nivTextSize, 16);
        Drawable textBackground = array.getDrawable(R.styleable.NotificationImageView_nivTextBackground);
        int defNum = array.getInt(R.styleable.NotificationImageView_nivNumber, 0);
        int numPos = array.getInt(R.styleable.NotificationImageView_nivNumberPosition, TOP_RIGHT);
        // This reads a resource id, not a color value, so the attribute must reference a color
        // resource. It is resolved through getColor when applied.
        int textColor = array.getResourceId(R.styleable.NotificationImageView_nivTextColor, android.R.color.black);

        int textScale = array.getInt(R.styleable.NotificationImageView_nivScale, USE_SCALE);
        double scaleRatio = array.getFloat(R.styleable.NotificationImageView_nivScaleRatio, 0.6F);
        array.recycle();


        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtNotification = new TextView(context, attrs);
        txtNotification.setLayoutParams(textLayoutParams);
        txtNotification.setTextColor(context.getResources().getColor(textColor));
        txtNotification.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textBackground != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                txtNotification.setBackground(textBackground);
            else
                txtNotification.setBackgroundDrawable(textBackground);

        }
        txtNotification.setGravity(Gravity.CENTER);

        addView(txtNotification);
        // These steps run after addView, and setNotificationPos needs imageView to already exist
        // for its id.
        setNotificationPos(numPos);
        setNotificationNum(defNum);
        setTextUseScale(textScale, scaleRatio);
    }

    public void setTextUseScale(int textScale, final double scaleRatio) {

        if (textScale == USE_SCALE) {
            // post delays the measurement until after layout, when getWidth is no longer 0. For
            // example, width 100 and ratio 0.6 give a 60×60 badge. With NONE_SCALE the badge stays
            // wrap_content.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    int scaleLength = (int) (imageView.getWidth() * scaleRatio);
                    txtNotification.setWidth(scaleLength);
                    txtNotification.setHeight(scaleLength);
                }
            });
        }

    }


    public void setNotificationPos(int postype) {
        // The existing LayoutParams are changed in place, so rules from an earlier call remain.
        // For example, switching from TOP_RIGHT to CENTER keeps the ALIGN_RIGHT rule.
        RelativeLayout.LayoutParams textLayoutParams = (LayoutParams) txtNotification.getLayoutParams();

        switch (postype) {
            case TOP_RIGHT:
                // The 15 margin is in pixels.
                textLayoutParams.topMargin = 15;
                textLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
                break;
            case CENTER:
                textLayoutParams.addRule(CENTER_HORIZONTAL);
                textLayoutParams.addRule(CENTER_VERTICAL);
                break;
            case TOP_LEFT:
            default:
                textLayoutParams.topMargin = 15;
                textLayoutParams.addRule(ALIGN_PARENT_LEFT);
                break;
        }
        txtNotification.setLayoutParams(textLayoutParams);
    }

    public void setNotificationNum(int numb) {
        String text;
        // A count of 0 or below hides the badge, but the text is still set below.
        if (numb == 0 || numb < 0) {
            txtNotification.setVisibility(GONE);
        } else {
            txtNotification.setVisibility(VISIBLE);
        }

        // For example, 150 shows "99+", 7 shows "7", and -3 sets "-3" on the hidden view.
        if (numb > 99) {
            text = "99+";
        } else {
            text = numb + "";
        }
        txtNotification.setText(text);
    }
}
