/*
 * Wraps nextSticker as a callback object that forwards each invocation.
 */
package g3.version2.photos

internal class NextStickerCallback(
    private val nextSticker: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        nextSticker()
    }
}
