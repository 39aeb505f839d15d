/*
 * Opens this app's detail page, by package name, through UtilLib's showDetailApp.
 */
package g3.videov2.direct.activity

import android.app.Activity

import zensaria.util.UtilLib

class RateUsAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        val util = UtilLib.getInstance()
        util.showDetailApp(activity as Activity, activity.packageName)
    }
}
