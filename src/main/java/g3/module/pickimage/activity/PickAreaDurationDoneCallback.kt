/*
 * Adds the picked item's path to the activity's path list, then finishes the collage with the
 * duration range chosen in the model.
 */
package g3.module.pickimage.activity

import g3.module.pickimage.entities.ItemTemplateModel
import g3.videov2.module.medialoader.bean.MediaItem

internal class PickAreaDurationDoneCallback(
    val activity: PickImageActivity,
    val mediaItem: MediaItem
) : (ItemTemplateModel?) -> Unit {
    override fun invoke(it: ItemTemplateModel?) {
        activity.mListPathImage.add(mediaItem.path!!)
        // A null model throws here, after the path has already been added.
        activity.doneCollage(activity.mListPathImage, it!!.durationStart, it.durationEnd)
    }
}
