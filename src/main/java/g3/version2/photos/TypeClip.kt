/*
 * Names the three clip kinds: photo, video and GIF.
 */
package g3.version2.photos

enum class TypeClip {
    PHOTO,
    VIDEO,
    GIF
}
