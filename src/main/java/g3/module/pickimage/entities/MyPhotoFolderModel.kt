/*
 * Extends PhotoFolder with a mutable selection flag that starts as unselected.
 */
package g3.module.pickimage.entities

import g3.videov2.module.medialoader.bean.PhotoFolder

class MyPhotoFolderModel : PhotoFolder() {
    var isSelected: Boolean = false
}
