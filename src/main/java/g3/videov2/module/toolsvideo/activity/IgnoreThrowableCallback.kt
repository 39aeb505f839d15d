/*
 * A no-op callback that takes a throwable and does nothing with it.
 */
package g3.videov2.module.toolsvideo.activity

internal object IgnoreThrowableCallback : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
