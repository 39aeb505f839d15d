/*
 * When invoked, calls finish() on the MergeVideoActivity it holds.
 */
package g3.videov2.module.toolsvideo.activity

internal class FinishActivityCallback(private val activity: MergeVideoActivity) : () -> Unit {
  override fun invoke() = activity.finish()
}
