/*
 * Hides the text manager when its timeline manager exists and holds zero items; nothing happens
 * when the manager is null.
 */
package g3.version2.text

internal class EmptyTimelineHider(
    private val text: ManagerText
) : () -> Unit {
    override fun invoke() {
        if (text.managerCustomViewItemInTimeLine != null &&
            text.managerCustomViewItemInTimeLine!!.countTotalItemInList == 0
        ) {
            text.hide()
        }
    }
}
