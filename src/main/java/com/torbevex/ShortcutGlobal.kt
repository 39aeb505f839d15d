package com.torbevex

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build

import g3.videoeditor.util.ApiCompat

import lib.mylibutils.MyLog

/**
 * The launcher shortcut "Uninstall". The screen that shows the app's intro publishes it, and when the
 * app was opened through it, that screen goes on to the uninstall survey (WhyUninstallActivity),
 * which sends the user back to the menu or the intro.
 */
object ShortcutGlobal {
    private const val TAG = "ShortcutGlobal"
    private const val ID_SHORTCUT_UNINSTALL = "shortcut_uninstall"
    const val ACTION_WHY_UNINSTALL = "com.torbevex.action.WHY_UNINSTALL"

    /** The app's main screen. */
    var menuActivity: Class<*>? = null

    /** The screen the app starts with (its launcher activity). */
    var introActivity: Class<*>? = null

    fun handleShortcutAction(activity: Activity) {
        if (menuActivity == null) {
            menuActivity = activity.javaClass
        }
        if (introActivity == null) {
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.component?.let {
                introActivity = Class.forName(it.className)
            }
        }
        addShortcutUninstall(activity)

        val intent = activity.intent
        if (intent?.action == ACTION_WHY_UNINSTALL) {
            MyLog.d(TAG, "handleShortcutAction: why uninstall")
            // handled once: a later call on the same screen does not open the survey again
            intent.action = null
            nextActivity(activity, WhyUninstallActivity::class.java)
        }
    }

    fun nextActivity(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
    }

    private fun addShortcutUninstall(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return
        }
        val shortcutManager = activity.getSystemService(ShortcutManager::class.java) ?: return
        val intent = Intent(activity, activity.javaClass).setAction(ACTION_WHY_UNINSTALL)
        val shortcut = ApiCompat.newShortcutInfoBuilder(activity, ID_SHORTCUT_UNINSTALL)
            .setShortLabel(activity.getString(R.string.shortcut_uninstall))
            .setIcon(Icon.createWithResource(activity, R.drawable.ic_shortcut_uninstall))
            .setIntent(intent)
            .build()
        shortcutManager.dynamicShortcuts = listOf(shortcut)
    }
}
