package com.notification

/**
 * Settings of the reminder notifications, set by the app: the hours of the day when the daily
 * reminder is posted ("8,11,13,18,21"), the banner id of the full-screen reminder and whether this
 * is a release build (other builds use the test banner id).
 */
object GlobalNotification {
    var hourRepeatNotification: String = "8,11,13,18,21"
    var admob_id_banner_notification_full_screen: String = ""
    var isRelease: Boolean = false
}
