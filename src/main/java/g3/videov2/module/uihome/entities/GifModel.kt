/*
 * Carries a GIF's name, path, duration and selection state, with its item type defaulting to
 * TYPE_ITEM.
 */
package g3.videov2.module.uihome.entities

import g3.videov2.module.uihome.template.firebase.entities.ListDatum

class GifModel(
    var nameGif: String,
    var pathGif: String,
    var durationGif: Int,
    var isSelected: Boolean = false,
    var typeItem: ListDatum.TypeTemplate = ListDatum.TypeTemplate.TYPE_ITEM
)
