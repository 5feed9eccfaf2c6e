/*
 * Opens the CheckImageCircle screen for a result and passes the image URI, size, file name and
 * save folder as intent extras. makeCrop fills every field and sets the folder inside the public
 * DCIM directory; start then launches the screen, and the chosen intent code comes back to the
 * calling activity's result handler.
 */
package com.david.appap_leezen.helper.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.utill.image.CheckImageCircle;

public class CircleImage {
    private final Activity activity;
    private int imageSize, intentCode;
    private String imageUri, filePath, fileName;

    public CircleImage(Activity activity) {
        this.activity = activity;
    }

    /**
     * The intent code, size and URI can only be set through makeCrop, since these setters are
     * private.
     */
    private void setIntentCode(int intentCode) {
        this.intentCode = intentCode;
    }

    private void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    private void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void start() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // String.valueOf turns a null URI into the text "null" rather than a null extra.
        bundle.putString("imageUri", String.valueOf(imageUri));
        bundle.putInt("imageSize", imageSize);
        bundle.putString("fileName", fileName);
        bundle.putString("filePath", filePath);
        intent.setClass(activity.getApplicationContext(), CheckImageCircle.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, intentCode);
    }

    public static CircleImage makeCrop(Activity activity, String imageUri, String fileName, int imageSize, int intentCode) {
        CircleImage circleImage = new CircleImage(activity);
        // The save folder is GlobalValue.DCIM_PACKAGE inside the shared DCIM directory.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + GlobalValue.DCIM_PACKAGE;
        circleImage.setImageUri(imageUri);
        circleImage.setImageSize(imageSize);
        circleImage.setFileName(fileName);
        circleImage.setFilePath(filePath);
        circleImage.setIntentCode(intentCode);
        return circleImage;
    }
}
