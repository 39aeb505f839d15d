/*
 * Lists the bling effect types, whose string forms ManagerItemBlingEffect passes as type names.
 */
package g3.version2.effects.define.videoeffects.bling

enum class TypeBlingEffect {
    COLOR_RIOT
}
