/*
 * Stateless shared callback that does nothing when invoked.
 */
package g3.version2.text

internal object CreateTextStickerNoOp : () -> Unit {
    override fun invoke() {
        // no -op
    }
}
