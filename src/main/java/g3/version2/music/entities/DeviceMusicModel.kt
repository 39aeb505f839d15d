/*
 * Mutable holder for a track's path, name, duration and audio type.
 */
package g3.version2.music.entities

import g3.videoeditor.database.ItemAudio

class DeviceMusicModel(
    var pathMusic: String,
    var nameMusic: String,
    var durationMusic: Int,
    var typeAudio: ItemAudio.TypeAudio = ItemAudio.TypeAudio.NONE
)
