/*
 * Decides from a path's ending whether it names a still photo.
 */
package g3.videov2.module.medialoader.filter;

import java.util.Locale;

/**
 * Accepts still photo files by extension; GIFs are not accepted.
 */
public class PhotoFilter {
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".webp", ".heic", ".heif"};

    public boolean accept(String path) {
        if (path == null) return false;
        // Lowercased with Locale.US, so "IMG.JPG" matches ".jpg" whatever the device locale.
        String lower = path.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }
}
