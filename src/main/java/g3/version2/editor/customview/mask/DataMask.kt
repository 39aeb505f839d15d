/*
 * Holds one mask option for the adapter below: a string resource id for its title, an image id
 * that Glide loads, and the mask type it stands for.
 */
package g3.version2.editor.customview.mask

class DataMask(
    var title: Int,
    var idImg: Int,
    var typeDraw: MaskView.TypeMask
)
