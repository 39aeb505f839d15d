package g3.videoeditor.apdapter

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.myinterface.OnItemClickSticker

abstract class BaseAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null
    lateinit var onShowLayoutAdjust: () -> Unit

    var indexSelected = -1
    var indexUnSelect = -1

    fun getIndexSelected1(): Int = indexSelected

    /**
     * Selecting the same index again does not rebind anything. It only opens the adjust panel,
     * when asked to and when the callback has been set.
     */
    fun setIndexSelected1(indexSelect: Int, isShowAdjust: Boolean = true) {
        if (indexSelected == indexSelect) {
            if (isShowAdjust && this::onShowLayoutAdjust.isInitialized) onShowLayoutAdjust.invoke()
            return
        }

        // The old selection is stored so the next bind can clear its highlight, and both rows are
        // rebound. On the first selection, indexSelected is still -1 and is passed on as the old
        // index.
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)

        indexSelected = indexSelect
        notifyItemChanged(indexSelected)
    }

}
