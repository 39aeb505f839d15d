/*
 * Holds a no-argument function object whose invoke does nothing.
 */
package g3.videoeditor.activity

private object EmptyCallback : () -> Unit {
    override fun invoke() {

    }
}
