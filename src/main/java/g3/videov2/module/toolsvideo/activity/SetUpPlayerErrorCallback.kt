/*
 * Ignores any throwable it receives; invoking it has no effect.
 */
package g3.videov2.module.toolsvideo.activity

internal object SetUpPlayerErrorCallback : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
