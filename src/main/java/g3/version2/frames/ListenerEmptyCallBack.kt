/*
 * A stateless no-op () -> Unit singleton for any place that requires a callback.
 */
package g3.version2.frames

internal object ListenerEmptyCallBack : (() -> Unit) {

    override fun invoke() {
        // do nothing
    }

}
