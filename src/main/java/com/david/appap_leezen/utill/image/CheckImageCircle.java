/*
 * Shows a picture in a circular crop frame and, when the done button is tapped, saves the cropped
 * JPEG into the device media store and hands its Uri back to the caller. The starting intent must
 * carry imageUri, imageSize, fileName and filePath. setData reads these and starts loading,
 * createSaveUri prepares the target entry, and CropImageView then crops and saves through the
 * callbacks this activity implements. A successful save finishes with RESULT_OK and the Uri as the
 * "image" extra, while an unusable folder or an unreadable picture finishes with RESULT_CANCELED.
 */
package com.david.appap_leezen.utill.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;

/**
 * <br>====================================================================================
 * <br> Title: CheckImageCircle
 * <br>====================================================================================
 */
public class CheckImageCircle extends Activity implements View.OnClickListener, LoadCallback, CropCallback, SaveCallback {

    private CropImageView mCropView;
    private final LoadDialog loadDialog = null;
    private String fileName = "";
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_image_circle);
        // intit must run before setData, because setData uses the mCropView that intit looks up.
        intit();
        setData();


    }
    private  void intit(){
        mCropView = findViewById(R.id.cropImageView);
        ImageView imb_check_done = findViewById(R.id.imb_check_done);
        imb_check_done.setOnClickListener(this);

    }
    private void setData(){
        Bundle bundle = getIntent().getExtras();
         // imageUri arrives as a string and is parsed into a Uri; imageSize caps both the width
         // and the height of the saved crop.
         Uri uri = Uri.parse(bundle.getString("imageUri"));
        int size = bundle.getInt("imageSize");
        fileName = bundle.getString("fileName");
        filePath = bundle.getString("filePath");

        mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
        mCropView.setOutputMaxSize(size, size);
        // JPEG output matches the image/jpeg mime type that createSaveUri records for the target
        // entry.
        mCropView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        // Loading is asynchronous; this activity is passed as the LoadCallback, so the no-argument
        // onSuccess runs when it completes.
        mCropView.startLoad(uri, CheckImageCircle.this);
    }
    public Uri createSaveUri() {
        Uri myUri;
        File myCaptureFile,
                file = new File(filePath, "cropped");
        // mkdirs starts true so that an existing cropped folder counts as ready; only a failed
        // creation leads to the empty Uri that onClick checks for.
        boolean mkdirs = true;
        if (!file.exists()) {
            mkdirs = file.mkdirs();
        }
        if (mkdirs) {
            myCaptureFile = new File(file.getAbsolutePath(), fileName);
            ContentValues values = new ContentValues(2);//这里只需要给2个常量值就可以了，源码里面规定的这个参数不是给最大值的，当超出第二个参数的值时，会自动扩展的
            values.put(MediaStore.Images.Media.DATA, myCaptureFile.getAbsolutePath());//设置路径
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            //删除重复
            Cursor c = this.getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DISPLAY_NAME + "=?",
                    new String[]{fileName}, MediaStore.Images.Media.TITLE + " ASC");
            // The query looks for a media-store image whose display name equals fileName, and the
            // first row, ordered by title, is deleted so the new entry does not duplicate it.
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String id = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID));
                    c.close();
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{id});
                }
            }
            // The new row points its DATA column at filePath/cropped/fileName; the content Uri it
            // returns is where startCrop writes the image.
            myUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);//写入内容提供者
        } else {
            myUri = Uri.parse("");
        }

        return myUri;
    }
    @Override
    public void onClick(View v) {
        final Uri uri = createSaveUri();

        // An empty string is the marker createSaveUri returns when the folder could not be
        // created.
        if (!uri.toString().equals("")) {
            // startCrop crops and then saves to uri, calling onSuccess(Bitmap) after the crop and
            // onSuccess(Uri) after the save.
            mCropView.startCrop(uri, CheckImageCircle.this, CheckImageCircle.this);
        } else {
            Toast.makeText(this.getApplicationContext(), "資料夾路徑錯誤！！", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Nothing is done after the crop step; the result is delivered only once the save completes.
     */
    @Override
    public void onSuccess(Bitmap bitmap) {

    }

    @Override
    public void onSuccess() {
        try {
            // Reading the width only detects a missing bitmap after loading: a null image throws
            // NullPointerException, which cancels and closes the activity.
            mCropView.getImageBitmap().getWidth();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            Toast.makeText(this, "相片無法讀取！！！", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onError(Throwable e) {
        // An error only shows a toast; the activity stays open.
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), "發生錯誤", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Uri outputUri) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the saved location from the "image" extra as a string.
        bundle.putString("image",String.valueOf(outputUri));
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK,intent);
        finish();

    }
}
