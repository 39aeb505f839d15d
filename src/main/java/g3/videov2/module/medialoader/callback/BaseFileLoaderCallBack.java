/*
 * Builds the MediaStore Files query for files whose paths end in the given suffixes. The selection
 * and its arguments must stay in step: one LIKE clause per suffix joined with OR, and one pattern
 * per clause in the same order. The sort order and the abstract onResult come from
 * BaseLoaderCallBack.
 */
package g3.videov2.module.medialoader.callback;

import android.net.Uri;
import android.provider.MediaStore;

import g3.videov2.module.medialoader.bean.FileProperty;
import g3.videov2.module.medialoader.bean.FileType;

/**
 * Queries the MediaStore Files table for the files whose names end in the property's suffixes (all
 * files when there is no property).
 */
public abstract class BaseFileLoaderCallBack<T> extends BaseLoaderCallBack<T> {

    private final FileProperty property;

    public BaseFileLoaderCallBack() {
        // The cast picks the FileProperty constructor, since a bare null would fit both it and the
        // FileType one.
        this((FileProperty) null);
    }

    public BaseFileLoaderCallBack(FileProperty property) {
        this.property = property;
    }

    public BaseFileLoaderCallBack(FileType type) {
        this(type.getProperty());
    }

    @Override
    public Uri getQueryUri() {
        // The Files table of the external volume, which lists files of every kind.
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public String[] getSelectProjection() {
        return new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
    }

    @Override
    public String getSelections() {
        // A null selection means no WHERE clause, so every Files row is returned.
        if (property == null || property.getSuffixes().length == 0) return null;
        StringBuilder selection = new StringBuilder();
        // For ZIP this gives "_data LIKE ? OR _data LIKE ? OR _data LIKE ?".
        for (int i = 0; i < property.getSuffixes().length; i++) {
            if (i > 0) selection.append(" OR ");
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
        }
        return selection.toString();
    }

    @Override
    public String[] getSelectionsArgs() {
        if (property == null || property.getSuffixes().length == 0) return null;
        String[] args = new String[property.getSuffixes().length];
        for (int i = 0; i < args.length; i++) {
            // The leading % matches any prefix, so the ZIP arguments are "%.zip", "%.rar" and
            // "%.7z"; SQLite LIKE ignores ASCII case, so ".ZIP" matches too.
            args[i] = "%" + property.getSuffixes()[i];
        }
        return args;
    }
}
