package g3.videov2.module.permissionutils.utils;

import android.Manifest;
import android.os.Build;

/**
 * The permission groups the screens ask for, per Android version: media reading is split by kind
 * from Android 13 (API 33); before that it is external storage (and writing it up to Android 9).
 */
public class PermissionConstants {
    public static String[] listPermissionsStorage = storage();
    public static String[] listPermissionsAudio = audio();
    public static String[] listPermissionsCamera = concat(new String[]{Manifest.permission.CAMERA}, storage());
    public static String[] listPermissionsRecord = new String[]{Manifest.permission.RECORD_AUDIO};

    public static String[] getListPermissionsStorage() {
        return listPermissionsStorage;
    }

    private static String[] storage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static String[] audio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return storage();
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
