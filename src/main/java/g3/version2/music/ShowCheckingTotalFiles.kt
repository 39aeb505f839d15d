package g3.version2.music

import lib.mylibutils.MyLog

/**
 * Opens the audio picker when the timeline holds no music items, then calls [onDone].
 */
internal class ShowCheckingTotalFiles(
    private val isCheckTotalFile: Boolean,
    private val music: ManagerMusic,
    private val onDone: () -> Unit
) : () -> Unit {

    override fun invoke() {
        if (isCheckTotalFile) {
            MyLog.d(music.tag, "isCheckTotalFile = $isCheckTotalFile")

            // A null timeline manager skips the picker; an empty count opens it.
            music.managerCustomViewItemInTimeLine?.let { manager ->
                if (manager.getCountTotalItemInList() == 0) {
                    music.showPickAudio()
                }
            }
        }

        // Runs whether or not the check ran or the picker opened.
        onDone.invoke()
    }
}
