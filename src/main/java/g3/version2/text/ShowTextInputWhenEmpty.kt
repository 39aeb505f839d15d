package g3.version2.text

// Runs the done callback, then opens text input when the timeline has no items
internal class ShowTextInputWhenEmpty(
    private val onDone: () -> Unit,
    private val managerText: ManagerText
) : () -> Unit {
    override fun invoke() {
        // onDone always runs first, even when there is no timeline manager.
        onDone()
        if (managerText.managerCustomViewItemInTimeLine == null) return
        // Input opens only when the timeline holds zero items, so an empty timeline goes straight
        // to typing text.
        if (managerText.managerCustomViewItemInTimeLine!!.countTotalItemInList == 0) {
            managerText.showInputText()
        }
    }
}
