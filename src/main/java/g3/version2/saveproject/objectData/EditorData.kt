/*
 * Serializable container holding the project's list of photo items.
 */
package g3.version2.saveproject.objectData

import com.google.gson.annotations.Expose
import g3.version2.saveproject.itemData.ItemPhotoData

class EditorData {
    @Expose
    var listItemPhotoData = arrayListOf<ItemPhotoData>()
}
