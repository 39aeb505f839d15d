package g3.videoeditor.apdapter;

import androidx.recyclerview.widget.RecyclerView;

import g3.videoeditor.myinterface.OnItemClickSticker;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the editor's list adapters: the click listener and the selected / unselected index.
 * Written in Java so that both the property and the get/set spellings the adapters use reach the
 * same fields.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public final String tag = "TextStickerAdapter";
    private OnItemClickSticker onItemClick = null;
    private Function0<Unit> onShowLayoutAdjust = null;

    private int indexSelected = -1;
    private int indexUnSelect = -1;

    public OnItemClickSticker getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClickSticker listener) {
        onItemClick = listener;
    }

    public Function0<Unit> getOnShowLayoutAdjust() {
        return onShowLayoutAdjust;
    }

    public void setOnShowLayoutAdjust(Function0<Unit> onShowLayoutAdjust) {
        this.onShowLayoutAdjust = onShowLayoutAdjust;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public int getIndexUnSelect() {
        return indexUnSelect;
    }

    public void setIndexUnSelect(int indexUnSelect) {
        this.indexUnSelect = indexUnSelect;
    }

    public int getIndexSelected1() {
        return indexSelected;
    }

    public void setIndexSelected1(int indexSelect) {
        setIndexSelected1(indexSelect, true);
    }

    /**
     * Selecting the same index again does not rebind anything. It only opens the adjust panel,
     * when asked to and when the callback has been set.
     */
    public void setIndexSelected1(int indexSelect, boolean isShowAdjust) {
        if (indexSelected == indexSelect) {
            if (isShowAdjust && onShowLayoutAdjust != null) onShowLayoutAdjust.invoke();
            return;
        }

        // The old selection is stored so the next bind can clear its highlight, and both rows are
        // rebound. On the first selection, indexSelected is still -1 and is passed on as the old
        // index.
        indexUnSelect = indexSelected;
        notifyItemChanged(indexUnSelect);

        indexSelected = indexSelect;
        notifyItemChanged(indexSelected);
    }
}
