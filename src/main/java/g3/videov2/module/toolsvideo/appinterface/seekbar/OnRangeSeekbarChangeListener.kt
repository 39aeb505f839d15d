package g3.videov2.module.toolsvideo.appinterface.seekbar

interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number?, maxValue: Number?)
    /**
     * Reports bounds as Double, unlike the Number pairs of the other callbacks.
     */
    fun valueNone(minNone: Double, maxNone: Double)
    fun stopTracking(minValue: Number?, maxValue: Number?) {

    }
}
