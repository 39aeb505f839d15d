/*
 * Runs the given continuation at once, synchronously on the caller's thread.
 */
package g3.videoeditor.activity

/**
 * Invokes [onContinue] directly.
 */
internal object ContinueRunner : (() -> Unit) -> Unit {
    override fun invoke(onContinue: () -> Unit) {
        onContinue()
    }
}
