/*
 * Stores timeline drags into the current video's trim range, rounding seconds to whole numbers.
 * The start handle sets x and seeks there. The end handle sets y and resets the position to x.
 */
package g3.videov2.module.toolsvideo.activity

import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import kotlin.math.roundToInt

class ThumbTimeChangeListener(private val activity: MergeVideoActivity) :
    CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
  override fun onChangeEnd(seconds: Float) {
    activity.pausePlayer()
    // A drag that ends at 4.6 stores 5. The position is reset to the trim start, but no seek
    // happens here.
    activity.mListTrimmerOfVideo[activity.mCurrentPhoto].y = seconds.roundToInt()
    activity.mCurrentTimeOfVideo = activity.mListTrimmerOfVideo[activity.mCurrentPhoto].x * 1000L
  }

  override fun onChangeStart(seconds: Float) {
    activity.pausePlayer()
    // A start of 2.4 stores 2, and the player then seeks to 2000.
    activity.mListTrimmerOfVideo[activity.mCurrentPhoto].x = seconds.roundToInt()
    activity.mCurrentTimeOfVideo = activity.mListTrimmerOfVideo[activity.mCurrentPhoto].x * 1000L
    activity.mSimpleExoPlayer?.seekTo(activity.mCurrentTimeOfVideo)
  }

}
