package g3.version2.frames

import android.view.View
import g3.version2.text.TextSteps
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import org.junit.Assert.assertEquals

/** The steps a user takes in the editor's frame panel, on the editor's own views. */
object FrameSteps {
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) = EditorStart.until(what, timeoutMs, done)

    /** Frames panel (the library opens by itself while there is no frame) -> frame [item] of the first page. */
    fun pick(editor: MainEditorActivity, item: Int) {
        TextSteps.click(editor, R.id.btnFrames)
        assertEquals(View.VISIBLE, editor.frameLibraryView.rootViewFrame.visibility)
        waitFor("the frame page") { runCatching { TextSteps.holder(editor, R.id.recyclerViewPageFrame, item) }.isSuccess }
        TextSteps.holder(editor, R.id.recyclerViewPageFrame, item).itemView.findViewById<View>(R.id.rootViewItem).performClick()
        waitFor("the frame's parts") { editor.customViewMain.bitmapPreviewFrame != null }
    }

    /** [pick], then the library's apply: the frame is on the project. */
    fun add(editor: MainEditorActivity, item: Int) {
        pick(editor, item)
        editor.frameLibraryView.imgApplyFrame.performClick()
        EditorStart.run(800)
    }
}
