package jp.co.cyberagent.android.gpuimage.util;

/**
 * The output size the project's GPU filters render for: Video pushes the video size here whenever
 * it changes, and the filters read it when their program is built.
 */
public class GPURatioUtils {
    public static int width = 0;
    public static int height = 0;

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int width) {
        GPURatioUtils.width = width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int height) {
        GPURatioUtils.height = height;
    }
}
