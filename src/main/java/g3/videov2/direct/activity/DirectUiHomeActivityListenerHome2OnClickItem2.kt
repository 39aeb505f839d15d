/*
 * Callback that opens the save-done screen from the menu for the single saved file at path.
 */
package g3.videov2.direct.activity

import g3.videoeditor.activity.DirectSaveDoneActivity

class DirectUiHomeActivityListenerHome2OnClickItem2(
    private val activity: DirectUiHomeActivity,
    private val path: String
) : () -> Unit {

    override fun invoke() {
        DirectSaveDoneActivity.startActivitySaveDoneFromMenu(activity, path)
    }
}
