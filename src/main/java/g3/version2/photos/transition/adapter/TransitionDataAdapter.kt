package g3.version2.photos.transition.adapter

import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.WidthHeight
import g3.version2.photos.transition.ItemDataTransition
import g3.videoeditor.activity.MainEditorActivity

/**
 * The transition picker's list over the items the editor holds (the "none" item, the favourites
 * and the items loaded from the server), shared with EditorTransition so its changes show after a
 * notify. Binding, titles and previews are those of EditorTransitionAdapter.
 */
class TransitionDataAdapter(
    listData: ArrayList<ItemDataTransition>,
    activity: MainEditorActivity,
    widthHeightItemOverlay: WidthHeight,
    onItemClicks: (indexItem: Int, item: ItemDataTransition) -> Unit,
    updateProgress: (circleProgressBar: CircleProgressBar) -> Unit,
) : EditorTransitionAdapter(activity, widthHeightItemOverlay, onItemClicks, updateProgress) {

    init {
        this.listData = listData
    }

    /**
     * Reports the first item of the category a bind has moved into, so the caller can select that
     * category's title.
     */
    @JvmName("setOnIndexCateChangeItem")
    fun setOnIndexCateChange(onChange: (item: ItemDataTransition) -> Unit) {
        onIndexCateChange = { indexCate ->
            listData.firstOrNull { it.indexCate == indexCate }?.let(onChange)
        }
    }
}
