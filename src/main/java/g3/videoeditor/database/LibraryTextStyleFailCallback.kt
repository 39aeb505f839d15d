/*
 * Failure handler that logs the throwable, then notifies the caller that loading failed.
 */
package g3.videoeditor.database

import android.util.Log

internal class LibraryTextStyleFailCallback(
    private val onLoadDataFail: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.d("LOC_VP_S", "data, er=$e")
        onLoadDataFail.invoke()
    }
}
