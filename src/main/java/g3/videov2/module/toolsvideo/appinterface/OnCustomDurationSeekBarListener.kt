/*
 * Callback contract for a float value change and the start of a change.
 */
package g3.videov2.module.toolsvideo.appinterface

interface OnCustomDurationSeekBarListener {
    fun onChange(value: Float)
    fun onStartChange()
}
