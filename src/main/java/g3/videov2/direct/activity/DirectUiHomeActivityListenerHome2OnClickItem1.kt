package g3.videov2.direct.activity

import g3.videoeditor.activity.DirectSaveDoneActivity

/**
 * Opens the save-done screen for a list of photo paths; the literal 2 is passed through unchanged.
 */
class DirectUiHomeActivityListenerHome2OnClickItem1(
    private val activity: DirectUiHomeActivity,
    private val listPathImage: ArrayList<String>
) : () -> Unit {

    override fun invoke() {
        DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(
            activity,
            listPathImage,
            2
        )
    }
}
