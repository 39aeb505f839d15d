/*
 * Unzip-success callback that ignores its argument. It passes the shared destination with "/data"
 * appended to onSuccess, then hides the loading UI.
 */
package g3.videov2.direct.activity

import kotlin.jvm.internal.Ref

class ExtractSuccessHandler(
    private val onSuccess: (String) -> Unit,
    private val pathFileUnZip: Ref.ObjectRef<String>,
    private val activity: DirectUiHomeActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        onSuccess("${pathFileUnZip.element}/data")
        activity.hideLoading()
    }
}
