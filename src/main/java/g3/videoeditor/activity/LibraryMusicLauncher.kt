/*
 * Builds an intent for SoundEffectActivity with key under "KEY_SHOW_LIB" and starts it through the
 * given result launcher, so the caller gets its result back.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

class LibraryMusicLauncher(
    private val activity: Activity,
    private val key: String,
    private val resultActivity: ActivityResultLauncher<Intent>,
) : () -> Unit {
    override fun invoke() {
        Intent(activity, SoundEffectActivity::class.java).apply {
            putExtra("KEY_SHOW_LIB", key)
            resultActivity.launch(this)
        }
    }
}
