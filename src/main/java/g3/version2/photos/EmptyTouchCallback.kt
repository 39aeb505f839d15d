/*
 * No-argument callback object whose invoke does nothing when called.
 */
package g3.version2.photos

internal object EmptyTouchCallback : () -> Unit {

    override fun invoke() {

    }
}
