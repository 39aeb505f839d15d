/*
 * Opens this app's detail page by package name; onClickCheckUpdate hands it to its confirmation
 * popup.
 */
package g3.videov2.direct.activity

import android.app.Activity

import zensaria.util.UtilLib

class SettingCheckUpdateAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        val util = UtilLib.getInstance()
        util.showDetailApp(activity as Activity, activity.packageName)
    }
}
