/*
 * Callback object that runs the given openAppSetting function on each invoke.
 */
package g3.videoeditor.activity

class OpenAppSettingsAction(private val openAppSetting: () -> Unit): () -> Unit {
    override fun invoke() {
        openAppSetting.invoke()
    }
}
