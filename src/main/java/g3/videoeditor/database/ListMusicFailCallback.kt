/*
 * Error handler that discards the throwable and only signals failure.
 */
package g3.videoeditor.database

internal class ListMusicFailCallback(
    private val onLoadDataFail: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onLoadDataFail.invoke()
    }
}
