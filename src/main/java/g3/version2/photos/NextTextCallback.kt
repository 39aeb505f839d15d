package g3.version2.photos

/**
 * Wraps the next-text step so it can be passed as a plain function value.
 */
internal class NextTextCallback(
    private val nextText: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        nextText()
    }
}
