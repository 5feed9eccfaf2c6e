// Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView), which no registry here serves.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads, crops and saves on the calling thread. The crop is the centred square of the image,
 * cut to a circle (the only mode), scaled down to the output max size.
 */
public class CropImageView extends ImageView {

    /**
     * The library's CropMode also has values such as SQUARE and FREE, while this stub offers only
     * CIRCLE.
     */
    public enum CropMode {
        CIRCLE
    }

    private Bitmap imageBitmap;
    private int outputMaxWidth;
    private int outputMaxHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library switches the crop frame's shape here, but this stub ignores the mode and always
     * cuts a circle.
     */
    public void setCropMode(CropMode mode) {
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void startLoad(Uri sourceUri, LoadCallback callback) {
        try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri)) {
            imageBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        setImageBitmap(imageBitmap);
        callback.onSuccess();
    }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        int width = imageBitmap.getWidth();
        int height = imageBitmap.getHeight();
        int side = Math.min(width, height);
        Bitmap cropped = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(imageBitmap, (side - width) / 2f, (side - height) / 2f, paint);
        int outSide = Math.min(outputMaxWidth, outputMaxHeight);
        if (outSide > 0 && side > outSide) {
            cropped = Bitmap.createScaledBitmap(cropped, outSide, outSide, true);
        }
        cropCallback.onSuccess(cropped);

        try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            cropped.compress(compressFormat, 100, out);
        } catch (IOException e) {
            saveCallback.onError(e);
            return;
        }
        saveCallback.onSuccess(saveUri);
    }
}
