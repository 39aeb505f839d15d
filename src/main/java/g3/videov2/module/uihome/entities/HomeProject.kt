/*
 * Describes a project entry where only isSelect is mutable, yet data-class equality still compares
 * it.
 */
package g3.videov2.module.uihome.entities

data class HomeProject(
    val key: String,
    val path: String,
    val title: String,
    val timeVideo: String?,
    val timeUpdate: String,
    var isSelect: Boolean = false
)
