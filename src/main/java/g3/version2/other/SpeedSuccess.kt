/*
 * Adapts a no-argument callback by calling onSuccess with the stored pathInput.
 */
package g3.version2.other

class SpeedSuccess(
    private val onSuccess: (String) -> Unit,
    private val pathInput: String
) : () -> Unit {
    override fun invoke() {
        onSuccess(pathInput)
    }
}
