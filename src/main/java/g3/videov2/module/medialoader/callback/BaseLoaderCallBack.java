package g3.videov2.module.medialoader.callback;

import android.provider.MediaStore;

/**
 * A loader callback that turns its cursor into a result of type T. By default the query has no
 * selection and returns the newest rows first.
 */
public abstract class BaseLoaderCallBack<T> extends OnLoaderCallBack {

    public abstract void onResult(T result);

    @Override
    public String getSelections() {
        return null;
    }

    @Override
    public String[] getSelectionsArgs() {
        return null;
    }

    @Override
    public String getSortOrderSql() {
        return MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    }
}
