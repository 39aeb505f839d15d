/*
 * Holds one video's path, duration and selection flag, all mutable.
 */
package g3.videov2.module.toolsvideo.entities

data class ItemVideoMerge(
  var path: String,
  var duration: Long,
  var isSelected: Boolean = false
)
