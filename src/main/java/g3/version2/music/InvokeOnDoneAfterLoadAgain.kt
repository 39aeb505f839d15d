/*
 * Wraps onDone so that it runs unchanged whenever this callback fires.
 */
package g3.version2.music

internal class InvokeOnDoneAfterLoadAgain(
    private val onDone: () -> Unit
) : () -> Unit {

    override fun invoke() {
        onDone.invoke()
    }
}
