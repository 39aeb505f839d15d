/*
 * Reports the fade-out output path to onSuccess, then deletes the input file at pathIn.
 */
package g3.version2.other

import java.io.File

internal class FadeOutCallback(private val onSuccess: (pathOut: String) -> Unit, private val pathFadeOut: String, private val pathIn: String) :
    () -> Unit {

    override fun invoke() {
        onSuccess(pathFadeOut)
        File(pathIn).delete()
    }
}
