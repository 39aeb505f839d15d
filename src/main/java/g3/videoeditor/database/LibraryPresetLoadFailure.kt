/*
 * Turns a failed preset-library load into a call to the failure callback, and ignores the
 * Throwable.
 */
package g3.videoeditor.database

internal class LibraryPresetLoadFailure(
    private val onLoadDataFail: () -> Unit
) :
    Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        onLoadDataFail.invoke()
    }
}
