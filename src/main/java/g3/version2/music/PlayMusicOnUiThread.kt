/*
 * Plays timeline music at the given position by posting the call to the activity's UI thread.
 */
package g3.version2.music

import g3.videoeditor.activity.MainEditorActivity

internal class PlayMusicOnUiThread(
    private val mainEditorActivity: MainEditorActivity,
    private val music: ManagerMusic
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // The manager is read when the posted block runs, so if it is null at that point, nothing
        // plays.
        mainEditorActivity.runOnUiThread {
            music.managerCustomViewItemInTimeLine?.playMusic(position)
        }
    }
}
