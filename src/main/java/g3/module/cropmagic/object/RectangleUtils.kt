package g3.module.cropmagic.`object`

import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.utils.CropUtils

/**
 * Rectangle ratios: the plain icons when not selected, the "_se" icons when selected.
 */
class RectangleUtils : CropUtils() {
    override fun getListCropItem(): ArrayList<CropItem> {
        val list = arrayListOf<CropItem>()
        for (i in CropUtils.DEFINE_RATIO.indices) {
            list.add(CropItem(CropUtils.DEFINE_RATIO[i], CropUtils.ID_RATIO_RECTANGLE[i], CropUtils.ID_RATIO_RECTANGLE_Select[i]))
        }
        return list
    }
}
