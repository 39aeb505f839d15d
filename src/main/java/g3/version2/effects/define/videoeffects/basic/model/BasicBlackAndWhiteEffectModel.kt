/*
 * Holds a speed range of 0 to 80, with current speed starting at 30.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlackAndWhiteEffectModel {
    val speedDefault = 30f

    var speedMin: Float = 0f
        private set
    val speedMax = 80f
    var speedCurrent = speedDefault
}
