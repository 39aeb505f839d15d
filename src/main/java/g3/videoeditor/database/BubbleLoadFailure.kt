/*
 * Turns a failed bubble load into a call to the no-argument failure callback, and drops the
 * Throwable.
 */
package g3.videoeditor.database

internal class BubbleLoadFailure(
    private val onLoadDataFail: () -> Unit
) :
    Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        onLoadDataFail.invoke()
    }
}
