/*
 * Queries external images from MediaStore and sorts the rows into two groups, each split into
 * folders by bucket. One group holds images that PhotoFilter accepts; the other holds rejected
 * images whose path ends in .gif. Rows with no bucket name, or with a path containing "/." (a
 * hidden file or directory), are skipped, and rejected images that are not GIFs are dropped. The
 * MediaResult with both item lists and both folder lists goes to the subclass's onResult; a null
 * cursor gives onResult(null).
 */
package g3.videov2.module.medialoader.callback;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.Loader;

import g3.videov2.module.medialoader.bean.MediaFolder;
import g3.videov2.module.medialoader.bean.MediaItem;
import g3.videov2.module.medialoader.bean.MediaResult;
import g3.videov2.module.medialoader.filter.PhotoFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class OnMediaPhotoLoaderCallBack extends BaseLoaderCallBack<MediaResult> {

    @Override
    public Uri getQueryUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getSelectProjection() {
        // These are the columns onLoadFinish reads, and each must be listed here or
        // getColumnIndexOrThrow fails.
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED
        };
    }

    @Override
    public void onLoadFinish(Loader<Cursor> loader, Cursor data) {
        MediaResult mediaResult = new MediaResult();
        List<MediaFolder> mediaFolders = new ArrayList<>();
        List<MediaItem> mediaItems = new ArrayList<>();
        List<MediaFolder> gifFolders = new ArrayList<>();
        List<MediaItem> gifItems = new ArrayList<>();
        PhotoFilter photoFilter = new PhotoFilter();
        // A null cursor reports null here, not an empty result, so onResult must be ready for it.
        if (data == null) {
            onResult(null);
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
            // A path such as /sdcard/.thumbnails/a.jpg contains "/." and is skipped, as is any row
            // without a bucket name.
            if (folderName != null && !path.contains("/.")) {
                // Photos get a duration of -1 and a size of 0x0, since the projection reads no
                // width or height.
                MediaItem item = new MediaItem(id, name, path, size, modified, -1, 0, 0);
                MediaFolder mediaFolder = new MediaFolder();
                mediaFolder.setId(folderId);
                mediaFolder.setName(folderName);
                if (photoFilter.accept(item.getPath())) {
                    // Existing folders are found through MediaFolder equality, so the first row of
                    // a bucket creates the folder and sets its cover, and later rows only add
                    // their item.
                    if (mediaFolders.contains(mediaFolder)) {
                        mediaFolders.get(mediaFolders.indexOf(mediaFolder)).addItem(item);
                    } else {
                        mediaFolder.setCover(path);
                        mediaFolder.addItem(item);
                        mediaFolders.add(mediaFolder);
                    }
                    mediaItems.add(item);
                } else {
                    // Only rejected paths ending in .gif, in any letter case, go to the GIF lists.
                    if(item.getPath().toUpperCase().endsWith(".GIF".toUpperCase())) {
                        if (gifFolders.contains(mediaFolder)) {
                            gifFolders.get(gifFolders.indexOf(mediaFolder)).addItem(item);
                        } else {
                            mediaFolder.setCover(path);
                            mediaFolder.addItem(item);
                            gifFolders.add(mediaFolder);
                        }
                        gifItems.add(item);
                    }
                }
            }
        }

        mediaResult.folders = mediaFolders;
        mediaResult.items = mediaItems;
        mediaResult.listFoldersGif = gifFolders;
        mediaResult.listItemGif = gifItems;
        onResult(mediaResult);
    }
}
