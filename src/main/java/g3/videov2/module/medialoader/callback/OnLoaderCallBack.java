/*
 * Base for ILoader callbacks: subclasses must handle the finished cursor, while a loader reset
 * does nothing by default.
 */
package g3.videov2.module.medialoader.callback;

import android.database.Cursor;

import androidx.loader.content.Loader;

import g3.videov2.module.medialoader.inter.ILoader;

public abstract class OnLoaderCallBack implements ILoader{
    @Override
    public abstract void onLoadFinish(Loader<Cursor> loader, Cursor data);

    @Override
    public void onLoaderReset() {

    }
}
