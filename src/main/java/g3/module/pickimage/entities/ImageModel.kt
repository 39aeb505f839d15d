/*
 * Image entry with a path and name; the folder id defaults to 0.
 */
package g3.module.pickimage.entities

class ImageModel(val idFolder: Int = 0, var path: String, var name: String) {

}
