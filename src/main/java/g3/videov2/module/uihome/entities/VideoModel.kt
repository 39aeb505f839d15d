/*
 * Holds one video's name, file path, duration, selection flag and template item type, all mutable.
 */
package g3.videov2.module.uihome.entities

import g3.videov2.module.uihome.template.firebase.entities.ListDatum

class VideoModel(
    var nameVideo: String,
    var pathVideo: String,
    var durationVideo: Long,
    var isSelected: Boolean = false,
    var typeItem: ListDatum.TypeTemplate = ListDatum.TypeTemplate.TYPE_ITEM,
) {
}
