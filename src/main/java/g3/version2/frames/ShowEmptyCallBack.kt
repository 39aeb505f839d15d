/*
 * A stateless no-op () -> Unit singleton; invoking it does nothing.
 */
package g3.version2.frames

internal object ShowEmptyCallBack : (() -> Unit) {
    override fun invoke() {}
}
