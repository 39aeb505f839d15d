/*
 * Schedules and cancels daily repeating wake-up alarms that broadcast to AlarmReceiver, one for
 * each hour listed in the comma-separated GlobalNotification.hourRepeatNotification. Each valid
 * hour gets request code requestCodeStart plus its position in that list. Cancelling rebuilds the
 * same PendingIntents by position, so the hour list should keep the same order between scheduling
 * and cancelling. The Activity entry points also switch BootReceiver on or off.
 */
package com.notification

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.icu.util.Calendar

import com.notification.receiver.AlarmReceiver
import com.notification.receiver.BootReceiver

import lib.mylibutils.MyLog

object AppAlarmManager {
    private const val TAG = "AppAlarmManager"
    /**
     * Base for request codes, e.g. "8,12,20" gives 10000, 10001 and 10002. Entries that fail
     * parsing still use up an index.
     */
    private const val requestCodeStart: Int = 10000

    // Gửi notification lặp lại hằng ngày lúc atHour:atMinute
    private fun scheduleLockscreenWidget(
        context: Context, requestCode: Int,
        atHour: Int,
        atMinute: Int = 0
    ) {
        MyLog.d(TAG, "scheduleLockscreenWidget")
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        // Reusing the same request code and intent returns the same PendingIntent, so scheduling
        // again replaces the earlier alarm for that slot instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode/*unique id*/,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Đặt thời gian atHour:atMinute, chuyển sang ngày mai nếu đã qua

        val currentTimeMillis = System.currentTimeMillis()
        // Example: at 14:30 with atHour 8, today's 08:00 has passed, so the alarm moves to 08:00
        // tomorrow. With atHour 20, today's 20:00 is kept.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        calendar.set(Calendar.HOUR_OF_DAY, atHour)
        calendar.set(Calendar.MINUTE, atMinute)
        calendar.set(Calendar.SECOND, 0)
        // Uses <= so a target equal to the current time also moves to the next day.
        if (calendar.timeInMillis <= currentTimeMillis) {
            calendar.add(Calendar.HOUR_OF_DAY, 24)
        }

        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // 86,400,000 ms, computed as Long because of the L suffix.
        val INTERVAL_DAY = 1000 * 60 * 60 * 24L
        // Lên lịch gửi thông báo lặp lại hằng ngày
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis, // Thời gian bắt đầu gửi thông báo
            INTERVAL_DAY, // Khoảng thời gian giữa các lần gửi (1 ngày)
            pendingIntent
        )
        MyLog.d(TAG, "scheduleFullscreenReminder: alarm scheduled at ${calendar.time}")

    }

    fun cancelLockscreenWidgets(context: Context) {
        val hourRepeatNotificationArray =
            GlobalNotification.hourRepeatNotification.split(",")

        // split always returns at least one element, so an empty setting gives a single empty
        // entry that fails toInt and is skipped.
        if (hourRepeatNotificationArray.isNotEmpty()) {
            hourRepeatNotificationArray.forEachIndexed { index, strHour ->

                try {
                    val hourInt = strHour.toInt()
                    // Hour 0 and any value above 23 are ignored. Entries with spaces, such as "
                    // 8", throw in toInt and are silently skipped.
                    if (hourInt in 1..23) {
                        val alarmIntent =
                            Intent(context, AlarmReceiver::class.java)
                        // FLAG_NO_CREATE only looks up an existing PendingIntent with the same
                        // request code and intent. It never creates one.
                        val pendingIntent =
                            PendingIntent.getBroadcast(
                                context, requestCodeStart + index/*unique id*/,
                                alarmIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
                            )
                        val alarmManager =
                            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        alarmManager.cancel(pendingIntent)
                    }
                } catch (_: Exception) {
                }

            }

        }

    }

    fun scheduleLockscreenWidgets(context: Context) {
        val hourRepeatNotificationArray =
            GlobalNotification.hourRepeatNotification.split(",")
        if (hourRepeatNotificationArray.isNotEmpty()) {
            hourRepeatNotificationArray.forEachIndexed { index, strHour ->

                try {
                    val hourInt = strHour.toInt()
                    // Uses the same range check as cancelLockscreenWidgets, so both methods map an
                    // index to the same request code.
                    if (hourInt in 1..23) {
                        scheduleLockscreenWidget(
                            context,
                            requestCodeStart + index,
                            hourInt
                        )
                        MyLog.d(TAG, "Loop notification hourInt = $hourInt")
                    }
                } catch (_: Exception) {
                }
            }
        }
        MyLog.d(TAG, "scheduleRepeatingLockscreenWidget")

    }

    // Enable reboot receiver
    fun scheduleRepeatingLockscreenWidget(activity: Activity) {
        scheduleLockscreenWidgets(activity)

        val receiver = ComponentName(activity, BootReceiver::class.java)
        // DONT_KILL_APP keeps the app process running while the component state changes.
        activity.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        MyLog.d(TAG, "scheduleRepeatingLockscreenWidget")

    }

    // Disable reboot receiver
    fun cancelRepeatingLockscreenWidget(activity: Activity) {
        cancelLockscreenWidgets(activity)

        val receiver = ComponentName(activity, BootReceiver::class.java)
        // Disables BootReceiver after the alarms are cancelled.
        activity.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        MyLog.d(TAG, "cancelRepeatingLockscreenWidget")

    }
}
