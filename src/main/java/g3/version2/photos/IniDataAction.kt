/*
 * Syncs the volume of the music item linked to a photo clip, then asks the music manager to update
 * the music that follows that clip.
 */
package g3.version2.photos

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.myenum.TypeProjectVideo

internal class IniDataAction(
    private val itemPhoto: ItemPhoto,
    private val photos: ControllerPhotos,
) : () -> Unit {
    override fun invoke() {
        // Skipped when no linked music id is found; the update call at the end runs either way.
        photos.mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.getIdHashMapItemMusicFollowItemClip(
            itemPhoto
        )?.let { idHashMapItemMusic ->
            (photos.mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.getItem(
                idHashMapItemMusic
            ) as CustomViewItemMusic).let { customViewItemMusic ->
                var volume = itemPhoto.itemPhotoData.itemVideoData.volume
                // Template projects mute the linked music, so a clip volume of 0.8 becomes 0.
                if (photos.mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
                    volume = 0f
                }
                // The volume is written to the view data and to both channels of the player.
                customViewItemMusic.itemViewData.volume = volume
                customViewItemMusic.mediaPlayer?.setVolume(volume, volume)
            }
        }
        photos.mainEditorActivity.managerMusic?.updateItemMusicFollowItemClip(
            itemPhoto = itemPhoto
        )
    }

}
