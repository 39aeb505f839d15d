/*
 * Stands alone without the touch-effect base class and holds a speed range of 0 to 100 that starts
 * at 50.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchStripesEffectModel {
    var min = 0f
        /**
         * Only this class can assign it, and the code shown never does, so it stays 0.
         */
        private set

    var defaultMinSpeed = 0f
        private set
    val defaultSpeed = 50f
    val max = 100f
    var speedCurrent = defaultSpeed
}
