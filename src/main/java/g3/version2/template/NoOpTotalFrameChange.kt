/*
 * Total-frame-count listener that ignores the count it receives.
 */
package g3.version2.template

object NoOpTotalFrameChange : (Int) -> Unit {
    override fun invoke(totalFrame: Int) {
    }
}
