/*
 * Holds limits and current values for a fisheye effect's speed, filter, range, size and
 * distortion.
 */
package g3.version2.effects.define.videoeffects.basic.model

/* Fisheye2 - 2 */
class BasicFisheye2EffectModel{
    val defaultSpeed = 1.0f

    var min = 0f
        private set
    val defaultMinSpeed = 15.0f
    val max = 60.0f

    /* filter */
    var mFilterMin = min
    var mFilterDefault = 1.5f
    /**
     * Equals mFilterDefault, so the filter starts at its upper bound, 1.5.
     */
    var mFilterMax = mFilterDefault
    var mFilterCurrent = mFilterDefault

    /* range */
    var mRangeMin = min
    var mRangeDefault = 0.15f
    var mRangeMinDefault = 0.2f
    var mRangeMax = 0.3f
    var mRangeCurrent = mRangeDefault

    /* size */
    var mSizeDefault = min
    var maxSize = 0.6f
    /**
     * This and sizeCurrent both start at mSizeDefault, which is min, so size starts at 0.
     */
    var mixSize = mSizeDefault
    var sizeCurrent = mixSize

    /* distort */
    var mDistortMin = min
    var mDistortDefault = 0.3f
    var mDistortMax = 0.7f
    var mDistortCurrent = mDistortDefault

    var speedCurrent = defaultSpeed
}
