package com.notification.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.notification.AppAlarmManager

import lib.mylibutils.MyLog

/**
 * Alarms do not survive a reboot: once the device has started, the daily reminders are set again.
 * AppAlarmManager enables this receiver when it schedules them and disables it when it cancels them.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            MyLog.d("BootReceiver", "reschedule reminders")
            AppAlarmManager.scheduleLockscreenWidgets(context)
        }
    }
}
