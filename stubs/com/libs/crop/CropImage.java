/*
 * Stand-in for the image cropper library the app calls as com.libs.crop (not served on Maven Central).
 * Replaces com.libs.crop.CropImage: only toOvalBitmap, which the crop fragments call for oval crops.
 */
package com.libs.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class CropImage {

    private CropImage() {
    }

    /** The bitmap inside the oval that fills it; the corners outside the oval are transparent. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        return output;
    }
}
