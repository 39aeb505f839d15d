/*
 * Sticker layer of a saved project, shaped like FramesData and TextData: a list of timeline items
 * and a list of sticker items.
 */
package g3.version2.saveproject.objectData

import com.google.gson.annotations.Expose
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.saveproject.itemData.ItemViewData

class StickerData {
    @Expose
    var listItemViewDataOnTimeLine = arrayListOf<ItemViewData>()

    @Expose
    var listItemStickerData = arrayListOf<ItemStickerData>()
}
