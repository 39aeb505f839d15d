/*
 * Builds the merge list from the input paths on the emitter's thread. It reads each video's
 * duration and fills mListVideoMerge and mListTrimmerOfVideo in step, so both share indices with
 * mArrayPathIn. It then sizes thumbnails from the screen width. On the UI thread it installs the
 * adapter, sets the timeline duration for mCurrentPhoto and requests thumbnails for each video. It
 * emits one string to signal the caller.
 */
package g3.videov2.module.toolsvideo.activity

import android.graphics.Point
import g3.videov2.module.toolsvideo.adapter.ListVideoMergeAdapter
import g3.videov2.module.toolsvideo.entities.ItemVideoMerge
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import io.reactivex.ObservableEmitter
import java.io.File

internal class LoadMergeThumbsAction(
  private val activity: MergeVideoActivity
) : (ObservableEmitter<String>) -> Unit {
  override fun invoke(emitter: ObservableEmitter<String>) {
    val length = activity.mArrayPathIn.size
    for (i in 0 until length) {
      // Divides the media duration by 1000 and truncates, so 2500 becomes 2.
      var videoDuration = (ToolsVideoUtils.getMediaDuration(
          activity,
          File(activity.mArrayPathIn[i])
      ) / 1000f).toLong()
      // Clamps any result below 1 up to 1, so every item has a non-zero length.
      if (videoDuration < 1f) videoDuration = 1
      // Only the first item is created with the true flag; every later item gets false.
      if (i == 0) activity.mListVideoMerge.add(
          ItemVideoMerge(
              activity.mArrayPathIn[i],
              videoDuration, true
          )
      )
      else activity.mListVideoMerge.add(
          ItemVideoMerge(
              activity.mArrayPathIn[i],
              videoDuration, false
          )
      )
      // The initial trim range runs from 0 to the full duration.
      activity.mListTrimmerOfVideo.add(Point(0, videoDuration.toInt()))
    }

    // Item size: available screen width divided by the number of visible items
    val widthDensity: Float
    // With a 1080 px screen and 60 dp equal to 180 px, 900 / 6.5 gives about 138 px per item.
    if (ToolsVideoUtils.isSmallDevice()) {
      widthDensity =
          (ToolsVideoUtils.displayMetrics.widthPixels - ToolsVideoUtils.dpToPx(60f, activity)) / 8.5f
    } else {
      widthDensity =
          (ToolsVideoUtils.displayMetrics.widthPixels - ToolsVideoUtils.dpToPx(60f, activity)) / 6.5f
    }

    val iWidthDensity = widthDensity.toInt()
    activity.runOnUiThread {
      activity.mListVideoMergeAdapter = ListVideoMergeAdapter(
          activity.mListVideoMerge,
          iWidthDensity, ThumbSelectedCallback(activity)
      )

      activity.mergeRvPhoto?.adapter = activity.mListVideoMergeAdapter
      ToolsVideoUtils.resizeViewHeightByPixel(activity.mergeLayoutRvPhoto!!, iWidthDensity)
      activity.mergeCustomTimeLineImageTrimView?.setDuration(
          activity.mListVideoMerge[activity.mCurrentPhoto].duration.toInt()
      )

      // This count indexes mArrayPathIn and mListVideoMerge, so it must not exceed their sizes.
      val size = activity.mAllListThumbImage.size
      for (i in 0 until size) {
        activity.getAllThumbOfAllVideo(
            i,
            activity.mArrayPathIn[i],
            activity.mListVideoMerge[i].duration
        )
      }
    }
    // runOnUiThread only posts the block when called off the main thread, so this signal can
    // arrive before the adapter is set.
    emitter.onNext("mListBitmap")
  }
}
