/*
 * Declares one callback, finalValue, through which implementers receive a Number.
 */
package g3.module.ringtone.seekbar.interfaces

interface OnSeekbarFinalValueListener {
    fun finalValue(value: Number)
}
