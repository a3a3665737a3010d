/*
 * Checks that NotificationUtils keeps one ongoing connection notification. A second open replaces
 * the first, the text follows the latest call, and the title comes from a string resource. The
 * posting channel must exist, and closing removes the notification.
 */
package com.brarovik.remotecontrol.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brarovik.remotecontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void openReplacesThenCloseRemoves() {
        Application context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(notificationManager);

        NotificationUtils.notifOpen(context, "设备 A 已连接");
        NotificationUtils.notifOpen(context, "设备 B 已连接");
        // A size of 1 after two opens means both posts use the same id, so the second replaces the
        // first.
        assertEquals(1, manager.size());
        // The notification is expected under id 10000.
        Notification notification = manager.getNotification(10000);
        assertEquals(context.getString(R.string.notif_remote_connect_title),
                shadowOf(notification).getContentTitle().toString());
        assertEquals("设备 B 已连接", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Android 8+ posts only to a channel that exists.
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));

        NotificationUtils.notifClose(context);
        assertEquals(0, manager.size());
        // A null context must not throw; reaching the end of the test is the check.
        NotificationUtils.notifClose(null);
    }
}
