/*
 * No-op callback that ShowLayoutWithEmpty passes into showLayout; it does nothing.
 */
package g3.version2.music

internal object EmptyShowLayout : () -> Unit {

    override fun invoke() {}
}
