/*
 * Sends the background-colour click event through MyFirebase, then shows the editor's colour
 * popup, which is skipped if that popup is null.
 */
package g3.version2.editor

import lib.myfirebase.MyFirebase

internal class ShowBackgroundColorAction(private val editor: ManagerEditor) : () -> Unit {
    override fun invoke() {
        MyFirebase.sendEvent(
            editor.mainEditorActivity,
            true,
            "CLICK_BUTTON_EDITOR_BACKGROUND_COLOR"
        )

        editor.popupBackgroundColor?.show()
    }
}
