/*
 * Pairs an integer width and height with an integer thumb value.
 */
package g3.videov2.module.toolsvideo.entities

data class VideoRatio(
  var width: Int,
  var height: Int,
  var thumb: Int
)
