/*
 * Picasso transformation that redraws a bitmap with rounded corners on all four sides, on the top
 * only or on the bottom only. transform fills a rounded path with a shader over the source, so
 * pixels outside the path stay transparent in a new bitmap of the same size and config. It then
 * recycles the source, as Picasso requires when a new bitmap is returned. key encodes the corner
 * value and type so that Picasso caches each variant separately.
 */
package com.david.appap_leezen.utill.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * <br>====================================================================================
 * <br> Title: RoundTransform
 * <br>====================================================================================
 */
public class RoundTransform implements Transformation {

    /**
     * Selects which corners receive roundValue; the other corners stay square.
     */
    public enum RoundType {
        ALL, TOP, BOTTOM
    }

    /**
     * Corner size handed to the path builder, which uses half of it along each edge.
     */
    private final float roundValue;
    private final RoundType roundType;

    /**
     * roundValue is a Float unboxed on assignment, so null throws NullPointerException.
     */
    public RoundTransform(Float roundValue, RoundType roundType) {this.roundValue = roundValue; this.roundType = roundType;}

    @Override public Bitmap transform(Bitmap source) {
        final int finalHeight = source.getHeight();
        final int finalWidth = source.getWidth();
        final Bitmap output = Bitmap.createBitmap(finalWidth, finalHeight, source.getConfig());
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        // The shader maps source pixels 1:1 onto the output, so filling the path paints exactly
        // the source pixels that lie inside it.
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        final RectF rect = new RectF(0, 0, finalWidth, finalHeight);
        float radiusTopLeft = 0;
        float radiusTopRight = 0;
        float radiusBottomLeft = 0;
        float radiusBottomRight = 0;
        // Corners left at 0 become square: with TOP, both bottom values stay 0.
        switch (this.roundType) {
            case ALL:
                radiusTopLeft = roundValue;
                radiusTopRight = roundValue;
                radiusBottomLeft = roundValue;
                radiusBottomRight = roundValue;
                break;
            case TOP:
                radiusTopLeft = roundValue;
                radiusTopRight = roundValue;
                break;
            case BOTTOM:
                radiusBottomLeft = roundValue;
                radiusBottomRight = roundValue;
                break;
        }
        canvas.drawPath(composeRoundedRectPath(rect, radiusTopLeft, radiusTopRight, radiusBottomLeft, radiusBottomRight), paint);

        // The source must not be used after this call; only output is returned.
        source.recycle();

        return output;
    }

    private Path composeRoundedRectPath(RectF rect, float topLeftDiameter, float topRightDiameter, float bottomRightDiameter, float bottomLeftDiameter) {
        Path path = new Path();
        // Negative sizes are clamped to 0, which gives a square corner.
        if (topLeftDiameter < 0) {
            topLeftDiameter = 0;
        }
        if (topRightDiameter < 0) {
            topRightDiameter = 0;
        }
        if (bottomLeftDiameter < 0) {
            bottomLeftDiameter = 0;
        }
        if (bottomRightDiameter < 0) {
            bottomRightDiameter = 0;
        }
        // Each side runs straight between points half a corner value in from its ends, and each
        // corner is a quadratic curve whose control point is the true corner; with a value of 20
        // the curve starts and ends 10 pixels from the corner, and with 0 it collapses onto the
        // corner point.
        path.moveTo(rect.left + topLeftDiameter / 2, rect.top);
        path.lineTo(rect.right - topRightDiameter / 2, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + topRightDiameter / 2);
        path.lineTo(rect.right, rect.bottom - bottomRightDiameter / 2);
        path.quadTo(rect.right, rect.bottom, rect.right - bottomRightDiameter / 2, rect.bottom);
        path.lineTo(rect.left + bottomLeftDiameter / 2, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - bottomLeftDiameter / 2);
        path.lineTo(rect.left, rect.top + topLeftDiameter / 2);
        path.quadTo(rect.left, rect.top, rect.left + topLeftDiameter / 2, rect.top);
        path.close();
        return path;
    }

    @Override
    public String key() {
        // For example 20.0f with TOP gives "circle-20.0-TOP", so two instances with equal settings
        // share Picasso cache entries.
        return "circle-" + roundValue + "-" + roundType;
    }
}
