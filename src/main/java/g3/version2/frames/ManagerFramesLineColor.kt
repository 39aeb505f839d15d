/*
 * Builds the collection bitmap on the calling thread, then sets it on the line-color view on the
 * UI thread. A null manager sets a null bitmap.
 */
package g3.version2.frames

internal fun ManagerFrames.updateLineColorFrame() {
    val bitMap = managerCustomViewItemInTimeLine?.makeBitmapCollection()
    mainEditorActivity.runOnUiThread {
        mainEditorActivity.managerLineColor?.lineColorFrame?.setImageBitmap(bitMap)
    }
}
