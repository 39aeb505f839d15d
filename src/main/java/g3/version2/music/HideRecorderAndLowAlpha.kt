/*
 * Timeline callback that ignores its time argument: it dims unselected items, then hides the
 * recorder.
 */
package g3.version2.music

internal class HideRecorderAndLowAlpha(
    private val music: ManagerMusic
) : (Long) -> Unit {

    override fun invoke(timeInItemView: Long) {
        music.lowAlphaForItemUnSelected()
        music.hideRecorder()
    }
}
