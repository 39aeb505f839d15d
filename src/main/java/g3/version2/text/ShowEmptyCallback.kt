/*
 * A shared function object whose invoke does nothing at all.
 */
package g3.version2.text

internal object ShowEmptyCallback : () -> Unit {
    override fun invoke() {

    }
}
