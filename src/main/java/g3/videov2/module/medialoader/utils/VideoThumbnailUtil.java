package g3.videov2.module.medialoader.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Thumbnails of video files.
 */
public class VideoThumbnailUtil {

    /**
     * The first frame of the video, or null when it can't be read.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
