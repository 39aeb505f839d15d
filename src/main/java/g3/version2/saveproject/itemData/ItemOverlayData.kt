/*
 * Describes an overlay: its PorterDuff blend mode (OVERLAY by default), its alpha, and where the
 * asset came from. clone copies each field into a new object, and toString prints the fields
 * separated by tabs for logging.
 */
package g3.version2.saveproject.itemData

import android.graphics.PorterDuff

class ItemOverlayData  constructor(
    var modeDraw: PorterDuff.Mode = PorterDuff.Mode.OVERLAY,
    var alpha: Int,
    var link: String,
    var indexCate: Int,
    var folder: String,
    var positionInAdapter: Int,
) {
    fun clone(): ItemOverlayData {
        return ItemOverlayData(
            modeDraw,
            alpha
            ,link,
            indexCate,
            folder,
            positionInAdapter
        )
    }

    override fun toString(): String {
        return "modeDraw = $modeDraw \t alpha = $alpha \t link = $link \t indexCate = $indexCate \t folder = $folder \t positionInAdapter = $positionInAdapter"
    }
}
