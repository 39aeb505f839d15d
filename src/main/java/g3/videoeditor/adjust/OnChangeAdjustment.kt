/*
 * Callbacks for adjustment reset, undo/redo and slider progress or touch events.
 */
package g3.videoeditor.adjust

interface OnChangeAdjustment {
    fun onReset()
    fun onUndoRedo()
    fun onProgressChanged()
    fun onStartTrackingTouch()
    fun onStopTrackingTouch()
}
