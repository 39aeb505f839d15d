/*
 * Pairs two mutable lists for saving effects, timeline view items and effect items, both starting
 * empty.
 */
package g3.version2.saveproject.objectData

import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemViewData

class VideoEffectData {

    var listItemViewDataOnTimeLine = arrayListOf<ItemViewData>()
    var listItemEffectData = arrayListOf<ItemEffectData>()
}
