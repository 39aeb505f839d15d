/*
 * Static helpers with no shared state: dp to pixel conversion through the display metrics,
 * resource lookups through ContextCompat, a language check, EXIF-based reorientation of decoded
 * bitmaps, bitmap file writing and Glide image loading. The PNG and JPEG savers share one private
 * writer that differs only in compression format, always at quality 100. drawableToBitmap reuses a
 * BitmapDrawable's own bitmap and otherwise renders the drawable into a new ARGB_8888 bitmap.
 */
package zensaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Small helpers shared by every screen: dp conversion, resources, locale, bitmap files.
 */
public class ExtraUtils {

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Drawable getDrawable(Context context, int idDrawable) {
        return ContextCompat.getDrawable(context, idDrawable);
    }

    public static int getColor(Context context, int idColor) {
        return ContextCompat.getColor(context, idColor);
    }

    /** True when the device language is Vietnamese, for the lists that carry a Vietnamese name. */
    public static boolean isLocaleVn() {
        return "vi".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Turns a bitmap decoded from [path] upright according to the file's EXIF orientation.
     * A file without EXIF data (or that can't be read) gives the bitmap back as it is.
     */
    public static Bitmap autoRotateBitmapNoHandle(Bitmap bitmap, String path) {
        // A null bitmap or path returns the input unchanged, so null in gives null out.
        if (bitmap == null || path == null) return bitmap;
        int orientation;
        try {
            // A file without the tag reads as ORIENTATION_NORMAL, which reaches the default branch
            // below.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.postScale(1, -1); break;
            // Transpose and transverse combine a rotation with a horizontal mirror; post calls
            // apply in order, so the mirror acts on the already rotated image.
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.postRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.postRotate(270); matrix.postScale(-1, 1); break;
            // Normal, undefined and unknown values return the very same bitmap object, with no
            // copy made.
            default: return bitmap;
        }
        // A 90 or 270 degree matrix swaps the sides, e.g. 4000x3000 becomes 3000x4000; the input
        // bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmapToPNG(Bitmap bitmap, String fullPath) {
        saveBitmap(bitmap, fullPath, Bitmap.CompressFormat.PNG);
    }

    public static void saveBitmapToJPG(Bitmap bitmap, String fullPath) {
        saveBitmap(bitmap, fullPath, Bitmap.CompressFormat.JPEG);
    }

    private static void saveBitmap(Bitmap bitmap, String fullPath, Bitmap.CompressFormat format) {
        // With a null bitmap or path no file is opened or created.
        if (bitmap == null || fullPath == null) return;
        try (FileOutputStream out = new FileOutputStream(fullPath)) {
            // PNG is lossless and ignores the quality value; JPEG uses it as its highest setting.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            // The exception is printed and not rethrown, so the caller gets no signal that nothing
            // was written.
            e.printStackTrace();
        }
    }

    public static void removeGlobalOnLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // A null view is ignored.
        if (view != null) view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void displayImage(Context context, ImageView imageView, String path) {
        Glide.with(context).load(path).into(imageView);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap, shared with the drawable rather than copied.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; Math.max turns that into 1, giving a 1x1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds span the whole canvas so the drawable fills the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
