/*
 * Reports pathOutPut through onSuccess, then deletes the input file, ignoring the result of the
 * delete.
 */
package g3.version2.other

import java.io.File

class SpeedSuccessDelete(
    private val onSuccess: (String) -> Unit,
    private val pathOutPut: String,
    private val pathInput: String
) : () -> Unit {
    override fun invoke() {
        onSuccess(pathOutPut)
        val file = File(pathInput)
        file.delete()
    }
}
