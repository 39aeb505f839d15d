/*
 * Picker callbacks: select one media item, select several image models (possibly null), or start a
 * collage.
 */
package g3.module.pickimage.appinterface

import g3.module.pickimage.entities.MyImageModel
import g3.videov2.module.medialoader.bean.MediaItem

interface PickImageClickInterface {
    fun onClickSelect(imageModel: MediaItem?)
    fun onClickSelectMultiple(lisPath: java.util.ArrayList<MyImageModel>?)
    fun onClickSelectCollage()
}
