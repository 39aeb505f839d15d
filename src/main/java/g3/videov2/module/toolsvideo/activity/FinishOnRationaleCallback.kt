/*
 * Calls finish() on the held MergeVideoActivity each time it is invoked.
 */
package g3.videov2.module.toolsvideo.activity

internal class FinishOnRationaleCallback(private val activity: MergeVideoActivity) : () -> Unit {
  override fun invoke() = activity.finish()
}
