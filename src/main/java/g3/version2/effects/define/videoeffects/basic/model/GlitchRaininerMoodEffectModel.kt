/*
 * Holds two ranges for a rain glitch: an integer count from 1 to 10 and a size from 1 to 100.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchRaininerMoodEffectModel : GlitchCommonTouchEffectModel() {
    var maxNumber = 10
    var minNumber = 1
    /**
     * Integer division gives 10 / 5 = 2. maxNumber has no setter, so this default is never
     * re-derived.
     */
    var defaultNumber = maxNumber / 5
    var defaultMinNumber = 1
    var numberCurrent = defaultNumber
    var maxSize = 100f
        set(value) {
            field = value
            // With the initial maximum of 100, the default size is 50.
            defaultSize = value / 2f
        }
    var minSize = 1f
    var defaultSize = maxSize / 2f
    var defaultMinSize = 1f
    var sizeCurrent = defaultSize
}
