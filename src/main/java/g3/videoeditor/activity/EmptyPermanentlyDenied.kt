/*
 * Singleton callback whose invoke does nothing when called anywhere.
 */
package g3.videoeditor.activity

object EmptyPermanentlyDenied: () -> Unit {
    override fun invoke() {

    }
}
