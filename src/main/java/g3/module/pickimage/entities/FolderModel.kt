/*
 * Groups image models under a folder name; both start empty.
 */
package g3.module.pickimage.entities

import java.util.ArrayList

class FolderModel {
    var nameFolder = ""
    var listPathImage: List<ImageModel> = ArrayList()
}
