/*
 * A no-op function object usable wherever a callback is required.
 */
package g3.videoeditor.activity

object EmptyRationaleShown: () -> Unit {
    override fun invoke() {

    }
}
