/*
 * Names twelve slice transitions, SLICE1 through SLICE12.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionSlice {
    SLICE1,
    SLICE2,
    SLICE3,
    SLICE4,
    SLICE5,
    SLICE6,
    SLICE7,
    SLICE8,
    SLICE9,
    SLICE10,
    SLICE11,
    SLICE12
}
