/*
 * One immutable snapshot of all eleven adjustment values, named as in ObjDataAdjust, plus a
 * position; ObjDataAdjust keeps these in its undo and redo lists.
 */
package g3.videoeditor.adjust

class UndoRedoAdjustModel(
    val mCurrentBrightnessFilter: Int,
    val mCurrentContrastFilter: Int,
    val mCurrentHueFilter: Int,
    val mCurrentSaturationFilter: Int,
    val mCurrentSharpenFilter: Int,
    val mCurrentExposureFilter: Int,
    val mCurrentVignetteFilter: Int,
    val mCurrentFadeFilters: Int,
    val mCurrentShadowFilter: Int,
    val mCurrentHighlightFilter: Int,
    val mCurrentTempFilter: Int,
    val position: Int,
)
