/*
 * Switches the editor to the tapped video. It pauses playback and loads that video's media. It
 * then restores the video's duration and saved trim range on the timeline and seeks to the trim
 * start.
 */
package g3.videov2.module.toolsvideo.activity

internal class ThumbSelectedCallback(private val activity: MergeVideoActivity) : (Int) -> Unit {
  override fun invoke(position: Int) {
    activity.pausePlayer()
    activity.mCurrentPhoto = position
    activity.apply {
      buildMediaSource(mArrayPathIn[mCurrentPhoto])
      mergeCustomTimeLineImageTrimView?.setDuration(
          mListVideoMerge[mCurrentPhoto].duration.toInt()
      )
      mergeCustomTimeLineImageTrimView?.setTimeVideo(
          mListTrimmerOfVideo[mCurrentPhoto].x,
          mListTrimmerOfVideo[mCurrentPhoto].y
      )
      // Trim points are whole seconds, so a start of 3 seeks to 3000.
      mCurrentTimeOfVideo = mListTrimmerOfVideo[mCurrentPhoto].x * 1000L
      mSimpleExoPlayer?.seekTo(mCurrentTimeOfVideo)
      if (checkAllThumb()) setImageThumbForRv()
    }
  }
}
