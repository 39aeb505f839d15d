/*
 * Progress callback that writes the value into the loading popup, so 42 becomes "42 %".
 */
package g3.videov2.direct.activity

class DownloadProgressHandler(private val activity: DirectUiHomeActivity) : (Int) -> Unit {
    override fun invoke(it: Int) {
        activity.updateMessagePopupLoading("$it %")
    }
}
