/*
 * Shows the daily reminder over the lock screen. onCreate first lets the window appear while the
 * device is locked: through ApiCompat from O_MR1, and through the window flag on older versions.
 * It then removes the reminder notification and wires two buttons; both buttons finish the
 * activity, and one of them launches the app first. For users who are not premium, loadBanner is
 * called and adView is placed in the banner layout.
 */
package com.notification

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.ads.AdListener
import com.notification.receiver.AlarmReceiver

import g3.moduleadsmanager.AdsManager
import g3.videoeditor.util.ApiCompat

/**
 * The reminder shown over the lock screen when the daily notification fires: open the app or close,
 * with the reminder banner below.
 */
class NotificationFullScreenActivity : BaseNotificationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ApiCompat.setShowWhenLocked(this, true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        setContentView(R.layout.activity_notification_full_screen)
        // Uses the id AlarmReceiver posts with, so the notification that led here does not stay
        // behind.
        NotificationManagerCompat.from(this).cancel(AlarmReceiver.NOTIFICATION_ID)

        findViewById<View>(R.id.btnOpenNotification).setOnClickListener {
            // If the package has no launch intent, nothing is started, but the screen still
            // closes.
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
            finish()
        }
        findViewById<View>(R.id.btnCloseNotification).setOnClickListener {
            finish()
        }

        if (!AdsManager.getInstance().isPremium) {
            loadBanner(adListener = object : AdListener() {})
            findViewById<FrameLayout>(R.id.layoutBannerNotification).addView(adView)
        }
    }
}
