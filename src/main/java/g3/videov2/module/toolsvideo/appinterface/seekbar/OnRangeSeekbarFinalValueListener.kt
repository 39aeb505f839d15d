package g3.videov2.module.toolsvideo.appinterface.seekbar

interface OnRangeSeekbarFinalValueListener {
    fun finalValue(minValue: Number, maxValue: Number)
}
