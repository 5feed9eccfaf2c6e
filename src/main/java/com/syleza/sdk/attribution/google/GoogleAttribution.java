/*
 * Sends an attribution event to Google Analytics, but only when a tracker id is configured and the
 * analytics library classes can be loaded. GATracker is reached by reflection, so this class has
 * no compile-time link to that library and still loads when it is absent. Every failure is logged,
 * so callers of track never see an exception.
 */
package com.syleza.sdk.attribution.google;

import android.content.Context;
import android.util.Log;

import com.syleza.sdk.LogLevel;
import com.syleza.sdk.QG;
import com.syleza.sdk.Utility;

import java.lang.reflect.Method;

public class GoogleAttribution {

  private static boolean isAvailable(Context context) {
    String trackerId = QG.getInstance(context).getTrackerId();
    // A null or empty tracker id disables tracking before any class lookup is attempted.
    if(trackerId == null || "".equals(trackerId)) {
      return false;
    }
    try {
      Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
      Class.forName("com.google.android.gms.analytics.HitBuilders");
      Class.forName("com.google.android.gms.analytics.Tracker");
    } catch (ClassNotFoundException e) {
      Utility.logInfo(
          LogLevel.DEVELOPER_ERRORS,
          "DEVELOPER_ERROR",
          "GATracking is "
              +"ENABLED"
              +" but library is missing \n"
              +"please add \n"
              +"`implementation 'com.google.android.gms:play-services-analytics:16.0.0'`");
      return false;
    } catch (Error e) {
      Log.e("Attribution", e.getMessage());
      return false;
    }
    return true;
  }

  private static void trackViaReflection(Context context, String event) {
    try {
      Class<?> gaTrackerClass = Class.forName("com.syleza.sdk.attribution.google.GATracker");
      Method track;
      track = gaTrackerClass.getDeclaredMethod("track", Context.class, String.class);
      // track is invoked as a static method, hence the null receiver.
      track.invoke(null, context, event);
    } catch (Exception e) {
      Log.e("Attribution", e.getMessage());
    } catch (Error e) {
      Log.e("Attribution", e.getMessage());
    }
  }

  public static void track(Context context, String event) {
    try {
      if (isAvailable(context)) {
        trackViaReflection(context, event);
      }
    } catch (Exception e) {
      Log.e("Attribution", e.getMessage());
    }
  }
}
