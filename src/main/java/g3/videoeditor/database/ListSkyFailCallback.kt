/*
 * Error handler that discards the throwable and only signals failure.
 */
package g3.videoeditor.database

internal class ListSkyFailCallback(
    private val onLoadDataFail: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onLoadDataFail.invoke()
    }
}
