package g3.module.cropmagic.`object`

import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.utils.CropUtils

/**
 * Oval ratios: the "un" icons when not selected, the circle icons when selected.
 */
class OvalUtils : CropUtils() {
    override fun getListCropItem(): ArrayList<CropItem> {
        val list = arrayListOf<CropItem>()
        for (i in CropUtils.DEFINE_RATIO.indices) {
            list.add(CropItem(CropUtils.DEFINE_RATIO[i], CropUtils.ID_RATIO_OVAL_Un[i], CropUtils.ID_RATIO_OVAL[i]))
        }
        return list
    }
}
