/*
 * Holds the settings of a basic heart magnifier: size, scale, horizontal and vertical position,
 * stroke size and blur, each with a default, a current value and bounds, plus a colour and
 * sCanvas. Several bounds are read from Video.INSTANCE's frame size when an instance is built. A
 * model made before the video size is known, or kept after it changes, therefore carries the
 * bounds of that moment. Only setMaxScale touches a second field; every other setter just stores
 * its value without clamping.
 */
package g3.version2.effects.define.videoeffects.basic.model;

import android.graphics.Color;
import g3.videoeditor.Video;

// Java so that the accessor calls of ItemHeartMagnifierEffect and Kotlin property access both work.
public class BasicHeartMagnifierEffectModel {
    private float defaultSize = 30f;
    /**
     * Size and horizontal position are bounded by the frame width, vertical position by the frame
     * height. With 1920x1080 that gives 0..1920 and 0..1080.
     */
    private float maxSize = (float) Video.INSTANCE.getWidthHeightVideo().getWidth();
    private float minSize = 0f;
    /**
     * Each current value copies its default once, at construction; later changes to a default do
     * not carry over.
     */
    private float sizeCurrent = defaultSize;
    /**
     * Half the summed sides, so 1920x1080 gives 1500 and a default of 300. Setting it resets only
     * defaultScale.
     */
    private float maxScale = (((float) Video.INSTANCE.getWidthHeightVideo().getWidth() + Video.INSTANCE.getWidthHeightVideo().getHeight()) / 2f);
    /**
     * defaultScale is one fifth of maxScale at construction, but setDefaultScale can later break
     * that ratio.
     */
    private float defaultScale = maxScale / 5;
    private float minScale = 0f;
    private float scaleCurrent = defaultScale;
    private float defaultHorizontal = 50f;
    private float maxHorizontal = (float) Video.INSTANCE.getWidthHeightVideo().getWidth();
    private float minHorizontal = 0f;
    private float horizontalCurrent = defaultHorizontal;
    private float defaultVertical = 50f;
    private float maxVertical = (float) Video.INSTANCE.getWidthHeightVideo().getHeight();
    private float minVertical = 0f;
    /**
     * Starts at 50, the same value as both position defaults.
     */
    private float verticalCurrent = defaultHorizontal;

    /* color */
    private int color = Color.BLACK;
    /**
     * One eightieth of the summed sides: 1920x1080 gives 3000 / 80 = 37.5.
     */
    private float maxStrokeSize = (Video.INSTANCE.getWidthHeightVideo().getWidth() + Video.INSTANCE.getWidthHeightVideo().getHeight()) / 80f;
    private float minStrokeSize = 0f;
    /**
     * The default stroke is zero, unlike the dash magnifier's 1.
     */
    private float defaultStrokeSize = 0f;
    private float strokeSizeCurrent = defaultStrokeSize;
    /**
     * Blur runs from 0 to 25 and starts at 1. blurCurrent is a literal 1 rather than a copy of
     * defaultBlur, so the two agree only while defaultBlur is 1.
     */
    private float defaultBlur = 1f;
    private float maxBlur = 25f;
    private float minBlur = 0f;
    private float blurCurrent = 1f;
    /**
     * sCanvas starts at 0 and is only stored and returned here.
     */
    private int sCanvas = 0;

    public float getDefaultSize() {
        return defaultSize;
    }

    public void setDefaultSize(float defaultSize) {
        this.defaultSize = defaultSize;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }

    public float getMinSize() {
        return minSize;
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    public float getSizeCurrent() {
        return sizeCurrent;
    }

    public void setSizeCurrent(float sizeCurrent) {
        this.sizeCurrent = sizeCurrent;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        // Keeps defaultScale at one fifth of the new maximum: setting 1000 makes it 200.
        defaultScale = maxScale / 5;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    /**
     * Stored as given; the next call to setMaxScale overwrites it.
     */
    public void setDefaultScale(float defaultScale) {
        this.defaultScale = defaultScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getScaleCurrent() {
        return scaleCurrent;
    }

    public void setScaleCurrent(float scaleCurrent) {
        // Not clamped to minScale..maxScale here.
        this.scaleCurrent = scaleCurrent;
    }

    public float getDefaultHorizontal() {
        return defaultHorizontal;
    }

    public void setDefaultHorizontal(float defaultHorizontal) {
        this.defaultHorizontal = defaultHorizontal;
    }

    public float getMaxHorizontal() {
        return maxHorizontal;
    }

    public void setMaxHorizontal(float maxHorizontal) {
        this.maxHorizontal = maxHorizontal;
    }

    public float getMinHorizontal() {
        return minHorizontal;
    }

    public void setMinHorizontal(float minHorizontal) {
        this.minHorizontal = minHorizontal;
    }

    public float getHorizontalCurrent() {
        return horizontalCurrent;
    }

    public void setHorizontalCurrent(float horizontalCurrent) {
        this.horizontalCurrent = horizontalCurrent;
    }

    public float getDefaultVertical() {
        return defaultVertical;
    }

    public void setDefaultVertical(float defaultVertical) {
        this.defaultVertical = defaultVertical;
    }

    public float getMaxVertical() {
        return maxVertical;
    }

    public void setMaxVertical(float maxVertical) {
        this.maxVertical = maxVertical;
    }

    public float getMinVertical() {
        return minVertical;
    }

    public void setMinVertical(float minVertical) {
        this.minVertical = minVertical;
    }

    public float getVerticalCurrent() {
        return verticalCurrent;
    }

    public void setVerticalCurrent(float verticalCurrent) {
        this.verticalCurrent = verticalCurrent;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getMaxStrokeSize() {
        return maxStrokeSize;
    }

    public void setMaxStrokeSize(float maxStrokeSize) {
        this.maxStrokeSize = maxStrokeSize;
    }

    public float getMinStrokeSize() {
        return minStrokeSize;
    }

    public void setMinStrokeSize(float minStrokeSize) {
        this.minStrokeSize = minStrokeSize;
    }

    public float getDefaultStrokeSize() {
        return defaultStrokeSize;
    }

    public void setDefaultStrokeSize(float defaultStrokeSize) {
        this.defaultStrokeSize = defaultStrokeSize;
    }

    public float getStrokeSizeCurrent() {
        return strokeSizeCurrent;
    }

    public void setStrokeSizeCurrent(float strokeSizeCurrent) {
        // Any float is stored, including one below minStrokeSize or above maxStrokeSize.
        this.strokeSizeCurrent = strokeSizeCurrent;
    }

    public float getDefaultBlur() {
        return defaultBlur;
    }

    public void setDefaultBlur(float defaultBlur) {
        this.defaultBlur = defaultBlur;
    }

    public float getMaxBlur() {
        return maxBlur;
    }

    public void setMaxBlur(float maxBlur) {
        this.maxBlur = maxBlur;
    }

    public float getMinBlur() {
        return minBlur;
    }

    public void setMinBlur(float minBlur) {
        this.minBlur = minBlur;
    }

    public float getBlurCurrent() {
        return blurCurrent;
    }

    public void setBlurCurrent(float blurCurrent) {
        this.blurCurrent = blurCurrent;
    }

    public int getSCanvas() {
        return sCanvas;
    }

    public void setSCanvas(int sCanvas) {
        this.sCanvas = sCanvas;
    }
}
