package g3.version2.themes.entities

import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut

/**
 * One transform of a theme; a clip takes the first of in, out and combo that is not NONE.
 */
class ItemThemeTransformData {
    var typeTransformIn = TypeTransformIn.NONE
    var typeTransformOut = TypeTransformOut.NONE
    var typeTransformCombo = TypeTransformCombo.NONE
}
