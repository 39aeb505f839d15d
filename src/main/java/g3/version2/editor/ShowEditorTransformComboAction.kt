/*
 * Calls pausePreview with a labelled callback that shows the editor's combo transform editor, if
 * one exists.
 */
package g3.version2.editor

internal class ShowEditorTransformComboAction(private val editor: ManagerEditor) : () -> Unit {
    override fun invoke() {

        editor.mainEditorActivity.pausePreview({
            editor.editorTransformCombo?.show()
        },"Show transform Combo")
    }
}
