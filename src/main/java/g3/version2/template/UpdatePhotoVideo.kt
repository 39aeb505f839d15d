/*
 * Swaps the video in the template slot selected in photoTemplateAdapter for the file at path,
 * optionally setting new start and end durations first. The block passed to changeVideo mutes the
 * adapter's current item and any timeline music item linked to the clip. The loading view is then
 * hidden and the template replays.
 */
package g3.version2.template

import g3.version2.music.CustomViewItemMusic

class UpdatePhotoVideo(
    private val template: ManagerUiMainTemplate,
    private val durationStart : Long ?,
    private val durationEnd : Long ?,
    private val path: String,
) {
    fun execute() {
        // Throws if photoTemplateAdapter is null. A null link anywhere in the timeline chain
        // leaves the clip null, which skips every update below.
        val currentPickVideoPhoto =
            template.mainEditorActivity
                .customTimelineVideo
                ?.managerPhotos
                ?.controllerPhotos
                ?.listItemPhoto
                ?.get(
                    template.photoTemplateAdapter!!.positionSelected
                )

        // A null argument leaves that end unchanged: start null with end 5000 updates only
        // durationEnd.
        durationStart?.let { currentPickVideoPhoto?.itemPhotoData?.itemVideoData?.durationStart = it }
        durationEnd?.let { currentPickVideoPhoto?.itemPhotoData?.itemVideoData?.durationEnd = it }
        // The slot keeps its duration, and the block runs once the video has been swapped.
        currentPickVideoPhoto?.changeVideo(
            path,
            true
        ) {
            template.photoTemplateAdapter?.getItemCurrent()?.volume = 0f

            val idHashMapItemMusicFollowItemClip = template.mainEditorActivity
                .managerMusic
                ?.managerCustomViewItemInTimeLine
                ?.getIdHashMapItemMusicFollowItemClip(currentPickVideoPhoto)
            idHashMapItemMusicFollowItemClip
                ?.let {
                    (
                        template.mainEditorActivity
                            .managerMusic
                            ?.managerCustomViewItemInTimeLine
                            ?.getItem(
                                it
                            ) as CustomViewItemMusic
                        ).apply {
                        itemViewData.volume = 0f
                        // Zeroes both the stored volume and the live player's left and right
                        // channels.
                        mediaPlayer?.setVolume(
                            0f, 0f
                        )
                    }
                }
        }

        // These run once changeVideo returns, and also when no clip was found.
        template.mainEditorActivity.hideLoading()
        template.replay()
    }
}
