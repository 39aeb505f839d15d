/*
 * Starts video picking through the music manager, then hides the audio picker.
 */
package g3.version2.music

internal class PickVideoThenHidePickAudio(
    private val music: ManagerMusic
) : () -> Unit {

    override fun invoke() {
        music.pickVideoWidthTool()
        music.hidePickAudio()
    }
}
