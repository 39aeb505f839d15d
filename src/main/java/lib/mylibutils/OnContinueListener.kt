/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package lib.mylibutils

interface OnContinueListener {
    fun onContinueListener()
}
