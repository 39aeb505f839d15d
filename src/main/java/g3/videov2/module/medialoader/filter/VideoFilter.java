/*
 * Accepts a path as a video when its lowercased form ends with one of a fixed set of extensions.
 */
package g3.videov2.module.medialoader.filter;

import java.util.Locale;

/**
 * Accepts video files by extension.
 */
public class VideoFilter {
    private static final String[] EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi", ".m4v", ".ts", ".flv", ".vob", ".mpg", ".mpeg", ".wmv"};

    public boolean accept(String path) {
        if (path == null) return false;
        // Locale.US keeps case folding independent of the device locale, so "CLIP.MP4" matches
        // ".mp4".
        String lower = path.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }
}
