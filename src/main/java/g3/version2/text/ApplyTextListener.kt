/*
 * Takes the edited text, shows loading, applies the text to a sticker in a coroutine, and shows
 * the sticker tools.
 */
package g3.version2.text

import g3.videoeditor.activity.MainEditorActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ApplyTextListener(
    private val mainEditorActivity: MainEditorActivity,
    private val text: ManagerText
) : (String) -> Unit {
    override fun invoke(text: String) {
        mainEditorActivity.showLoading(true)
        // The launch does not wait, so showTools below may run before the text is applied;
        // applyTextToSticker hides the loading itself.
        GlobalScope.launch {
            // The label is needed because the parameter named text hides the ManagerText field.
            this@ApplyTextListener.text.applyTextToSticker(
                text,
                mainEditorActivity
            )
        }
        mainEditorActivity.customViewMain.controllerTextSticker.toolsSticker.showTools(
            true
        )
    }
}
