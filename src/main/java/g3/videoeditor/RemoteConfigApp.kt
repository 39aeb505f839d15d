/*
 * Holds configurable settings with defaults: whether to replace open with inter and with which ID,
 * plus notification caps, two-hour spacing and hours.
 */
package g3.videoeditor

data class RemoteConfigApp(
    val isReplaceOpenWithInter: Boolean = true,
    var idInterToReplaceOpen: String = "",

    val maxNotificationPerDay: Int = 5,
    val betweenTimeOneNotification: Long = 2 * 60 * 60 * 1000L,
    val hourRepeatNotification: String = "8,11,13,18,21",
    val isActiveNativeNotification: Boolean = false,
    var idAdsNativeNotification: String = "",
    val timeDelayButtonCloseNativeNotification: Long = 10 * 1000L
)
