/*
 * Deferred action that opens LibraryMusicActivity through the given result launcher. It passes key
 * under the KEY_SHOW_LIB extra, so the result returns to the launcher's registered callback.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

internal class LibraryMusicStartLauncher(
    private val activity: Activity,
    private val key: String,
    private val resultActivity: ActivityResultLauncher<Intent>
) : () -> Unit {

    override fun invoke() {
        val intent = Intent(activity, LibraryMusicActivity::class.java).apply {
            putExtra("KEY_SHOW_LIB", key)
        }
        resultActivity.launch(intent)
    }
}
