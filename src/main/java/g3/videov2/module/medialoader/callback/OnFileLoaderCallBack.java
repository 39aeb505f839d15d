/*
 * Turns a finished MediaStore files cursor into a FileResult. Each row becomes a FileItem carrying
 * its id, name, path, size, MIME type and modification time, and every size is added to a running
 * total. Subclasses receive the result through onResult, called once after the cursor is
 * exhausted. The constructors pass an optional FileProperty or FileType on to
 * BaseFileLoaderCallBack.
 */
package g3.videov2.module.medialoader.callback;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.Loader;

import g3.videov2.module.medialoader.bean.FileItem;
import g3.videov2.module.medialoader.bean.FileProperty;
import g3.videov2.module.medialoader.bean.FileResult;
import g3.videov2.module.medialoader.bean.FileType;

import java.util.ArrayList;
import java.util.List;

public abstract class OnFileLoaderCallBack extends BaseFileLoaderCallBack<FileResult> {

    public OnFileLoaderCallBack() {
        super();
    }

    public OnFileLoaderCallBack(FileProperty property) {
        super(property);
    }

    public OnFileLoaderCallBack(FileType type) {
        super(type);
    }

    @Override
    public void onLoadFinish(Loader<Cursor> loader, Cursor data) {
        List<FileItem> list = new ArrayList<>();
        long totalSize = 0;
        // Reads onward from the cursor's current position. getColumnIndexOrThrow throws
        // IllegalArgumentException if the query lacks any of these columns.
        while (data.moveToNext()) {
            FileItem item = new FileItem();
            int id = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
            String mime = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            long modified = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
            item.setId(id);
            item.setDisplayName(name);
            item.setPath(path);
            item.setSize(size);
            item.setMime(mime);
            item.setModified(modified);
            list.add(item);
            // Sizes are in bytes, so rows of 100 and 250 give a total of 350. An empty cursor
            // yields 0 and an empty list.
            totalSize += size;
        }
        onResult(new FileResult(totalSize, list));
    }
}
