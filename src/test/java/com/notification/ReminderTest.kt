/*
 * Robolectric tests of the daily reminders: home scheduling alarms once notifications are allowed,
 * a fired alarm posting a notification with content and full-screen intents, and the boot receiver
 * scheduling again after a reboot. AppStart.home() gives the home activity and AppStart.idle()
 * runs pending work; the shadow AlarmManager, NotificationManager and activities record what was
 * scheduled, posted and started. scheduledHours reduces the alarms to their sorted hours, so every
 * test checks the same five.
 */
package com.notification

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.notification.receiver.BootReceiver
import g3.videoeditor.AppStart
import g3.videoeditor.activity.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The daily reminders: set when home's intro ends, fired by the alarm, set again after a reboot. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun alarms(context: Context) = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * Granting on the shadow application makes permission checks pass; the permission test leaves
     * it out to reach the request path.
     */
    private fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** The hours (and minutes) of the day the scheduled alarms fire at, each repeating daily from the next occurrence. */
    private fun scheduledHours(context: Context): List<Int> {
        // Read once, so every alarm is checked against the same moment.
        val now = System.currentTimeMillis()
        return alarms(context).scheduledAlarms.map {
            assertEquals(AlarmManager.RTC_WAKEUP, it.type)
            assertEquals(AlarmManager.INTERVAL_DAY, it.interval)
            // The trigger must be the next occurrence of its hour: at 9:30 the 8 o'clock alarm
            // must fall at 8:00 the next day, within one day of now.
            assertTrue(it.triggerAtTime > now - 60_000 && it.triggerAtTime <= now + AlarmManager.INTERVAL_DAY)
            val at = Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }
            // Every alarm must be on the hour, so keeping only the hour loses nothing.
            assertEquals(0, at.get(Calendar.MINUTE))
            // The hour is the mapped value; sorting makes the scheduling order irrelevant.
            at.get(Calendar.HOUR_OF_DAY)
        }.sorted()
    }

    @Test
    fun introEndSetsTheDailyRemindersAndEnablesTheBootReceiver() {
        allowNotifications()
        val home = AppStart.home()
        assertEquals(listOf(8, 11, 13, 18, 21), scheduledHours(home))
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, BootReceiver::class.java))
        )
    }

    @Test
    fun remindersAreSetOnceTheUserAllowsNotifications() {
        val home = AppStart.home()
        // Without the permission nothing is scheduled and home asks for POST_NOTIFICATIONS
        // instead.
        assertTrue(alarms(home).scheduledAlarms.isEmpty())
        val request = shadowOf(home).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)

        // A denial keeps the alarm list empty.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(alarms(home).scheduledAlarms.isEmpty())

        // The permission is granted on the shadow as well before the same request is reported as
        // granted.
        allowNotifications()
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(8, 11, 13, 18, 21), scheduledHours(home))
    }

    @Test
    fun aFiredAlarmPostsTheReminderWhichOpensTheApp() {
        allowNotifications()
        val alarms = alarms(AppStart.home())
        // Fires one scheduled alarm; idle lets its receiver post before the notifications are
        // read.
        alarms.fireAlarm(alarms.scheduledAlarms.first())
        AppStart.idle()

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // single fails unless exactly one notification was posted.
        val reminder = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.notification_reminder_title), shadowOf(reminder).contentTitle)
        assertEquals(SplashActivity::class.java.name, shadowOf(reminder.contentIntent).savedIntent.component?.className)

        // On a locked screen it shows full screen: opening it takes down the notification, and "open" starts the app.
        val fullScreen = Robolectric.buildActivity(
            NotificationFullScreenActivity::class.java, shadowOf(reminder.fullScreenIntent).savedIntent
        ).setup().get()
        // Building the full-screen activity alone clears the notification.
        assertTrue(notifications.allNotifications.isEmpty())
        fullScreen.findViewById<View>(R.id.btnOpenNotification).performClick()
        assertEquals(SplashActivity::class.java.name, shadowOf(fullScreen).nextStartedActivity.component?.className)
        // Tapping open both starts the splash screen and finishes the full-screen activity.
        assertTrue(fullScreen.isFinishing)
    }

    @Test
    fun afterARebootTheRemindersAreSetAgain() {
        allowNotifications()
        AppStart.home()
        // the alarms home set are gone after the reboot; the boot receiver it enabled sets them again
        assertTrue(alarms(app).scheduledAlarms.isEmpty())
        // Only home's enabling of the boot receiver lets this broadcast reach it; idle runs its
        // work before the hours are read.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        AppStart.idle()
        assertEquals(listOf(8, 11, 13, 18, 21), scheduledHours(app))
    }
}
