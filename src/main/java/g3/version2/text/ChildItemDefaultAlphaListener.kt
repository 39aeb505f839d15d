/*
 * When an item event arrives, refreshes the font popup, gives item id its default alpha, and hides
 * the transform buttons.
 */
package g3.version2.text

internal class ChildItemDefaultAlphaListener(
    private val text: ManagerText
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        text.popupTextFont?.notifyChange()
        text.defaultAlphaForItem(id)
        text.hideLayoutButtonChildEditorTransform()
    }
}
