/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a system notification.
 * onCreate opens the local database through DbHelper before any message arrives. For each message,
 * onMessageReceived reads title and body from the data map, filling in "" for missing keys, and
 * sendNotification builds the tap intent from link_type and link_url. That intent opens either an
 * external viewer or StartPage. The notification channel is registered on every send, and the
 * notification is posted under an id drawn once per service instance.
 */
package com.david.appap_leezen.model.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.main.StartPage;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Fcm服務(使用 Firebase)
 */
public class MyFcmService extends FirebaseMessagingService {
    private static final String TAG = "FCM 推播";
    /**
     * 資料庫管理
     */
    public DbHelper dbHelper;
    /**
     * Drawn once per service instance in the range 0 to 999, for example 0.4567 × 1000 gives 456.
     * It serves both as the PendingIntent request code and as the notification id, so later
     * messages handled by the same instance replace the earlier notification instead of stacking.
     */
    private final int NNOTIFICATION_ID = (int) (Math.random() * 1000);

    /**
     * 接受到推播訊息
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getFrom();
        remoteMessage.getNotification();
        // Push content is read only from the data payload, not from the notification payload.
        Map<String, String> map = remoteMessage.getData();
        // A missing title or body becomes "", so setContentTitle and setContentText never receive
        // null from these keys.
        String title = map.get("title") == null ? "" : map.get("title");
        String body = map.get("body") != null ? map.get("body") : "";
        map.put("title", title);
        map.put("body", body);
        sendNotification(map);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is opened once when the service is created, before any message is handled.
        openDB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 開啟資料庫
     */
    private void openDB(){
        // A helper kept from before is reused and only reopened, so repeated calls do not create
        // another DbHelper.
        if(dbHelper == null){
            dbHelper = new DbHelper(getApplicationContext());
            dbHelper.openDatabase();
        } else {
            dbHelper.openDatabase();
        }
    }

    /**
     * 發送通知
     */
    private void sendNotification(Map<String, String> data) {
        // Channel registration must come before notify, because on Android 8.0 and later a
        // notification posted to an unregistered channel is not shown.
        createNotificationChannel();
        Intent intent = new Intent();
        String linkType = data.get("link_type");
        String linkUrl = data.get("link_url");
        // When link_type matches the external string and link_url is present, the link opens in
        // any app that handles ACTION_VIEW. Otherwise StartPage opens.
        if(getString(R.string.external).equals(linkType) && linkUrl != null){
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            intent.setClass(this, StartPage.class);
        }
        // The URL is attached even when StartPage is the target, so StartPage can read it from the
        // intent data; when link_type is external but link_url is null, StartPage opens with no
        // data.
        if(linkType != null && linkUrl != null){
            intent.setData(Uri.parse(linkUrl));
        }
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP removes
        // activities above an existing StartPage.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required on Android 12 and later targets; FLAG_UPDATE_CURRENT swaps in
        // this intent for a pending intent that already exists with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NNOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id here must match the id registered in createNotificationChannel.
        Notification notification = new NotificationCompat.Builder(this,
                getString(R.string.fcm_notification_channel_id))
                .setSmallIcon(R.drawable.im_app_logo)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NNOTIFICATION_ID, notification);
    }

    /**
     * Android 8.0 以上創建 Notification Channel 來顯示
     */
    private void createNotificationChannel(){
        // Creating a channel that already exists with the same id does nothing beyond updating its
        // name and description, so calling this on every message is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.fcm_notification_channel_id),
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);

            //Register the notification channel
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * FCM token 更新
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The new token is only logged, not stored or sent anywhere here.
        Log.d(TAG, "onNewToken");
    }
}
