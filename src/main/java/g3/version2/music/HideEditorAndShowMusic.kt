/*
 * Switches from the editor to music: it hides the editor, then shows the music layout when music
 * items exist, or the audio picker when there are none.
 */
package g3.version2.music

import android.view.View

import g3.videoeditor.activity.MainEditorActivity

internal class HideEditorAndShowMusic(
    private val mainEditorActivity: MainEditorActivity,
    private val music: ManagerMusic
) : () -> Unit {

    override fun invoke() {
        mainEditorActivity.managerEditor?.hide()
        // With zero items, the add-music layout's visibility is left unchanged.
        if (music.totalItemMusic != 0) {
            music.layoutAddMusic?.visibility = View.GONE
            music.show(isCheckTotalFile = true)
        } else {
            music.showPickAudio()
        }
    }
}
