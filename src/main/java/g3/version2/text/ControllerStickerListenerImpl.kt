/*
 * Routes callbacks from the sticker controller to the text manager's timeline view and to the main
 * editor activity. Deleting removes the timeline item by sticker id, and moving highlights the
 * moved sticker's timeline item. Editing opens the text editor, unselecting hides the timeline
 * border, and layer-order changes go to the main custom view. Both timeline calls do nothing while
 * the text manager's timeline manager is null.
 */
package g3.version2.text

import android.util.Log
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.ControllerStickerListener

class ControllerStickerListenerImpl(
    private val mainEditorActivity: MainEditorActivity,
    private val managerText: ManagerText
) : ControllerStickerListener {
    /**
     * The item is found by idSticker, not by its index.
     */
    override fun onDeleteItem(indexItem: Int, size: Int, idSticker: String) {
        if (managerText.managerCustomViewItemInTimeLine != null) {
            managerText.managerCustomViewItemInTimeLine?.deleteItemWithID(idSticker)
        }

    }

    override fun onMovedItem(indexStart: Int, indexEnd: Int) {
        // Runs on the UI thread because it changes views. The sticker is looked up at indexEnd,
        // its position after the move, and its id selects the timeline item to highlight.
        mainEditorActivity.runOnUiThread(Runnable {
            Log.d("TEXT", "Show item text")
            val itemStickerView =
                mainEditorActivity.customViewMain.controllerTextSticker.getItemStickerWithIndex(
                    indexEnd
                )
            if (itemStickerView != null) {
                if (managerText.managerCustomViewItemInTimeLine != null) {
                    managerText.managerCustomViewItemInTimeLine?.showLayoutMaskItemSticker(
                        itemStickerView.itemStickerData.id
                    )
                }
            }

        })
    }

    override fun onEditText(indexItem: Int, str: String) {
        managerText.showEditText(str)
    }

    override fun onUnSelect() {
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
    }

    override fun onAddItem(indexItem: Int) {
    }

    override fun onSortLayerChange(isAfterOrBefore: Boolean) {
        mainEditorActivity.customViewMain.updateListSortLayerSticker(isAfterOrBefore)
    }
}
