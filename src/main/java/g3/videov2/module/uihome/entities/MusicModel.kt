/*
 * Mutable music track record with a Long duration, left unselected by default.
 */
package g3.videov2.module.uihome.entities

class MusicModel(var nameMusic: String, var pathMusic: String, var durationMusic: Long, var isSelected: Boolean = false)
