/*
 * Applies keyboard text in one of two ways: it creates a new text sticker, or it updates the
 * currently selected one. In both cases it then hides loading.
 */
package g3.version2.text

import android.util.Log
import g3.videoeditor.activity.MainEditorActivity
import g3.version2.template.TextTemplateAdapter

suspend fun ManagerText.applyTextToSticker(
    text: String,
    mainEditorActivity: MainEditorActivity
) {
    //Add KeyboardText
    if (!isUpdateText) {
        Log.d(tag, "onApplyText call addStickerTypeText")
        createTextSticker(text, EmptyTimelineHider(this))
    } else {
        // The flag is cleared first, so the next apply creates a sticker unless the flag is set
        // again.
        isUpdateText = false
        mainEditorActivity
            .customViewMain.controllerTextSticker.itemStickerCurrent?.let {
                it.updateText(text)
                // Keeps the timeline title in step with the sticker text, then notifies template
                // listeners.
                managerCustomViewItemInTimeLine?.updateTextTitle(it.itemStickerData.id, text)
                TextTemplateAdapter.onNotificationDataChange.invoke()
            }
        mainEditorActivity.refreshDraw()

    }
    // Runs on both paths and ends the loading shown by ApplyTextListener.
    mainEditorActivity.hideLoading()
}
