package g3.videov2.module.medialoader.inter;

import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.Loader;

/**
 * A MediaStore query (uri, projection, selection, order) and what to do with its cursor.
 */
public interface ILoader {
    Uri getQueryUri();

    String[] getSelectProjection();

    String getSelections();

    String[] getSelectionsArgs();

    String getSortOrderSql();

    void onLoadFinish(Loader<Cursor> loader, Cursor data);

    void onLoaderReset();
}
