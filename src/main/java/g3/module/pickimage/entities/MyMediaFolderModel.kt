/*
 * Adds a selection flag to a media folder; it starts false.
 */
package g3.module.pickimage.entities

import g3.videov2.module.medialoader.bean.MediaFolder

class MyMediaFolderModel : MediaFolder() {
    var isSelected = false
}
