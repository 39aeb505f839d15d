/*
 * Holds a folder's display name and absolute path, both reassignable after construction.
 */
package g3.videov2.module.uihome.entities

class FolderModel(name: String, absolutePath: String){
    var folderName = name
    var folderPath = absolutePath
}
