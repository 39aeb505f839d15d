/*
 * Opens the music library in offline mode through the manager's result launcher, then hides the
 * audio picker.
 */
package g3.version2.music

import g3.videoeditor.activity.LibraryMusicActivity

internal class PickOnDeviceMusic(
    private val music: ManagerMusic
) : () -> Unit {

    override fun invoke() {
        // resultLauncher!! throws when the launcher is null, so the picker stays visible in that
        // case.
        LibraryMusicActivity.startActivityLibraryMusic(
            music.mainEditorActivity, music.resultLauncher!!, "KEY_OFFLINE"
        )
        music.hidePickAudio()
    }
}
