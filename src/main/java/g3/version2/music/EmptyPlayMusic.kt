/*
 * No-op (Int) -> Unit callback; the position argument is ignored entirely.
 */
package g3.version2.music

internal object EmptyPlayMusic : (Int) -> Unit {

    override fun invoke(position: Int) {}
}
