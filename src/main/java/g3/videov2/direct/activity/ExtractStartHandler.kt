/*
 * Starts unzipping when given a base path. It builds an ExtractFile whose success handler shares
 * the same pathFileUnZip reference, so the destination read on success is whatever that reference
 * holds then.
 */
package g3.videov2.direct.activity

import g3.version2.photos.transition.utils.ExtractFile

import kotlin.jvm.internal.Ref

class ExtractStartHandler(
    private val pathFileUnZip: Ref.ObjectRef<String>,
    private val onSuccess: (String) -> Unit,
    private val activity: DirectUiHomeActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        val extractFile =
            ExtractFile(
                ExtractSuccessHandler(
                    onSuccess,
                    pathFileUnZip,
                    activity
                )
            )
        // The ".zip" suffix is appended here, so "a/b" unzips "a/b.zip" into the destination
        // currently held in pathFileUnZip.
        extractFile.unzip("$it.zip", "${pathFileUnZip.element}")
    }
}
