/*
 * Download-failure callback that shows a short load-error toast, hides the activity's loading UI,
 * and then runs the supplied onFail callback, in that order.
 */
package g3.videov2.direct.activity

import android.widget.Toast

import g3.videoeditor.R

class DownloadFailHandler(
    private val activity: DirectUiHomeActivity,
    private val onFail: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(
            activity,
            activity.resources.getString(R.string.mg_to_text_load_data_error),
            Toast.LENGTH_SHORT
        ).show()
        activity.hideLoading()
        onFail()
    }
}
