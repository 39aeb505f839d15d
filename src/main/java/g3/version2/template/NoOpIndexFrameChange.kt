/*
 * Frame-index listener that does nothing with the index it receives.
 */
package g3.version2.template

object NoOpIndexFrameChange : (Int) -> Unit {
    override fun invoke(indexFrame: Int) {
    }
}
