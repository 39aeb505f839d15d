/*
 * Callbacks for photo-list updates: one passes a loaded list with an add-more flag and an index,
 * and the other passes a duplicated item and its index.
 */
package g3.version2.photos

import java.util.ArrayList

interface ControllerPhotosListener {
    fun onLoadListPhotosCompleted(listItemPhoto: ArrayList<ItemPhoto>, isAddMore: Boolean, indexNeedAdd: Int)
    fun onDuplicateItemPhoto(itemPhoto: ItemPhoto, indexItemPhoto: Int)
}
