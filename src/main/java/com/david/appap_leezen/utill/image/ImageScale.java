/*
 * Resizes bitmaps to fixed or screen-derived target sizes and can round their corners. Every
 * resize builds a Matrix whose x and y factors are target divided by source and passes it to
 * Bitmap.createBitmap with filtering on. Width and height are therefore stretched independently,
 * and the aspect ratio is kept only when the target has the same ratio as the source.
 * getRoundedCornerBitmap is the shared masking step that cardScale, menuPicture and the optional
 * rounded branch of the generic enlarge and shrink methods apply after scaling. The two Base64
 * methods decode the text into a bitmap first and then follow the same path as their Bitmap
 * counterparts.
 */
package com.david.appap_leezen.utill.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * <br>====================================================================================
 * <br> Title: ImageScale
 * <br>====================================================================================
 */
public class ImageScale {



    public void Scale(ImageView view , Activity activity){

        // The view must hold a BitmapDrawable; any other drawable type makes this cast throw
        // ClassCastException.
        Drawable drawable = view.getDrawable();
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap_s = bd.getBitmap();

        int bm_s_Width = bitmap_s.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmap_s.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Target width comes from the display height and target height from the display width: on
        // a 1080 x 1920 portrait screen the image becomes 240 wide and 270 high.
        int screenWidth = metrics.heightPixels/8;
        int screenHeight = metrics.widthPixels/4;

        Matrix m_s = new Matrix();
        // The float casts keep the factors fractional; plain int division would give 0 for any
        // source larger than the target.
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap new_s = Bitmap.createBitmap(bitmap_s, 0, 0, bm_s_Width, bm_s_Height, m_s, true);
        view.setImageBitmap(new_s);

    }

