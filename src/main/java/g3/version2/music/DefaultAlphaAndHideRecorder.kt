/*
 * Timeline callback that ignores its time argument: it resets the current music item's default
 * alpha using its theme flag, then hides the recorder.
 */
package g3.version2.music

internal class DefaultAlphaAndHideRecorder(
    private val music: ManagerMusic
) : (Long) -> Unit {

    override fun invoke(timeInItemView: Long) {
        music.defaultAlphaForItem(
            music.managerCustomViewItemInTimeLine?.getItemMusicCurrent()?.itemViewData?.isFromTheme
        )
        music.hideRecorder()
    }
}
