/*
 * No-op show callback; invoking it changes nothing and returns immediately.
 */
package g3.version2.music

internal object EmptyShowCallback : () -> Unit {

    override fun invoke() {}
}
