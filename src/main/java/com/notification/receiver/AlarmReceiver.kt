/*
 * Posts the reminder notification each time an alarm broadcast arrives. onReceive makes sure the
 * high-importance reminder channel exists on O and later. It then builds two PendingIntents:
 * request code 0 opens the launcher activity when the notification is tapped, and request code 1
 * starts NotificationFullScreenActivity as the full-screen intent. The notification is posted
 * under the fixed NOTIFICATION_ID, which the full-screen activity cancels by the same id.
 */
package com.notification.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.notification.NotificationFullScreenActivity
import com.notification.R

import g3.videoeditor.util.ApiCompat

import lib.mylibutils.MyLog

/**
 * Fired by the daily alarms AppAlarmManager sets: posts the reminder notification. Tapping it opens
 * the app; on a locked screen it shows NotificationFullScreenActivity.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        MyLog.d(TAG, "onReceive")
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // this can run on every alarm.
            notificationManager.createNotificationChannel(
                ApiCompat.newNotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.notification_channel_reminder),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }

        val openApp = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // The distinct request codes (0 here, 1 below) keep the tap and full-screen PendingIntents
        // apart. A mutability flag is required from Android 12.
        val contentIntent = PendingIntent.getActivity(
            context, 0, openApp,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val fullScreen = Intent(context, NotificationFullScreenActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val fullScreenIntent = PendingIntent.getActivity(
            context, 1, fullScreen,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // With high priority and a full-screen intent, the system may launch the full-screen
        // activity directly on a locked device instead of only showing a heads-up. Auto-cancel
        // removes the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.getString(R.string.notification_reminder_title))
            .setContentText(context.getString(R.string.notification_reminder_message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setContentIntent(contentIntent)
            .setFullScreenIntent(fullScreenIntent, true)
            .setAutoCancel(true)
            .build()
        // Reusing the fixed id replaces any earlier reminder that is still showing.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val TAG = "AlarmReceiver"
        const val CHANNEL_ID = "reminder"
        /**
         * NotificationFullScreenActivity cancels the notification by this id.
         */
        const val NOTIFICATION_ID = 10000
    }
}
