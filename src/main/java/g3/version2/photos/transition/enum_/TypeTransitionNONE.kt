/*
 * A single-constant enum, NONE, kept separate from the other transition enums.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionNONE {
    NONE
}
