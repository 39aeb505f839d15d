/*
 * Runs MediaStore queries through the androidx LoaderManager of a FragmentActivity. Each public
 * method hands load() an object that supplies the query (URI, projection, selection, arguments,
 * sort order) and parses the cursor; load() starts a CursorLoader under a fresh id and passes the
 * finished cursor back to that object. loadPhotos, loadMediaVideos and loadFiles pass the caller's
 * callback as it is, loadVideos repackages the media-video result, and loadAudios defines its own
 * query over the audio table. The single instance holds the id counter, so ids stay distinct
 * across all loads of the process.
 */
package g3.videov2.module.medialoader;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import g3.videov2.module.medialoader.bean.AudioItem;
import g3.videov2.module.medialoader.bean.AudioResult;
import g3.videov2.module.medialoader.bean.MediaFolder;
import g3.videov2.module.medialoader.bean.MediaItem;
import g3.videov2.module.medialoader.bean.MediaResult;
import g3.videov2.module.medialoader.bean.VideoFolder;
import g3.videov2.module.medialoader.bean.VideoItem;
import g3.videov2.module.medialoader.bean.VideoResult;
import g3.videov2.module.medialoader.callback.BaseLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnAudioLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnFileLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnMediaPhotoLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnMediaVideoLoaderCallBack;
import g3.videov2.module.medialoader.callback.OnVideoLoaderCallBack;
import g3.videov2.module.medialoader.inter.ILoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs MediaStore queries through the activity's LoaderManager; each call gets its own loader id,
 * so several loads of one kind can run in the same activity. Results arrive on the main thread.
 */
public class MediaLoader {

    /**
     * Created on the first getLoader call and kept for the life of the process, along with its id
     * counter.
     */
    private static MediaLoader loader;
    /**
     * Starts at 1000 and grows by one per load; restartLoader with an id already in use replaces
     * that loader, so fresh ids let loads run side by side.
     */
    private int nextLoaderId = 1000;

    private MediaLoader() {
    }

    public static MediaLoader getLoader() {
        if (loader == null) {
            loader = new MediaLoader();
        }
        return loader;
    }

    public void loadPhotos(FragmentActivity activity, OnMediaPhotoLoaderCallBack callBack) {
        load(activity, callBack);
    }

    public void loadMediaVideos(FragmentActivity activity, OnMediaVideoLoaderCallBack callBack) {
        load(activity, callBack);
    }

    public void loadFiles(FragmentActivity activity, OnFileLoaderCallBack callBack) {
        load(activity, callBack);
    }

    /**
     * The videos of loadMediaVideos as video items and folders.
     */
    public void loadVideos(FragmentActivity activity, final OnVideoLoaderCallBack callBack) {
        // Each MediaFolder becomes a VideoFolder with the same id, name and cover, and each of its
        // items becomes a VideoItem placed in both that folder and the flat list; with folders of
        // 3 and 2 videos the result has 2 folders and 5 items, the first folder's 3 coming first.
        load(activity, new OnMediaVideoLoaderCallBack() {
            @Override
            public void onResult(MediaResult result) {
                List<VideoFolder> folders = new ArrayList<>();
                List<VideoItem> items = new ArrayList<>();
                for (MediaFolder mediaFolder : result.getListFolders()) {
                    VideoFolder folder = new VideoFolder();
                    folder.setId(mediaFolder.getId());
                    folder.setName(mediaFolder.getName());
                    folder.setCover(mediaFolder.getCover());
                    for (MediaItem mediaItem : mediaFolder.getListMediaItem()) {
                        VideoItem item = toVideoItem(mediaItem);
                        folder.addItem(item);
                        items.add(item);
                    }
                    folders.add(folder);
                }
                callBack.onResult(new VideoResult(folders, items));
            }
        });
    }

    public void loadAudios(FragmentActivity activity, final OnAudioLoaderCallBack callBack) {
        load(activity, new BaseLoaderCallBack<AudioResult>() {
            @Override
            public android.net.Uri getQueryUri() {
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            @Override
            public String[] getSelectProjection() {
                return new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.DURATION
                };
            }

            @Override
            public void onLoadFinish(Loader<Cursor> loader, Cursor data) {
                List<AudioItem> items = new ArrayList<>();
                if (data != null) {
                    // Walks every row from before the first; a null cursor gives an empty
                    // AudioResult.
                    while (data.moveToNext()) {
                        String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        // Rows without a path are skipped, as are paths with a name that starts
                        // with a dot, so "/sdcard/.cache/a.mp3" is dropped.
                        if (path == null || path.contains("/.")) continue;
                        // getColumnIndexOrThrow throws for a column not in the projection; all six
                        // read here are in it.
                        items.add(new AudioItem(
                                data.getInt(data.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                                data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                                path,
                                data.getLong(data.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)),
                                data.getLong(data.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)),
                                data.getLong(data.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))));
                    }
                }
                // Goes through this callback's own onResult, which forwards to the caller's
                // callback.
                onResult(new AudioResult(items));
            }

            @Override
            public void onResult(AudioResult result) {
                callBack.onResult(result);
            }
        });
    }

    /**
     * Copies the six shared columns, so the VideoItem carries the same id, name, path, size,
     * modified time and duration.
     */
    private static VideoItem toVideoItem(MediaItem mediaItem) {
        return new VideoItem(mediaItem.getId(), mediaItem.getDisplayName(), mediaItem.getPath(),
                mediaItem.getSize(), mediaItem.getModified(), mediaItem.getDuration());
    }

    private void load(FragmentActivity activity, final ILoader iLoader) {
        // With no activity nothing is queried and the callback is never called.
        if (activity == null) return;
        final FragmentActivity context = activity;
        // Post-increment: the first load uses id 1000, the next 1001.
        LoaderManager.getInstance(activity).restartLoader(nextLoaderId++, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The query parts are read from the callback when the loader is created.
                return new CursorLoader(context, iLoader.getQueryUri(), iLoader.getSelectProjection(),
                        iLoader.getSelections(), iLoader.getSelectionsArgs(), iLoader.getSortOrderSql());
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                iLoader.onLoadFinish(loader, data);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                // Called when the loader's cursor is about to be released, for example as the
                // activity is destroyed; the cursor must not be used after this.
                iLoader.onLoaderReset();
            }
        });
    }
}
