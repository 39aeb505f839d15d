/*
 * Three tags for how a transition got applied: none, theme or user.
 */
package g3.version2.photos.transition

enum class TypeUserApplyTransitionFrom {
    NONE,SET_FROM_THEME,SET_FROM_USER_APPLY
}
