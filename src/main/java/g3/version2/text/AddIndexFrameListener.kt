/*
 * Turns a two-int frame-range callback into a no-argument action by ignoring both values.
 */
package g3.version2.text

internal class AddIndexFrameListener(
    private val callBack: () -> Unit
) : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {
        callBack.invoke()
    }
}
