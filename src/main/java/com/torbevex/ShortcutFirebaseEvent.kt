/*
 * Constant event names, one for each outcome of the uninstall survey; the string values are what
 * gets sent.
 */
package com.torbevex

/** Analytics events of the uninstall survey (WhyUninstallActivity). */
object ShortcutFirebaseEvent {
    const val WHY_UNINSTALL_CONTINUE_LIMITED_ADS = "why_uninstall_continue_limited_ads"
    const val WHY_UNINSTALL_CONTINUE_PIC = "why_uninstall_continue_pic"
    const val WHY_UNINSTALL_NO_CONTINUE = "why_uninstall_no_continue"
    const val WHY_UNINSTALL_OPEN_SETTING = "why_uninstall_open_setting"
}
