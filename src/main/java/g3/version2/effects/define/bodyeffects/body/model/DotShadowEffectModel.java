/*
 * Holds the settings of a dot shadow body effect: a colour plus four numeric settings (horizontal
 * shift, intensity, range, filter). Each has a default and a current value, and the numeric ones
 * also have a min and a max. Every field has a plain getter and setter, and none of them checks or
 * clamps, so keeping a current value inside its bounds is left to whoever sets it. Colours are
 * packed ARGB ints, and both colour fields start as Color.YELLOW.
 */
package g3.version2.effects.define.bodyeffects.body.model;

import android.graphics.Color;

// Java so that the accessor calls of ItemDotShadowBodyEffect and Kotlin property access both work.
public class DotShadowEffectModel {
    /**
     * Default and current are separate fields, so setting one never changes the other. The same
     * holds for every default/current pair below.
     */
    private int colorDefault = Color.YELLOW;
    private int colorCurrent = Color.YELLOW;

    /**
     * Horizontal shift runs from 0 to 400 and starts at 50, the widest span of the four numeric
     * settings.
     */
    private float minHorizontalShift = 0f;
    /**
     * Current values start equal to their defaults, each inside its min..max range.
     */
    private float horizontalShiftDefault = 50f;
    private float horizontalShiftCurrent = 50f;
    private float maxHorizontalShift = 400f;


    /**
     * Intensity spans only 0.01 to 0.02, so small changes have a large relative effect.
     */
    private float intensityDefault = 0.01f;
    private float minIntensity = 0.01f;
    private float maxIntensity = 0.02f;
    private float intensityCurrent = 0.01f;

    /**
     * Range runs from 1 to 50 with a default of 4, so the default sits near the low end.
     */
    private float rangeDefault = 4f;
    private float rangeCurrent = 4f;
    private float minRange = 1f;
    private float maxRange = 50f;

    /**
     * Filter runs from 0.5 to 1.8 with a default of 1, so it can be moved both below and above its
     * default.
     */
    private float filterDefault = 1f;
    private float filterCurrent = 1f;
    private float minFilter = 0.5f;
    private float maxFilter = 1.8f;

    public int getColorDefault() {
        return colorDefault;
    }

    /**
     * Any int is stored as given, including one whose alpha is zero.
     */
    public void setColorDefault(int colorDefault) {
        this.colorDefault = colorDefault;
    }

    public int getColorCurrent() {
        return colorCurrent;
    }

    public void setColorCurrent(int colorCurrent) {
        this.colorCurrent = colorCurrent;
    }

    public float getMinHorizontalShift() {
        return minHorizontalShift;
    }

    /**
     * Changing a bound does not pull horizontalShiftCurrent back inside the new range.
     */
    public void setMinHorizontalShift(float minHorizontalShift) {
        this.minHorizontalShift = minHorizontalShift;
    }

    public float getHorizontalShiftDefault() {
        return horizontalShiftDefault;
    }

    public void setHorizontalShiftDefault(float horizontalShiftDefault) {
        this.horizontalShiftDefault = horizontalShiftDefault;
    }

    public float getHorizontalShiftCurrent() {
        return horizontalShiftCurrent;
    }

    public void setHorizontalShiftCurrent(float horizontalShiftCurrent) {
        this.horizontalShiftCurrent = horizontalShiftCurrent;
    }

    public float getMaxHorizontalShift() {
        return maxHorizontalShift;
    }

    public void setMaxHorizontalShift(float maxHorizontalShift) {
        this.maxHorizontalShift = maxHorizontalShift;
    }

    public float getIntensityDefault() {
        return intensityDefault;
    }

    public void setIntensityDefault(float intensityDefault) {
        this.intensityDefault = intensityDefault;
    }

    public float getMinIntensity() {
        return minIntensity;
    }

    public void setMinIntensity(float minIntensity) {
        this.minIntensity = minIntensity;
    }

    public float getMaxIntensity() {
        return maxIntensity;
    }

    public void setMaxIntensity(float maxIntensity) {
        this.maxIntensity = maxIntensity;
    }

    public float getIntensityCurrent() {
        return intensityCurrent;
    }

    /**
     * Stored as given; a value outside minIntensity..maxIntensity is not clamped here.
     */
    public void setIntensityCurrent(float intensityCurrent) {
        this.intensityCurrent = intensityCurrent;
    }

    public float getRangeDefault() {
        return rangeDefault;
    }

    public void setRangeDefault(float rangeDefault) {
        this.rangeDefault = rangeDefault;
    }

    public float getRangeCurrent() {
        return rangeCurrent;
    }

    public void setRangeCurrent(float rangeCurrent) {
        this.rangeCurrent = rangeCurrent;
    }

    public float getMinRange() {
        return minRange;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public float getFilterDefault() {
        return filterDefault;
    }

    public void setFilterDefault(float filterDefault) {
        this.filterDefault = filterDefault;
    }

    public float getFilterCurrent() {
        return filterCurrent;
    }

    public void setFilterCurrent(float filterCurrent) {
        this.filterCurrent = filterCurrent;
    }

    public float getMinFilter() {
        return minFilter;
    }

    public void setMinFilter(float minFilter) {
        this.minFilter = minFilter;
    }

    public float getMaxFilter() {
        return maxFilter;
    }

    public void setMaxFilter(float maxFilter) {
        this.maxFilter = maxFilter;
    }
}
