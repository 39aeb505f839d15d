/*
 * Copies the chosen start and end of the duration onto the template adapter's current item, then
 * adds the media path to it.
 */
package g3.module.pickimage.activity

import g3.module.pickimage.entities.ItemTemplateModel
import g3.videov2.module.medialoader.bean.MediaItem

class PickAreaDurationTemplateCallback(val activity: PickImageActivity, val mediaItem: MediaItem) : (ItemTemplateModel?) -> Unit{
    override fun invoke(it: ItemTemplateModel?) {
        // If the adapter is null, nothing is set, but a null model still throws.
        activity.templateAdapter?.getItemCurrent()?.durationStart = it!!.durationStart
        activity.templateAdapter?.getItemCurrent()?.durationEnd = it!!.durationEnd
        activity.templateAdapter?.addPath(mediaItem.path!!)
    }
}
