/*
 * Failure handler that notifies the caller first, then logs the throwable.
 */
package g3.videoeditor.database

import android.util.Log

internal class LibraryTransitionFailCallback(
    private val onLoadDataFail: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onLoadDataFail.invoke()
        Log.d("LOC_VP_DATA", "err=$e")
    }
}
