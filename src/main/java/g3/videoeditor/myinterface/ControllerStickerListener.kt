package g3.videoeditor.myinterface

/**
 * Callbacks from the sticker controller to its host about layer order, text edits, selection and
 * item add, move or delete.
 */
interface ControllerStickerListener {
    fun onSortLayerChange(isAfterOrBefore: Boolean)

    fun onEditText(indexItem: Int, str: String)

    fun onUnSelect()

    /**
     * Carries the removed item's index, the list size left and the sticker id.
     */
    fun onDeleteItem(indexItem: Int, size: Int, idSticker: String)

    fun onAddItem(indexItem: Int)

    fun onMovedItem(indexStart: Int, indexEnd: Int)
}
