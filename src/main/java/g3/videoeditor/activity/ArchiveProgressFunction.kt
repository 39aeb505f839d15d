/*
 * Passes archive progress to the popup, if present, times ten: 7 becomes 70.
 */
package g3.videoeditor.activity

class ArchiveProgressFunction(private val activity: MainEditorActivity): (Int) -> Unit {
    override fun invoke(p1: Int) {
        activity.mPopupArchiveProject?.updateProgress((p1 * 10f).toInt())
    }
}
