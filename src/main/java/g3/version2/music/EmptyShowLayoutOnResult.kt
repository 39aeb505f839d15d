/*
 * No-op callback that ShowLayoutOnResult passes into showLayout; it does nothing.
 */
package g3.version2.music

internal object EmptyShowLayoutOnResult : () -> Unit {

    override fun invoke() {}
}
