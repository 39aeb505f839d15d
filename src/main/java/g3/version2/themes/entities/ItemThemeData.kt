package g3.version2.themes.entities

import g3.version2.photos.transition.ItemDataTransition
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.itemData.ItemViewData
import g3.version2.themes.definecate.TypeThemeTransitionAndTransform
import g3.version2.themes.definecate.TypeThemes

/**
 * A theme: the transitions and transforms it puts on the clips (in sequence, or start/loop/end),
 * its effects and music, and clip settings such as the background blur. Stored as JSON
 * (ManagerData.buildGson) in a theme's folder.
 */
class ItemThemeData {
    var nameEn = ""
    var nameVi = ""
    var typeThemes: TypeThemes? = null
    var typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
    var typeThemeTransform = TypeThemeTransitionAndTransform.SEQUENCE
    var listTransition = ArrayList<ItemDataTransition>()
    var listTransform = ArrayList<ItemThemeTransformData>()
    var listItemEffectData = ArrayList<ItemEffectData>()
    var listItemMusicData = ArrayList<ItemViewData>()
    var itemPhotoData = ItemPhotoData()
}
