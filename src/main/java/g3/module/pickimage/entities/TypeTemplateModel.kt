/*
 * Media kinds a template item can hold; ItemTemplateModel defaults to NONE.
 */
package g3.module.pickimage.entities

enum class TypeTemplateModel {
    NONE, PHOTO, VIDEO, STICKER, GIF
}