    //卡片圖片 960*600 圓角
    public Bitmap cardScale(Bitmap bitmapSource , Activity activity) {

        int bm_s_Width = bitmapSource.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmapSource.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fixed 960 x 600 target: a 1920 x 1080 source is scaled by 0.5 in x and about 0.556 in y.
        int screenWidth = 960;

        int screenHeight = 600;

        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap new_s = Bitmap.createBitmap(bitmapSource, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        // The corners of the 960 x 600 result are then rounded with a 50-pixel radius.
        Bitmap newmap = ImageScale.getRoundedCornerBitmap(new_s, 50);
        return newmap;
    }
    //storeInfo店家圖片 1080*360
    public Bitmap storePicinfoScale(Bitmap bitmapSource , Activity activity){
        int bm_s_Width = bitmapSource.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmapSource.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fixed 1080 x 360 target, with square corners.
        int screenWidth = 1080;

        int screenHeight = 360;

        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap new_s = Bitmap.createBitmap(bitmapSource, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        return new_s;

    }

    // icon 圖片
    public Bitmap iconScale(Bitmap bitmap_s , Activity activity) {


        int bm_s_Width = bitmap_s.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmap_s.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Display height / 8 by display width / 6; a 1080 x 1920 screen gives 240 x 180.
        int screenWidth = metrics.heightPixels/8;
        int screenHeight = metrics.widthPixels/6;



        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap newmap = Bitmap.createBitmap(bitmap_s, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        return  newmap;
    }
    //Card Icon 圖片
    public Bitmap cardIconScale(Bitmap bitmap_s , Activity activity) {


        int bm_s_Width = bitmap_s.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmap_s.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fixed 320 x 200 target, with no rounding.
        int screenWidth = 320;

        int screenHeight = 200;



        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap newmap = Bitmap.createBitmap(bitmap_s, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        return  newmap;
    }
    //StoreBG 圖片 大小 800 * 450
    public Bitmap storeBgScale(Bitmap bitmap_s , Activity activity) {

        int bm_s_Width = bitmap_s.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmap_s.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fixed 800 x 450 target, with no rounding.
        int screenWidth = 800;

        int screenHeight = 450;



        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap newmap = Bitmap.createBitmap(bitmap_s, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        return  newmap;
    }

    public Bitmap giftPicture(Bitmap bitmapSource , Activity activity) {

        int bm_s_Width = bitmapSource.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmapSource.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Same screen-derived size as Scale, but the bitmap is returned instead of being set on a
        // view.
        int screenWidth = metrics.heightPixels/8;
        int screenHeight = metrics.widthPixels/4;



        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap new_s = Bitmap.createBitmap(bitmapSource, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        return new_s;
    }




    public Bitmap menuPicture(Bitmap bitmap_s , Activity activity) {


        int bm_s_Width = bitmap_s.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = bitmap_s.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Display height / 6 by display width / 3; a 1080 x 1920 screen gives 320 x 360, which is
        // then rounded with a 15-pixel radius.
        int screenWidth = metrics.heightPixels/6;
        int screenHeight = metrics.widthPixels/3;



        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);
        Bitmap new_s = Bitmap.createBitmap(bitmap_s, 0, 0, bm_s_Width, bm_s_Height, m_s, true);

        Bitmap newmap = ImageScale.getRoundedCornerBitmap(new_s, 15);
        return newmap;
    }
    // 裁剪圆角
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        // 创建空白的bitmap备用
        Bitmap output =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the alpha of this colour matters: the rounded rectangle drawn with it acts as a
        // mask, and its grey never appears in the result.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        // Clears the new ARGB_8888 canvas to fully transparent, so everything outside the rounded
        // rectangle stays transparent in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // 画出圆角图像
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask is already opaque, which cuts away
        // the corners; this is why the mask must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same full-size rect, so the bitmap is copied 1:1
        // with no further scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    // 圖片變換大小
    public Bitmap imageEnlarge(Bitmap sourceBitmap, Activity activity, double imageScale , Boolean cruveBool , float pixel) {


        int bm_s_Width = sourceBitmap.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = sourceBitmap.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The target size is truncated to int before the factor is built: a 101-pixel width at
        // scale 0.5 becomes 50, so the factor applied is 50/101 and not exactly 0.5.
        int screenWidth = (int) (bm_s_Width * imageScale);
        int screenHeight = (int)(bm_s_Height * imageScale);
        Bitmap newmap;

        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);

        Bitmap new_s = Bitmap.createBitmap(sourceBitmap, 0, 0, bm_s_Width, bm_s_Height, m_s, true);
        // cruveBool is a Boolean object, so null throws NullPointerException when it is unboxed
        // here; when it is true, pixel is the corner radius.
        if(cruveBool){
            newmap = ImageScale.getRoundedCornerBitmap(new_s, pixel);
        }else {
            newmap = new_s;
        }

        return newmap;
    }



    // base 64 圖片變換大小 並 Transform to Bitmap
    public Bitmap getBase64ToimageEnlarge(String base64 , Activity activity, float imageScale, Boolean cruveBool , float pixel){

        // Base64.decode throws IllegalArgumentException on malformed text; bytes that do not form
        // a decodable image make decodeByteArray return null, and the getWidth call below then
        // throws NullPointerException.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decode, 0, decode.length);

       int  bm_s_Width = decodedByte.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = decodedByte.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // imageScale is a float here, unlike the double in imageEnlarge, and the same truncation
        // to whole pixels applies.
        int screenWidth = (int) (bm_s_Width * imageScale);
        int screenHeight = (int)(bm_s_Height * imageScale);
        Bitmap newmap;

        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width ,(float)screenHeight /bm_s_Height);

        Bitmap new_s = Bitmap.createBitmap(decodedByte, 0, 0, bm_s_Width, bm_s_Height, m_s, true);
        if(cruveBool){
            newmap = ImageScale.getRoundedCornerBitmap(new_s, pixel);
        }else {
            newmap = new_s;
        }

        return newmap;

    }


    // imageEnsmal 圖片變換大小 Ensmal 縮小大小
    public Bitmap imageEnsmal(Bitmap sourceBitmap, Activity activity, int ensmalSize, Boolean cruveBool , float pixel) {


        int bm_s_Width = sourceBitmap.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = sourceBitmap.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Integer division: ensmalSize 3 on a 1000 x 600 bitmap gives 333 x 200, and an ensmalSize
        // of 0 throws ArithmeticException.
        int screenWidth = bm_s_Width/ensmalSize;
        int screenHeight = bm_s_Height/ensmalSize;
        Bitmap newmap;

        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width,(float)screenHeight / bm_s_Height);

        Bitmap new_s = Bitmap.createBitmap(sourceBitmap, 0, 0, bm_s_Width, bm_s_Height, m_s, true);
        if(cruveBool){
            newmap = ImageScale.getRoundedCornerBitmap(new_s, pixel);
        }else {
            newmap = new_s;
        }

        return newmap;
    }




    // base 64 ensmal 圖片變換大小 並 Transform to Bitmap
    public Bitmap getBase64ToImageEnsmal(String base64 , Activity activity, int ensmalSize , Boolean cruveBool , float pixel){

        // Decoding behaves as in getBase64ToimageEnlarge: malformed Base64 throws, and bytes that
        // are not an image leave decodedByte null.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decode, 0, decode.length);

        int  bm_s_Width = decodedByte.getWidth();//取得資源圖檔的原寬度
        int bm_s_Height = decodedByte.getHeight();//取得資源圖檔原高度

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Same integer shrink as imageEnsmal, applied to the decoded bitmap.
        int screenWidth = bm_s_Width/ensmalSize;
        int screenHeight = bm_s_Height/ensmalSize;
        Bitmap newmap;

        Matrix m_s = new Matrix();
        m_s.postScale((float)screenWidth / bm_s_Width ,(float)screenHeight /bm_s_Height);

        Bitmap new_s = Bitmap.createBitmap(decodedByte, 0, 0, bm_s_Width, bm_s_Height, m_s, true);
        if(cruveBool){
            newmap = ImageScale.getRoundedCornerBitmap(new_s, pixel);
        }else {
            newmap = new_s;
        }

        return newmap;

    }
}
