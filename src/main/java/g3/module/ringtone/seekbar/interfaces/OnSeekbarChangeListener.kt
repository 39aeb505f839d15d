/*
 * Declares one callback, valueChanged, through which implementers receive a Number.
 */
package g3.module.ringtone.seekbar.interfaces

interface OnSeekbarChangeListener {
    fun valueChanged(value: Number)
}
