/*
 * When item id is unselected, lowers its alpha and hides the child transform button layout.
 */
package g3.version2.text

internal class ChildItemUnselectedListener(
    private val text: ManagerText
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        text.lowAlphaForItemUnSelected(id)
        text.hideLayoutButtonChildEditorTransform()
    }
}
