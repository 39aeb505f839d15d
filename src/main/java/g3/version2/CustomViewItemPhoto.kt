/*
 * Holds a view reference with integer X and Y translations. clone builds a new instance from its
 * argument, not from this, copying both offsets and sharing the same View object.
 */
package g3.version2

import android.view.View

class CustomViewItemPhoto() {
    var transX = 0
    var transY = 0
    var viewRoot: View? = null

    fun clone(customViewItemPhoto: CustomViewItemPhoto): CustomViewItemPhoto {
        val viewItemPhoto =  CustomViewItemPhoto()
        viewItemPhoto.transX = customViewItemPhoto.transX
        viewItemPhoto.transY = customViewItemPhoto.transY
        viewItemPhoto.viewRoot = customViewItemPhoto.viewRoot


        return viewItemPhoto
    }
}
