/*
 * Builds the timeline collection bitmap in the caller's context, then sets it on the text
 * line-color view on the UI thread.
 */
package g3.version2.text

internal suspend fun ManagerText.refreshLineColorBitmap() {
    val bitmap = managerCustomViewItemInTimeLine?.makeBitmapCollection()
    mainEditorActivity.runOnUiThread {
        mainEditorActivity
            .managerLineColor
            ?.lineColorText
            ?.setImageBitmap(bitmap)
    }
}
