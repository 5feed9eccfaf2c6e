/*
 * Base activity that the app's screens extend to share window setup, database access, custom
 * action-bar handling and small helpers. onCreate hides the keyboard, locks portrait, drops the
 * title bar, gets a Firebase Analytics instance and casts the application context to CacheValue.
 * The database helper opens on the first getDbHelper call and is closed in onDestroy.
 * setActionBarItem builds the custom bar; until it is called, the title, image, colour and
 * background setters do nothing and the two getters return null. Setting a title also logs a
 * Firebase event.
 */
package com.david.appap_leezen.model.custom.activity;

import android.app.ActivityOptions;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.DBConnect;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.other.ActionBarItem;
import com.david.appap_leezen.model.notification.CustomNotification;
import com.david.appap_leezen.model.notification.NotificationType;
import com.david.appap_leezen.utill.aiqua.AiquaLog;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.sql.DbMethod;
import com.david.appap_leezen.utill.string.StringDate;
import com.david.appap_leezen.utill.view.CustomViewScale;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ACappActivity extends AppCompatActivity implements DBConnect {
    /**
     * Assigned in onCreate from the application context, so getCacheValue returns null if called
     * before onCreate.
     */
    private CacheValue cacheValue;
    /**
     * Stays null until getDbHelper is first called.
     */
    public DbHelper dbHelper;
    public final String STATUS_PHONE_CHANGE="phone_change";
    public AiquaLog aiquaLog=new AiquaLog();
    private final boolean doubleBackToExitPressedOnce = false;
    public DbMethod dbMethod=new DbMethod();
    public String TAG="資料";
    private ActionBarItem actionBarItem;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * 檢查字串是否為null並將其轉型為空字串
     */
    public String nullStrToEmpty(String src) {
        // The literal text "null" is treated like a null reference, e.g. "null" gives "" while
        // "abc" is returned unchanged.
        if (src == null || src.equals("null")) {
            return "";
        } else {
            return src;
        }


    }

    /**
     * 輸入法 view scroll
     */
    public void inputViewScroll() {

        //鍵盤彈出時調整 view 大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Activity 動畫
     */
    public Bundle getTransitionAnimationBundle() {
        // The bundle is meant as the options argument when starting another activity, so a scene
        // transition runs between the two screens.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);

        return options.toBundle();

    }

    /**
     * 跳轉頁面動畫
     */
    public void setActivityTransitionAnimation() {
        Transition transition = TransitionInflater.from(this).
                inflateTransition(R.transition.slide);
        // The slide plays when this activity is entered through a scene transition, such as one
        // started with getTransitionAnimationBundle.
        getWindow().setEnterTransition(transition);
    }

    /**
     * 檢查activity 是否有效性
     */

    public boolean isInvalidContext() {
        // Callers can check this after asynchronous work before touching views or showing dialogs
        // on a screen that is closing.
        return isDestroyed() || isFinishing();
    }


    /**
     * 檢查網路狀態
     */
    public boolean checkNetStatus() {
        // Returns true only when there is an active network that reports itself available and is
        // not a failover; if ConnectivityManager cannot be obtained it returns true, treating the
        // network as usable.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (cm != null) {
            if (cm.getActiveNetworkInfo() == null) {
                return false;
            } else {

                // The network is fetched again here, so the null check covers a network that
                // dropped between the two calls.
                NetworkInfo nt = cm.getActiveNetworkInfo();
                if (nt == null) {
                    return false;
                } else {
                    boolean available = nt.isAvailable();
                    if (!available) {
                        return false;
                    } else {
                        boolean failOver = nt.isFailover();
                        return !failOver;

                    }
                }

            }
        } else {
            return true;
        }
    }

    /**
     * 關閉系統鍵盤
     */
    public void closeKeyboard(View view) {
        //關閉鍵盤
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any view attached to this window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 取得 CacheValue 物件
     *
     * @return cacheValue
     */
    public CacheValue getCacheValue() {
        return cacheValue;
    }

    /**
     * 開啟DBHelper 資料庫
     */
    private void openDB() {
        // The helper is created lazily with the application context, which outlives this activity.
        if (dbHelper == null) {
            dbHelper = new DbHelper(getApplicationContext());
            // Runs only on the first creation, so the database is opened once per activity
            // instance.
            dbHelper.openDatabase();
        }

    }

    /**
     * 取得自訂縮放高度
     */
    public int getItemHeight(double ratio) {
        // The ratio is handed to CustomViewScale with this activity as the context; getItemWidth
        // does the same for widths.
        return CustomViewScale.getViewRatioHeight(this, ratio);

    }

    /**
     * 取得自訂縮放寬度
     */
    public int getItemWidth(double ratio) {
        return CustomViewScale.getViewRatioWidth(this, ratio);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //關閉資料庫
        if (dbHelper != null) {
            // Closes only if getDbHelper was called; the field is not reset to null, so a later
            // getDbHelper call returns this closed helper without reopening it.
            dbHelper.closeDataBase();
        }
    }

    /**
     * 取得DBHelper
     */
    public DbHelper getDbHelper() {
        // The first access opens the database; later calls reuse it. onDestroy closes it.
        openDB();
        return dbHelper;
    }

    /**
     * 取得 DbMethod
     */
    public DbMethod getDbMethod() {
        return dbMethod;
    }

    /**
     * Subclasses must call this before using getCacheValue or setTitle, because both the cache
     * object and the analytics instance are assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //進入頁面時隱藏鍵盤
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //設定只能直式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //設定cacheValue物件
        cacheValue = (CacheValue) getApplicationContext();
        //去除標題條
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }




    /**
     * 顯示無網路連線的通知
     */
    private void showNetMsg() {
        GetDate getDate = new GetDate();
        String title = "網路錯誤";
        String msg = "目前無網路連線，請檢查網路是否已連線";
        StringDate stringDate = new StringDate();
        // The hh pattern is a 12-hour clock, so two times exactly twelve hours apart yield the
        // same string and therefore the same notification ID.
        String nowDate = getDate.getNowTime("yyyy-MM-dd hh:mm:ss");
        //以目前時間轉成的數字作為通知ID
        String cc = stringDate.dateStrToCCInSql(nowDate, "yyyy-MM-dd hh:mm:ss");
        int notificationID = Integer.parseInt(cc);

        CustomNotification.Builder customNotification = new CustomNotification.Builder(this, "net")
                .setContentTitle(title)
                .setContentText(msg)
                .setNotifyID(notificationID)
                .builder(NotificationType.BASE);
        customNotification.show();
        // A long toast is shown alongside the notification, so the message is seen even if
        // notifications are hidden.
        Toast.makeText(getApplicationContext(), "網路錯誤：目前無網路連線，請檢查網路是否已連線！！！", Toast.LENGTH_LONG).show();
    }

    /**
     * 設定自訂的actionBar
     */
    public void setActionBarItem(int barRes) {
        // Both overloads look up the back image and title views by resource name; getIdentifier
        // returns 0 when the app has no id with that name.
        int imageId = getResources().getIdentifier("im_action_bar_pre", "id",
                getPackageName());
        int textId = getResources().getIdentifier("txt_action_bar_title", "id",
                getPackageName());
        actionBarItem = new ActionBarItem(this, barRes, imageId,
                textId);

    }

    /**
     * 設定自訂actionBar
     */
    public void setActionBarItem(View action, int barRes) {
        int imageId = getResources().getIdentifier("im_action_bar_pre", "id",
                getPackageName());
        int textId = getResources().getIdentifier("txt_action_bar_title", "id",
                getPackageName());
        // Unlike the single-argument overload, which passes this activity, this one passes the
        // given view to ActionBarItem.
        actionBarItem = new ActionBarItem(action, barRes, imageId,
                textId);
    }

    /**
     * 取得自訂的actionBar 標題屬性
     */
    public TextView getTitleText() {
        // Returns null until one of the setActionBarItem overloads has run.
        if (actionBarItem != null) {
            return actionBarItem.getTitleView();
        } else {
            return null;
        }

    }

    /**
     * 取得 ButBack(圖示)
     */
    public ImageView getButBack() {
        if (actionBarItem != null) {
            return actionBarItem.getButBack();
        } else {
            return null;
        }
    }

    /**
     * 設定自訂 actionBar背景
     */
    public void setBarBackground(Drawable drawable) {
        if (actionBarItem != null) {
            actionBarItem.setBarViewBackground(drawable);
        }
    }

    /**
     * 設定自訂actionBar title 顯示狀態
     */
    public void setTitleVisibility(int visibility) {
        if (actionBarItem != null) {
            // Takes a View visibility constant such as View.VISIBLE or View.GONE.
            actionBarItem.getTitleView().setVisibility(visibility);
        }
    }

    /**
     * 設定自訂actionBar背景顏色
     */
    public void setBarBackgroundColor(int color) {
        if (actionBarItem != null) {
            actionBarItem.setBarViewBackgroundColor(color);
        }
    }

    /**
     * 設定actionBar title
     */
    public void setTitle(String title) {
        // Each title change also logs a "views" analytics event; nothing is logged when no custom
        // bar exists.
        if (actionBarItem != null) {
            actionBarItem.setTitle(title);

            Bundle bundle = new Bundle();
            // The item ID is the title with a prefix, e.g. "Home" becomes "id-Home"; the content
            // type is always "in".
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-" + title);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "in");
            mFirebaseAnalytics.logEvent("views", bundle);

        }
    }

    /**
     * 設定actionBar title顏色
     */
    public void setTitleTextColor(int color) {
        if (actionBarItem != null) {
            actionBarItem.setTitleColor(color);
        }
    }

    /**
     * 設定 actionBar title 顏色
     */
    public void setTitleTextColor(ColorStateList color) {
        if (actionBarItem != null) {
            actionBarItem.setTitleColor(color);
        }
    }

    /**
     * 設定butBack 圖片
     */
    public void setButBackDrawable(Drawable drawable) {
        if (actionBarItem != null) {
            actionBarItem.setButBackDrawable(drawable);
        }
    }
}
