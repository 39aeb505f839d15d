/*
 * Pairs a folder name and position with its cached media items, which may be null.
 */
package g3.module.pickimage.entities

import g3.videov2.module.medialoader.bean.MediaItem

import java.util.ArrayList

class CacheImageFolder(var mNameFolder: String, var pos: Int, var mListImageCache: ArrayList<MediaItem?>) {

}
