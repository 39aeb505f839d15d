/*
 * Stateless no-op callback; invoking it has no effect and returns immediately.
 */
package g3.version2.music

internal object EmptyInitCallbackA : () -> Unit {

    override fun invoke() {}
}
