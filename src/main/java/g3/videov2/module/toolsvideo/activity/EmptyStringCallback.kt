/*
 * A no-op callback that accepts a string and discards it.
 */
package g3.videov2.module.toolsvideo.activity

internal object EmptyStringCallback : (String) -> Unit {
  override fun invoke(it: String) {
  }
}
