/*
 * Splits the selected clip at the current frame into two adjacent clips. A missing width, a part
 * under six frames or a failed clone shows a message, hides loading and stops. Otherwise the clone
 * goes right after the original, duration is shared in proportion to pixel widths, video trims are
 * shifted, then indices and layouts are rebuilt.
 */
package g3.version2.photos

import android.os.Handler
import android.os.Looper
import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import zensaria.util.T

internal fun ControllerPhotos.splitItemClipCurrent(
    itemClipCurrent: ItemPhoto,
    indexItemPhotoCurrent: Int?
) {
    val indexFrame = CustomViewMain.indexFrame
    val startIndexFrame = itemClipCurrent.itemPhotoData.startIndexFrame
    // Frame offset of the split point inside the clip, turned into pixels on the next line.
    val indexItemSplit = indexFrame - startIndexFrame
    val pxDivide = CustomViewItem.getPxFromIndexFrame(indexItemSplit)
    val itemClipDauItemClip1 = pxDivide
    val widthItemClip = itemClipCurrent.layout?.layoutParams?.width


    if (widthItemClip == null) {
        mainEditorActivity.runOnUiThread {
            T.show(R.string.message_split_error)
        }
        mainEditorActivity.hideLoading()
        return
    }

    // Width of the right part; pxDivide is the left part.
    val itemClipDauItemClip2 = widthItemClip - pxDivide

    // both parts must be at least 6 frames wide
    if (itemClipDauItemClip1 < CustomTimelineVideo.widthOneFrame * 6f || itemClipDauItemClip2 < CustomTimelineVideo.widthOneFrame * 6f) {
        mainEditorActivity.runOnUiThread {
            T.show(R.string.message_split_clip_fail)
        }
        mainEditorActivity.hideLoading()
        return
    }


    //duplicate
    val itemPhotoClone = itemClipCurrent.clone()


    if (itemPhotoClone == null) {
        mainEditorActivity.runOnUiThread {
            T.show(R.string.message_split_error)
        }
        mainEditorActivity.hideLoading()
        return
    }


    listItemPhoto.add(indexItemPhotoCurrent!! + 1, itemPhotoClone)


    //duration
    val totalDuration1 = itemClipCurrent.itemPhotoData.duration
    // For example, width 300 px, split at 100 px, duration 9000: the original keeps 3000 and the
    // clone gets 6000.
    val duration1 = pxDivide * totalDuration1 / widthItemClip
    val duration2 = totalDuration1 - duration1
    itemClipCurrent.setDuration(duration1)
    itemPhotoClone.setDuration(duration2)

    if (itemClipCurrent.itemPhotoData.typeClip == TypeClip.VIDEO) {

        // The original's end moves back by the clone's share scaled by 1000, and the clone starts
        // exactly at that new end.
        itemClipCurrent.itemPhotoData.itemVideoData.durationEnd =
            itemClipCurrent.itemPhotoData.itemVideoData.durationEnd - duration2 * 1000L

        itemPhotoClone.itemPhotoData.itemVideoData.durationStart =
            itemClipCurrent.itemPhotoData.itemVideoData.durationEnd
        itemPhotoClone.updateTranslationXRecyclerViewThumbProgressVideo()
    }

    // Runs after both durations change so the start frames of later clips follow the new lengths.
    reCalculateIndexFrame()

    mainEditorActivity.customViewMain.managerPhotos?.addLayoutItemPhotoToLayoutListPhotos(
        itemPhotoClone,
        indexItemPhotoCurrent + 1
    )
    hideLayoutTransitionEnd()
    mainEditorActivity.managerEditor?.hide()

    // Loading is hidden 1000 ms later on the main looper, not right away.
    Handler(Looper.getMainLooper()).postDelayed({
        mainEditorActivity.hideLoading()
    }, 1000)
}
