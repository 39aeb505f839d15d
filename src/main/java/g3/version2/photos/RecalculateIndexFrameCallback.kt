/*
 * Callback that refreshes the item's transition icon state when invoked.
 */
package g3.version2.photos

internal class RecalculateIndexFrameCallback(
    private val itemPhoto: ItemPhoto
) : () -> Unit {
    override fun invoke() {
        itemPhoto.updateStateIconTransition()
    }
}
