/*
 * Holds the settings of a colourful party effect: a speed and a filter value, each with a default,
 * a current value and bounds, plus four colours. Only the current values and the colours have
 * public setters. The bounds and defaults have either no setter or a private one, so code outside
 * the class cannot move them through these methods.
 */
package g3.version2.effects.define.videoeffects.party.model;

import android.graphics.Color;

// Java so that the accessor calls of ItemColorful2Effect and Kotlin property access both work.
public class PartyColorful2Model {
    /**
     * defaultMinSpeed and maxSpeed are both 10, while speed starts at its minimum of 0.
     */
    private float defaultMinSpeed = 10f;
    private float maxSpeed = 10f;

    private float defaultSpeed = 0f;
    private float minSpeed = 0f;
    private float speedCurrent = defaultSpeed;

    private float defaultFilter = 127f;
    private float maxFilter = 255f;

    private float minFilter = 0f;
    /**
     * Starts at 127f, roughly half of maxFilter (255f).
     */
    private float filterCurrent = defaultFilter;

    /**
     * parseColor takes a #RRGGBB string; these four colours are held in mutable fields, so callers
     * may replace them.
     */
    private int color1 = Color.parseColor("#FFFF79");
    private int color2 = Color.parseColor("#FF6F98");
    private int color3 = Color.parseColor("#86FFFE");
    private int color4 = Color.parseColor("#9C7AF3");

    public float getDefaultMinSpeed() {
        return defaultMinSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getDefaultSpeed() {
        return defaultSpeed;
    }

    /**
     * Private, so defaultSpeed stays 0 unless code in this class changes it.
     */
    private void setDefaultSpeed(float defaultSpeed) {
        this.defaultSpeed = defaultSpeed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    private void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
    }

    public float getSpeedCurrent() {
        return speedCurrent;
    }

    /**
     * Not clamped: any float is stored, so keeping it within minSpeed..maxSpeed (0..10) is up to
     * the caller.
     */
    public void setSpeedCurrent(float speedCurrent) {
        this.speedCurrent = speedCurrent;
    }

    public float getDefaultFilter() {
        return defaultFilter;
    }

    public float getMaxFilter() {
        return maxFilter;
    }

    public float getMinFilter() {
        return minFilter;
    }

    private void setMinFilter(float minFilter) {
        this.minFilter = minFilter;
    }

    public float getFilterCurrent() {
        return filterCurrent;
    }

    /**
     * Stored as given; a value outside 0..255 is not clamped here.
     */
    public void setFilterCurrent(float filterCurrent) {
        this.filterCurrent = filterCurrent;
    }

    public int getColor1() {
        return color1;
    }

    public void setColor1(int color1) {
        this.color1 = color1;
    }

    public int getColor2() {
        return color2;
    }

    public void setColor2(int color2) {
        this.color2 = color2;
    }

    public int getColor3() {
        return color3;
    }

    public void setColor3(int color3) {
        this.color3 = color3;
    }

    public int getColor4() {
        return color4;
    }

    public void setColor4(int color4) {
        this.color4 = color4;
    }
}
