/*
 * Three values recording a transform's origin: NONE, SET_FROM_THEME, SET_FROM_USER_APPLY.
 */
package g3.version2.photos.transform

enum class TypeUserApplyTransformFrom{
    NONE,
    SET_FROM_THEME,
    SET_FROM_USER_APPLY
}
