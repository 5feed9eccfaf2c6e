/*
 * Fills a NotificationCompat.Builder from the stored icon, title and text and posts it through the
 * system NotificationManager under notifyID. The nested Builder gathers these fields,
 * builder(type) creates the notification builder, and show posts it. builder(type) must therefore
 * run before show; otherwise show passes null and build fails. The activity supplies both the
 * application context and the NotificationManager.
 */
package com.david.appap_leezen.model.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

public class CustomNotification {

    private Activity activity;
    private int smailIcon;
    private String contentText;
    private String contentTitle;
    private String tag;
    private int notifyID;
    private NotificationCompat.Builder builder;

    /**
     * tag becomes the notification channel id in createNotification; on Android 8.0 and later a
     * notification on a channel that does not exist is not shown.
     */
    public CustomNotification(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }



    /**
     * activity stays null here and has no setter, so createNotification and showNotification work
     * only on instances from the two-argument constructor.
     */
    public CustomNotification() {
    }

    public void setSmailIcon(int smailIcon) {
        this.smailIcon = smailIcon;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }



    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public void setBuilder(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    public NotificationCompat.Builder createNotification(NotificationType type){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity.getApplicationContext(),tag);
        builder.setSmallIcon(smailIcon);
        builder.setContentText(contentText);
        builder.setContentTitle(contentTitle);
        // Sound and vibration come from the device defaults.
        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
        builder.setColor(Color.parseColor("#FF4081"));

        // Each of the three types leaves the builder unchanged, so the result is the same for any
        // type.
        switch (type){
            case BASE:
                break;
            case BIG_PICTURE:
                break;
            case INBOX:
                break;
        }

        return builder;
    }

    public void showNotification(NotificationCompat.Builder builder){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notifyID replaces the earlier notification instead of adding
        // one; notifyID is 0 unless set.
        notificationManager.notify(notifyID,builder.build());
    }

    public static class Builder{
        private final CustomNotification notification;
        private int notifyID;
        private NotificationCompat.Builder builder;

        public Builder(Activity activity, String tag) {
            this.notification = new CustomNotification(activity,tag);
        }

        public Builder setSmailIcon(int smailIcon) {
            notification.setSmailIcon(smailIcon);
            return this;
        }

        public Builder setContentText(String contentText) {
            notification.setContentText(contentText);
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            notification.setContentTitle(contentTitle);
            return this;
        }

        public Builder setNotifyID(int notifyID) {
            notification.setNotifyID(notifyID);
            return this;
        }

        public Builder builder(NotificationType type){
            // Keeps the created builder for show; setters called after this do not affect it,
            // because their values were already copied in.
            builder= notification.createNotification(type);
            return this;
        }

        public void show(){
            notification.showNotification(builder);
        }
    }
}
