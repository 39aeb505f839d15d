/*
 * Holds defaults, bounds and current values for a light-trails effect's speed, adjust and blur;
 * each current value starts at its default.
 */
package g3.version2.effects.define.bodyeffects.body.model

class LightTrailsBodyEffectModel {
    val defaultSpeed = 50f
    val defaultMinSpeed = 1f
    val minSpeed = 1f
    val maxSpeed = 100f
    var speedCurrent = 50f

    val defaultAdjust = 127.5f
    var defaultMinAjust = 0f
        private set
    var minAdjust = 0f
        private set
    val maxAdjust = 255f
    var adjustCurrent = 127.5f

    /**
     * Half of maxBlur: 25 / 2 = 12.5.
     */
    val defaultBlur = 12.5f
    val defaultMinBlur = 1f
    val minBlur = 1f
    val maxBlur = 25f
    var blurCurrent = 12.5f
}
