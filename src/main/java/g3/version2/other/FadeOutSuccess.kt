/*
 * Adapts a no-argument callback by calling onSuccess with the stored pathIn.
 */
package g3.version2.other

class FadeOutSuccess(
    private val onSuccess: (String) -> Unit,
    private val pathIn: String
) : () -> Unit {
    override fun invoke() {
        onSuccess(pathIn)
    }
}
