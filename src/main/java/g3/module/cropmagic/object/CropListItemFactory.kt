package g3.module.cropmagic.`object`

import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.utils.CropUtils

/**
 * Builds the ratio list of one crop shape (OvalUtils or RectangleUtils).
 */
class CropListItemFactory(private val cropUtils: CropUtils) {
    fun getListCropItem(): ArrayList<CropItem> {
        return cropUtils.getListCropItem()
    }
}
