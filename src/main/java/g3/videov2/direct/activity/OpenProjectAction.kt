/*
 * Opens the main editor for a home project, using its key and the photo paths taken from its
 * stored video data.
 */
package g3.videov2.direct.activity

import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.uihome.entities.HomeProject

class OpenProjectAction(
    private val activity: DirectUiHomeActivity,
    private val item: HomeProject
) : () -> Unit {
    override fun invoke() {
        // The !! throws if managerData, the looked-up video data or its editor is null.
        MainEditorActivity.startActivityMainEditor(
            activity,
            activity.getListPathPhoto(activity.managerData?.getVideoData(item.key)?.editor!!.listItemPhotoData),
            item.key
        )
    }
}
