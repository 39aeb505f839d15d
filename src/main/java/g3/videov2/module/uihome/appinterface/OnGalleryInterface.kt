/*
 * Single callback reporting the path of a tapped gallery item.
 */
package g3.videov2.module.uihome.appinterface

interface OnGalleryInterface {
    fun onClickItem(path: String)
}
