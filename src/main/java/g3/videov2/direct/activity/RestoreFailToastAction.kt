/*
 * Failure callback for restoring VIP that shows the restore-failed toast.
 */
package g3.videov2.direct.activity

import zensaria.util.T

import g3.videoeditor.R

object RestoreFailToastAction : () -> Unit {
    override fun invoke() {
        T.show(R.string.message_restore_vip_fail)
    }
}
