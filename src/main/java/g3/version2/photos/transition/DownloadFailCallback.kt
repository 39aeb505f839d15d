/*
 * Runs when a transition download fails: it shows a short load-error toast on the editor activity,
 * then runs the caller's onFail action.
 */
package g3.version2.photos.transition

import android.widget.Toast

import g3.videoeditor.R

/**
 * Fail callback for downloading process
 */
internal class DownloadFailCallback(
    private val editorTransition: EditorTransition,
    private val onFail: () -> Unit
) : () -> Unit {
    override fun invoke() {
        /*====== download có vấn đề ===========*/
        Toast.makeText(
            editorTransition.mainEditorActivity,
            editorTransition.mainEditorActivity.resources.getString(R.string.mg_to_text_load_data_error),
            Toast.LENGTH_SHORT
        ).show()

        // The caller's handler comes last, after the user has been told of the error.
        onFail()
    }
}
