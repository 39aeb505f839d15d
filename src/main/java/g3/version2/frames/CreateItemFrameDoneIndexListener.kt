/*
 * Adapts the Unit? callback into a start/end index listener and ignores both index values.
 */
package g3.version2.frames

internal class CreateItemFrameDoneIndexListener(
    private val callBack: () -> Unit?
) : (Int, Int) -> Unit {

    override fun invoke(startIndex: Int, endIndex: Int) {
        callBack.invoke()
    }

}
