/*
 * Forwards each download progress value to the editor's progress view, and does nothing when that
 * view is null.
 */
package g3.version2.photos.transition

/**
 * Progress callback for downloading process
 */
internal class DownloadProgressCallback(
    private val editorTransition: EditorTransition
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        (editorTransition).viewProgress?.progress = progress
    }
}
