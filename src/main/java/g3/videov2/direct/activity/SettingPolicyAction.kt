/*
 * Opens the privacy-policy URL from resources via UtilLib's actionView; onClickPolicy hands it to
 * its confirmation popup.
 */
package g3.videov2.direct.activity

import android.app.Activity

import g3.videoeditor.R

import zensaria.util.UtilLib

class SettingPolicyAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        val util = UtilLib.getInstance()
        util.actionView(
            activity as Activity,
            activity.resources.getString(R.string.url_privacy_policy)
        )
    }
}
