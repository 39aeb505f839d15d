/*
 * Hands the value to onSuccess, then disposes rx.composite. If onSuccess throws, the disposal is
 * skipped.
 */
package g3.videov2.module.toolsvideo.activity

import g3.videov2.module.toolsvideo.utils.BaseRx

class SetUpPlayerLambdaObservableCallback(
  private val onSuccess: (Any?) -> Unit,
  private val rx: BaseRx
) : (Any?) -> Unit {
  override fun invoke(it: Any?) {
    onSuccess.invoke(it)
    rx.composite.dispose()
  }
}
