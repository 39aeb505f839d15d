/*
 * Reports pathVolume itself as the output path and deletes no file.
 */
package g3.version2.other

internal class FadeInDoneCallback(private val onSuccess: (pathOut: String) -> Unit, private val pathVolume: String) : () -> Unit {

    override fun invoke() {
        onSuccess(pathVolume)
    }
}
