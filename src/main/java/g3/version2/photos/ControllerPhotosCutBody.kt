/*
 * Counts cut-body completions across a list of photos. Once the count reaches the expected total,
 * it calls onDone and then hides the loading view. Photos already marked as cut are counted at
 * once; the others are counted when their own cutBody call reports back.
 */
package g3.version2.photos

import lib.mylibutils.MyLog

internal inline fun ControllerPhotos.cutBody(
    listItemPhotoIsNeedCutBody: ArrayList<ItemPhoto>,
    maxItemNeedCutBody: Int,
    crossinline onDone: () -> Unit,
) {
    // Completion fires only when count equals maxItemNeedCutBody exactly, so with an empty list or
    // a max of zero it never fires. With three photos, one already cut, count becomes 1 in the
    // loop and then 2 and 3 as the others finish.
    var count = 0
    val callBack = {
        count++
        MyLog.d(tag, "cutBody count = $count")
        if (maxItemNeedCutBody == count) {
            onDone()
            mainEditorActivity.hideLoading()
        }
    }

    listItemPhotoIsNeedCutBody.forEach { itemPhoto ->
        if (itemPhoto.itemPhotoData.isCalledCutBody) {
            callBack()
        } else {
            val onCutBodyDone = {
                callBack()
                Unit
            }
            itemPhoto.cutBody(onCutBodyDone)
        }
    }
}
