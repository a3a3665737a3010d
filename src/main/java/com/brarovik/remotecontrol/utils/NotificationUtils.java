/*
 * Shows and removes one ongoing, high-priority notification that tells the user a remote
 * connection is active. notifOpen and notifClose share the fixed id 10000, so a second notifOpen
 * replaces the shown notification rather than adding another, and notifClose removes it.
 */
package com.brarovik.remotecontrol.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brarovik.remotecontrol.R;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils";
    /**
     * The builder must use the same id that the channel was created with.
     */
    private static final String CHANNEL_ID = "remote_connect";

    /**
     * 打开一个的通知栏消息
     */
    public static void notifOpen(Context context, String content) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ posts only to a channel that exists, so create it first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notif_remote_connect_title), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        notifBuilder.setContentTitle(context.getString(R.string.notif_remote_connect_title));
        notifBuilder.setContentText(content);
        // Ongoing means the user cannot swipe it away; notifClose is the way to remove it.
        notifBuilder.setOngoing(true);
        notifBuilder.setColor(ContextCompat.getColor(context, R.color.ripple_material_light));
        // PRIORITY_MAX takes effect before Android 8; from Android 8 on, the channel's
        // IMPORTANCE_HIGH decides instead.
        notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notifBuilder.setSmallIcon(R.drawable.notification_template_icon_bg);
        Notification notification = notifBuilder.build();
        notificationManager.notify(10000, notification);
    }

    /**
     * 关闭一条信息通知
     */
    public static void notifClose(Context context) {
        // 移除通知信息
        if (context != null) {
            // A null context is ignored, and any Throwable from cancel is logged rather than
            // passed to the caller.
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notifManager.cancel(10000);
            } catch (Throwable e) {
                Log.e(TAG, "移除notification失败", e);
            }
        }
    }
}
