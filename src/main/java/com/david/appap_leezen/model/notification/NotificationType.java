/*
 * Notification styles that CustomNotification.createNotification accepts as its type.
 */
package com.david.appap_leezen.model.notification;

public enum NotificationType {
    BASE,BIG_PICTURE,INBOX
}
