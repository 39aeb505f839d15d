/*
 * Calls pausePreview with a labelled callback that shows the editor's "out" transform editor, if
 * one exists.
 */
package g3.version2.editor

internal class ShowEditorTransformOutAction(private val editor: ManagerEditor) : () -> Unit {
    override fun invoke() {

        editor.mainEditorActivity.pausePreview({
            editor.editorTransformOut?.show()
        },"Show transform Out")
    }
}
