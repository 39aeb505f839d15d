/*
 * Opens the sound effect screen with the online key through the manager's result launcher, then
 * hides the audio picker.
 */
package g3.version2.music

import g3.videoeditor.activity.SoundEffectActivity

internal class PickSoundEffect(
    private val music: ManagerMusic
) : () -> Unit {

    override fun invoke() {
        // resultLauncher!! throws when the launcher is null, so the picker stays visible in that
        // case.
        SoundEffectActivity.startActivityLibraryMusic(
            music.mainEditorActivity, music.resultLauncher!!, "KEY_ONLINE"
        )
        music.hidePickAudio()
    }
}
