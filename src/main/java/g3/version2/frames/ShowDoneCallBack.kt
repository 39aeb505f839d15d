/*
 * Runs onDone first, then opens the frame library when the timeline holds no items. A null manager
 * yields null rather than 0, so the library stays closed.
 */
package g3.version2.frames

internal class ShowDoneCallBack(
    private val onDone: () -> Unit,
    private val frames: ManagerFrames
) : () -> Unit {

    override fun invoke() {
        onDone.invoke()
        val totalItemInList = frames.managerCustomViewItemInTimeLine?.countTotalItemInList
        if (totalItemInList == 0) {
            frames.mainEditorActivity.frameLibraryView.show(true)
        }
    }

}
