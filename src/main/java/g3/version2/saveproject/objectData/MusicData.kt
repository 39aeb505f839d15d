/*
 * Serializable list of music items, each an ItemViewData, starting empty.
 */
package g3.version2.saveproject.objectData

import com.google.gson.annotations.Expose
import g3.version2.saveproject.itemData.ItemViewData

class MusicData {
    @Expose
    var listItemMusicData = arrayListOf<ItemViewData>()
}
