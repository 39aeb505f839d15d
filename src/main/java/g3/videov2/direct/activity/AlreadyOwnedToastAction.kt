/*
 * Marks the user as VIP, then shows the "already owned" message toast.
 */
package g3.videov2.direct.activity

import g3.videoeditor.InApp

import zensaria.util.T

import g3.videoeditor.R

object AlreadyOwnedToastAction : () -> Unit {
    override fun invoke() {
        InApp.isVip = true
        T.show(R.string.message_you_already_owned)
    }
}
