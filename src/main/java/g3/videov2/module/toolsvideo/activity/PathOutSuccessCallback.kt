/*
 * Dismisses the render UI first, then passes pathOut to mOnSuccessFFMPEGListener if one is set.
 */
package g3.videov2.module.toolsvideo.activity

internal class PathOutSuccessCallback(
  private val activity: MergeVideoActivity,
  private val pathOut: String
) : () -> Unit {
  override fun invoke() {
    activity.dismissRender()
    activity.mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
  }
}
