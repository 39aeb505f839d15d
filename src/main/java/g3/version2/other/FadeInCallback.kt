/*
 * Reports the fade-in output path to onSuccess, and only afterwards deletes the intermediate file
 * at pathVolume.
 */
package g3.version2.other

import java.io.File

internal class FadeInCallback(
    private val onSuccess: (pathOut: String) -> Unit,
    private val pathFadeIn: String,
    private val pathVolume: String
) : () -> Unit {

    override fun invoke() {
        onSuccess(pathFadeIn)
        File(pathVolume).delete()
    }
}
