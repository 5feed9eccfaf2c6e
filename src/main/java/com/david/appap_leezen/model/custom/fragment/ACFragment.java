/*
 * A base fragment that gives subclasses a database helper opened on demand, the shared application
 * cache, Firebase analytics, screen-ratio size helpers and a set of callbacks to the host
 * activity. Each callback is forwarded only after the host is bound with the matching
 * setOn…Listener call. That call casts the given Context and throws ClassCastException if it lacks
 * the interface; calls made while unbound are dropped. The action-bar helpers act only after
 * setActionBarItem has built the ActionBarItem; before that they do nothing or return null.
 * onCreate must run before getCacheValue or setTitle, because it fills the cache and the analytics
 * instance.
 */
package com.david.appap_leezen.model.custom.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.david.appap_leezen.entity.dto.DBConnect;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.other.ActionBarItem;
import com.david.appap_leezen.utill.aiqua.AiquaLog;
import com.david.appap_leezen.utill.sql.DbMethod;
import com.david.appap_leezen.utill.view.CustomViewScale;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class ACFragment extends Fragment implements DBConnect {
    public DbHelper dbHelper;
    public DbMethod dbMethod;
    public Bundle bundleData;

    public AiquaLog aiquaLog;

    public final String TAG = "資料";


    private CacheValue cacheValue;

    private FirebaseAnalytics mFirebaseAnalytics;

    private OnItemSendListener onItemSendListener;
    private OnLanChangeListener onLanChangeListener;
    private OnIntentListener onIntentListener;
    private OnChangeTabListener onChangeTabListener;
    private OnSendBundleDataListener onSendBundleDataListener;


    private ActionBarItem actionBarItem;

    public ACFragment() {
        // These two are built in the constructor, so they exist before the fragment is attached.
        // dbHelper is not, because it needs the activity's context.
        dbMethod = new DbMethod();
        aiquaLog = new AiquaLog();
    }

    /**
     * The first call builds and opens a DbHelper and stores it in dbHelper; later calls return the
     * same one. onDestroyView closes it; its next query opens it again.
     */
    public DbHelper getDbHelper() {
        if (dbHelper == null) {
            openDB();
        }
        return dbHelper;
    }

    public DbMethod getDbMethod() {
        return dbMethod;
    }

    //    ----------------------
    //-----------共用程序----------
    //    ----------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The cast requires the app's Application class to be CacheValue, or it throws
        // ClassCastException. getActivity() must be non-null here.
        cacheValue = (CacheValue) getActivity().getApplicationContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }

    public boolean isInvalidContext() {
        // This returns true if any condition holds. The activity checks run only when the fragment
        // is neither detached nor being removed, because of short-circuit evaluation.
        return isDetached() || isRemoving() || getActivity().isDestroyed() || getActivity().isFinishing();
    }

    //取得共用值
    public CacheValue getCacheValue() {
        return cacheValue;
    }

    //開啟資料庫
    private void openDB() {
        // The helper is built on the application context, not the activity itself.
        dbHelper = new DbHelper(getActivity().getApplicationContext());
        dbHelper.openDatabase();
    }

    //關閉資料庫
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers fragments that never called getDbHelper. The field is not cleared
        // after closing, so getDbHelper will not build a new helper later.
        if (dbHelper != null) {
            dbHelper.closeDataBase();
        }
    }

    //取得back傳來的值
    public void setBundleData(Bundle data) {
        bundleData = data;
        // The value is stored before the hook runs, so an override of getSendData can read either
        // the argument or bundleData. getSendData is empty here and does nothing unless a subclass
        // overrides it.
        getSendData(bundleData);
    }

    //取得傳值 (共用)
    public void getSendData(Bundle data) {

    }

    //關閉鍵盤
    public void closeKeyboard(Context mContext, View view) {
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Flags 0 hides the keyboard however it was shown. Any view in the same window works,
        // because only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //隱藏鍵盤
    }

    //取得View高度
    public int getItemHeight(double ratioSize) {
        // The scaling is computed by CustomViewScale from the host activity, so this needs an
        // attached fragment.
        return CustomViewScale.getViewRatioHeight(getActivity(), ratioSize);
    }

    //取得View寬度
    public int getItemWidth(double ratioSize) {
        return CustomViewScale.getViewRatioWidth(getActivity(), ratioSize);
    }

    //取得Activity動畫Bundle
    public Bundle getTransitionAnimationBundle() {
        // The result is meant as the options Bundle for startActivity, to play a scene transition
        // from this activity.
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity());
        return activityOptions.toBundle();
    }

    //    ---------------------
    //-----------監聽程序-----------
    //    ---------------------
    public interface OnItemSendListener {
        void item(HashMap<String, String> data);

        void historyData(String data);
    }

    /**
     * This forwards only the item callback; nothing in this class calls historyData.
     */
    public void sendData(HashMap<String, String> item) {
        if (onItemSendListener != null) {
            onItemSendListener.item(item);
        }
    }

    //    ---------------------
    //----------語系監聽程序----------
    //    ---------------------
    public interface OnLanChangeListener {
        void lanChange();
    }

    public void changeLan() {
        if (onLanChangeListener != null) {
            onLanChangeListener.lanChange();
        }
    }

    //    ---------------------
    //-----------Intent-----------
    //    ---------------------
    public interface OnIntentListener {
        void intentClass(Class activityClass, boolean finish);
    }

    /**
     * The host decides whether to start activityClass and whether to finish itself; nothing
     * happens if no listener is bound.
     */
    public void setIntent(Class activityClass, boolean finish) {
        if (onIntentListener != null) {
            onIntentListener.intentClass(activityClass, finish);
        }
    }

    //    ---------------------
    //-----------改變tab-----------
    //    ---------------------
    public interface OnChangeTabListener {
        void tabChange(String type, Bundle data);
    }

    /**
     * type and data go straight to the host's tabChange. This class does not check their values.
     */
    public void setChangeTag(String type, Bundle data) {
        if (onChangeTabListener != null) {
            onChangeTabListener.tabChange(type, data);
        }
    }

    //    ---------------------
    //-----------傳送資料-----------
    //    ---------------------
    public interface OnSendBundleDataListener {
        void getChildBundleData(Bundle data);
    }

    public void sendBundle(Bundle data) {
        if (onSendBundleDataListener != null) {
            onSendBundleDataListener.getChildBundleData(data);
        }
    }

    //-----  綁定監聽  -----
    public void setOnItemSendListener(Context listener) {
        try {
            // Passing null is allowed by the cast and clears the listener. The same rule holds for
            // the other setters below.
            onItemSendListener = (OnItemSendListener) listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnItemSendListener");
        }
    }

    //語系
    public void setOnLanChangeListener(Context listener) {
        try {
            onLanChangeListener = (OnLanChangeListener) listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnLanChangeListener");
        }
    }

    public void setOnIntentListener(Context listener) {
        try {
            onIntentListener = (OnIntentListener) listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnIntentListener");
        }
    }

    public void setOnChangeTabListener(Context listener) {
        try {
            onChangeTabListener = (OnChangeTabListener) listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnChangeTabListener");
        }
    }

    public void setOnSendBundleDataListener(Context listener) {
        try {
            onSendBundleDataListener = (OnSendBundleDataListener) listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnSendBundleDataListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setActionBarItem(View view, int backButtonDrawable) {
        // Both ids are looked up by resource name in the activity's package at runtime.
        // getIdentifier returns 0 when a name is not found.
        int buttonPreID = getResources().getIdentifier("im_action_bar_pre", "id", getActivity().getPackageName());
        int textTitleID = getResources().getIdentifier("txt_action_bar_title", "id", getActivity().getPackageName());
        actionBarItem = new ActionBarItem(view, backButtonDrawable, buttonPreID, textTitleID);
    }

    public TextView getTitleText() {
        if (actionBarItem != null) {
            return actionBarItem.getTitleView();
        }
        return null;
    }

    public ImageView getButBack() {
        if (actionBarItem != null) {
            return actionBarItem.getButBack();
        }
        return null;
    }


    public void setBarBackground(Drawable drawable) {
        if (actionBarItem != null) {
            actionBarItem.setBarViewBackground(drawable);
        }
    }

    public void setBarBackgroundColor(int color) {
        if (actionBarItem != null) {
            actionBarItem.setBarViewBackgroundColor(color);
        }
    }

    public void setTitle(String text) {
        if (actionBarItem != null) {
            actionBarItem.setTitle(text);

            Bundle params = new Bundle();

            // Each title change logs one "views" event. For example, the title "Home" gives the
            // item id "id-Home" and the name "Home".
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "id-" + text);

            params.putString(FirebaseAnalytics.Param.ITEM_NAME, text);

            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "in");

            // mFirebaseAnalytics is set only in onCreate, so setTitle needs onCreate to have run
            // first.
            mFirebaseAnalytics.logEvent("views", params);

        }
    }


    public void setTitleTextColor(int color) {
        if (actionBarItem != null) {
            actionBarItem.setTitleColor(color);
        }
    }

    public void setTitleTextColor(ColorStateList colorStateList) {
        if (actionBarItem != null) {
            actionBarItem.setTitleColor(colorStateList);
        }
    }

    public void setButBackDrawable(Drawable drawable) {
        if (actionBarItem != null) {
            actionBarItem.setButBackDrawable(drawable);
        }
    }
}
