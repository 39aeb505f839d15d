/*
 * Builds blurred copies of a bitmap by drawing it onto a new ARGB_8888 bitmap several times, each
 * pass at reduced alpha and with a growing scale or a growing horizontal or vertical offset. Each
 * method creates its own canvas, matrix and paint, so calls share no state, and the source bitmap
 * is only read.
 */
package g3.version2.photos.transform.objectdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RadialBlur {

    public static Bitmap scaleCenterRadialBlur(Bitmap baseBitmap, int pivotX, int pivotY, float factor, int radialSize) {
        Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        canvas.drawBitmap(baseBitmap, matrix, paint);
        // 255 / 5.0f is 51.0, cast to 51, so each extra layer is drawn at about 20% opacity over
        // the opaque copy drawn just before.
        paint.setAlpha((int) (255 / 5.0f));
        // pivotX, pivotY below are your desired center point for the scale
        for (int i = 0; i < radialSize; i++) {
            // Scale grows linearly around the pivot: with factor 0.02, i = 3 gives 1.06. i = 0
            // redraws at scale 1, and radialSize 0 or less returns only the opaque copy.
            float scale = 1 + i * factor;
            matrix.setScale(scale, scale, pivotX, pivotY);
            canvas.drawBitmap(baseBitmap, matrix, paint);
        }
        return bitmap;
    }

    public static Bitmap horizontalRadialBlur(Bitmap baseBitmap, int alpha, int repeatTime, float factor) {
        Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        canvas.drawBitmap(baseBitmap, matrix, paint);
        paint.setAlpha(alpha);
        for (int i = 0; i < repeatTime; i++) {
            // The first pass draws with a null paint, so it is fully opaque at the origin, on top
            // of the identical copy drawn before the loop; repeatTime 1 therefore yields a plain
            // copy.
            if (i == 0) {
                canvas.drawBitmap(baseBitmap, 0, 0, null);
            } else {
                // Each later pass adds two mirrored layers: with factor 2, i = 3 draws copies
                // shifted 6 pixels right and 6 pixels left.
                float dx = i * factor;
                matrix.setTranslate(dx, 0);
                canvas.drawBitmap(baseBitmap, matrix, paint);
                matrix.setTranslate(dx * (-1), 0);
                canvas.drawBitmap(baseBitmap, matrix, paint);
            }
        }
        return bitmap;
    }

    /**
     * Draws into a canvas of the given size instead of the source size, with no opaque copy before
     * the loop; repeatTime 0 returns a fully transparent bitmap, and source pixels beyond width or
     * height are clipped.
     */
    public static Bitmap horizontalRadialBlur(Bitmap baseBitmap, int width, int height, int alpha, int repeatTime, float factor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        for (int i = 0; i < repeatTime; i++) {
            if (i == 0) {
                canvas.drawBitmap(baseBitmap, 0, 0, null);
            } else {
                float dx = i * factor;
                matrix.setTranslate(dx, 0);
                canvas.drawBitmap(baseBitmap, matrix, paint);
                matrix.setTranslate(dx * (-1), 0);
                canvas.drawBitmap(baseBitmap, matrix, paint);
            }
        }
        return bitmap;
    }

    public static Bitmap verticalRadialBlur(Bitmap baseBitmap, int alpha, int repeatTime, float factor) {
        Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        canvas.drawBitmap(baseBitmap, matrix, paint);
        paint.setAlpha(alpha);
        for (int i = 0; i < repeatTime; i++) {
            if (i == 0) {
                canvas.drawBitmap(baseBitmap, 0, 0, null);
            } else {
                // Same layering as the horizontal version, but the copies shift down and up by i *
                // factor pixels.
                float dy = i * factor;
                matrix.setTranslate(0, dy);
                canvas.drawBitmap(baseBitmap, matrix, paint);
                matrix.setTranslate(0, dy * (-1));
                canvas.drawBitmap(baseBitmap, matrix, paint);
            }
        }
        return bitmap;
    }
}
