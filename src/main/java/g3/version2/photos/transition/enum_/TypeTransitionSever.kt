/*
 * A single-constant enum, SEVER; Kotlin allows its trailing comma.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionSever {
    SEVER,
}
