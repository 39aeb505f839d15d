/*
 * Choices for a photo's in-animation: NONE or one of four slide directions.
 */
package g3.version2

enum class TypeAnimPhotoIn{
  NONE,SLIDE_LEFT_TO_RIGHT,SLIDE_RIGHT_TO_LEFT,SLIDE_TOP_TO_BOTTOM,SLIDE_BOTTOM_TO_TOP
}
