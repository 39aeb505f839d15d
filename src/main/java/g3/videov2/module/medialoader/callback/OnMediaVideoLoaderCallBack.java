/*
 * Queries external videos from MediaStore and groups the rows that pass VideoFilter into folders
 * by bucket, storing duration, width and height on each MediaItem. Rows with no bucket name, or
 * with a path containing "/.", are skipped. onResult is called once, and gets empty lists when the
 * cursor is null.
 */
package g3.videov2.module.medialoader.callback;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.Loader;

import g3.videov2.module.medialoader.bean.MediaFolder;
import g3.videov2.module.medialoader.bean.MediaItem;
import g3.videov2.module.medialoader.bean.MediaResult;
import g3.videov2.module.medialoader.filter.VideoFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class OnMediaVideoLoaderCallBack extends BaseLoaderCallBack<MediaResult> {

    @Override
    public Uri getQueryUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getSelectProjection() {
        // Image and video MediaStore constants are mixed here and in onLoadFinish. The Images
        // constants name the same columns as their Video counterparts, so the lookups still match.
        return new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };
    }

    @Override
    public void onLoadFinish(Loader<Cursor> loader, Cursor data) {
        List<MediaFolder> mediaFolders = new ArrayList<>();
        List<MediaItem> mediaItems = new ArrayList<>();
        VideoFilter videoFilter = new VideoFilter();
        // A null cursor still produces a MediaResult with empty lists rather than null.
        if (data == null) {
            onResult(new MediaResult(mediaFolders, mediaItems));
            return;
        }
        while (data.moveToNext()) {
            String folderId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
            String folderName = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            int id = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            long modified = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
            // MediaStore reports duration in milliseconds.
            long duration = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));


            int width = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
            int height = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
            // Logs every row, including rows that are skipped later.
            Log.d("OnMediaVideoLoaderCallBack", "width = "+width +" height = "+height+" DURATION = "+duration);
            if (folderName != null && !path.contains("/.")) {
                MediaItem item = new MediaItem(id, name, path, size, modified, duration,  width,  height);
                // Videos the filter rejects are dropped outright; there is no second list like the
                // GIF one in the photo callback.
                if (videoFilter.accept(item.getPath())) {
                    MediaFolder mediaFolder = new MediaFolder();
                    mediaFolder.setId(folderId);
                    mediaFolder.setName(folderName);
                    // The first accepted row of a bucket creates the folder and sets its cover to
                    // that row's path. Later rows in the same bucket are matched through
                    // MediaFolder equality and only add their item.
                    if (mediaFolders.contains(mediaFolder)) {
                        mediaFolders.get(mediaFolders.indexOf(mediaFolder)).addItem(item);
                    } else {
                        mediaFolder.setCover(path);
                        mediaFolder.addItem(item);
                        mediaFolders.add(mediaFolder);
                    }
                    mediaItems.add(item);
                }
            }
        }
        // Items keep cursor order, both in the flat list and inside each folder.
        onResult(new MediaResult(mediaFolders, mediaItems));
    }


}
