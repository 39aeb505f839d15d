/*
 * Holds a background's link, category index, folder and adapter position. clone returns a new
 * object with the same values.
 */
package g3.version2.saveproject.itemData

class ItemBackgroundData(
    var link: String,
    var indexCate: Int,
    var folder: String,
    var positionInAdapter: Int,
) {
    fun clone(): ItemBackgroundData {
        return ItemBackgroundData(
            link, indexCate, folder, positionInAdapter
        )
    }
}
