/*
 * A stateless no-op () -> Unit singleton; invoking it has no effect.
 */
package g3.version2.frames

internal object DuplicateEmptyCallBack : (() -> Unit) {
    override fun invoke() {}
}
