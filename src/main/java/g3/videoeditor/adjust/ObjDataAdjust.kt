/*
 * Holds the current value of each of eleven adjustment sliders, starting at 50, 0 or 100, plus
 * undo and redo lists of snapshots; clone copies all of it, lists included, through the Gson
 * instance from ManagerData.
 */
package g3.videoeditor.adjust

import g3.version2.saveproject.ManagerData

class ObjDataAdjust {

    var mCurrentBrightnessFilter = 50
    var mCurrentContrastFilter = 50
    var mCurrentHueFilter = 0
    var mCurrentSaturationFilter = 50
    var mCurrentSharpenFilter = 50
    var mCurrentExposureFilter = 50

    var mCurrentVignetteFilter = 100
    var mCurrentFadeFilters = 0
    var mCurrentShadowFilter = 0
    var mCurrentHighlightFilter = 100
    var mCurrentTempFilter = 50

    /**
     * Both lists hold UndoRedoAdjustModel snapshots, each with one value per field above.
     */
    var mListUndoAdjust: ArrayList<UndoRedoAdjustModel> = ArrayList()
    var mListRedoAdjust: ArrayList<UndoRedoAdjustModel> = ArrayList()

    // Deep copy through a JSON round trip
    fun clone(): ObjDataAdjust {
        val gson = ManagerData.buildGson()
        val json = gson.toJson(this)
        return gson.fromJson(json, ObjDataAdjust::class.java)
    }

}
