/*
 * No-op result callback; invoking it changes nothing and returns immediately.
 */
package g3.version2.music

internal object EmptyOnResultCallback : () -> Unit {

    override fun invoke() {}
}
