/*
 * A stateless no-op () -> Unit singleton; invoking it has no effect.
 */
package g3.version2.frames

internal object InitEmptyCallBack : (() -> Unit) {
    override fun invoke() {}
}
