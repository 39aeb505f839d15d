package g3.videov2.direct.activity

import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.module.uihome.activity.SaveDoneActivityV2

/**
 * Opens the save-done screen for a list of photo paths, as called from the menu.
 */
class DirectUiHomeActivityListenerHome2OnClickItem1(
    private val activity: DirectUiHomeActivity,
    private val listPathImage: ArrayList<String>
) : () -> Unit {

    override fun invoke() {
        DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(
            activity,
            listPathImage,
            SaveDoneActivityV2.CALL_FROM_MENU
        )
    }
}
