/*
 * Keeps the editor's effects in two linked structures: an ordered key list that sets draw, save
 * and export order, and a key-to-effect map that holds the effect objects. Effects are registered
 * with addItemEffect and removed by key. Removal frees pooled bitmaps and frames only when no
 * other effect uses the same uri. On each frame, draw walks the key list in order, but only when a
 * photo clip covers that frame. The category managers are built at construction with this
 * controller, so they can call back into it.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log

import g3.version2.effects.define.ItemVideoEffect
import g3.version2.effects.define.bodyeffects.body.ManagerItemCateBodyEffect
import g3.version2.effects.define.videoeffects.basic.ManagerItemBasicEffect
import g3.version2.effects.define.videoeffects.bling.ManagerItemBlingEffect
import g3.version2.effects.define.videoeffects.comic.ManagerItemComicEffect
import g3.version2.effects.define.videoeffects.dark.ManagerItemDarkEffect
import g3.version2.effects.define.videoeffects.glitch.ManagerItemGlitchEffect
import g3.version2.effects.define.videoeffects.party.ManagerItemPartyEffect
import g3.version2.effects.define.videoeffects.split.ManagerItemSplitEffect
import g3.version2.effects.define.videoeffects.variety.ManagerItemVarietyEffect
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.BitmapPoolPro

import java.io.File

import zensaria.util.UtilLib

/**
 * Quản lý các hiệu ứng Effect như:
 * - hiệu ứng phần body
 * - hiệu ứng video: basic, glitch, party, split, bling, comic, dark, variety
 * Quản lý list các hiệu ứng
 */
open class ControllerEffects(val mainEditorActivity: MainEditorActivity) {
    val tag: String = ControllerEffects::class.java.simpleName
    /**
     * Key of the selected effect, where -1 means none is selected; deleteItemEffectCurrent puts it
     * back to -1.
     */
    var indexKeyCurrent: Long
    /**
     * Order of this list is the draw order, so an effect added later is painted over earlier ones.
     * A key with no map entry is logged and skipped.
     */
    var listKeyItemEffects: ArrayList<Long>
    var hasMapItemEffects: HashMap<Long, BaseItemEffect>
    /**
     * Bitmap pool shared by all effects and emptied per uri on delete; release() frees it as a
     * whole.
     */
    var bitmapPoolPro: BitmapPoolPro?

    var managerItemCateBodyEffect: ManagerItemCateBodyEffect?
    var managerItemBasicEffect: ManagerItemBasicEffect?
    var managerItemGlitchEffect: ManagerItemGlitchEffect?
    var managerPartyItemEffect: ManagerItemPartyEffect?
    var managerItemSplitEffect: ManagerItemSplitEffect?
    var managerItemBlingEffect: ManagerItemBlingEffect?
    var managerItemComicEffect: ManagerItemComicEffect?
    var managerItemDarkEffect: ManagerItemDarkEffect?
    var managerItemVarietyEffect: ManagerItemVarietyEffect?

    companion object {
        const val DRAW_ALL_VIDEO = 0
        const val DRAW_ON_MAIN_VIDEO = 1
        const val DRAW_ON_OVERLAY_VIDEO = 2
    }

    /**
     * Every manager gets this controller as a back-reference, so the list and map must be built
     * before the managers.
     */
    init {
        indexKeyCurrent = -1
        listKeyItemEffects = ArrayList<Long>()
        hasMapItemEffects = HashMap<Long, BaseItemEffect>()
        bitmapPoolPro = BitmapPoolPro()

        managerItemCateBodyEffect = ManagerItemCateBodyEffect(mainEditorActivity, this)
        managerItemBasicEffect = ManagerItemBasicEffect(mainEditorActivity, this);
        managerItemGlitchEffect = ManagerItemGlitchEffect(mainEditorActivity, this);
        managerPartyItemEffect = ManagerItemPartyEffect(mainEditorActivity, this);
        managerItemSplitEffect = ManagerItemSplitEffect(mainEditorActivity, this);
        managerItemBlingEffect = ManagerItemBlingEffect(mainEditorActivity, this);
        managerItemComicEffect = ManagerItemComicEffect(mainEditorActivity, this);
        managerItemDarkEffect = ManagerItemDarkEffect(mainEditorActivity, this);
        managerItemVarietyEffect = ManagerItemVarietyEffect(mainEditorActivity, this);
    }

    /**
     * The key is always appended to the list, while the map keeps only one effect per key, so
     * adding an existing key overwrites the map entry and the key then appears twice in the list.
     */
    fun addItemEffect(itemEffect: BaseItemEffect) {
        listKeyItemEffects.add(itemEffect.itemEffectData.keyInHasMap)
        hasMapItemEffects[itemEffect.itemEffectData.keyInHasMap] = itemEffect
        Log.d(tag, "addItemEffect -> key = ${itemEffect.itemEffectData.keyInHasMap}" +
                " \t listKeyItemEffects.size = ${listKeyItemEffects.size}")
    }

    /**
     * Returns true when no other registered effect shares this item's uri, so its pooled bitmaps
     * and frames can be freed; an empty list also gives true. The item itself is skipped by
     * equality, so the check may run while it is still in the map.
     */
    private fun isReleaseBitmapPoolPro(itemNeedDelete: BaseItemEffect): Boolean {
        val size = listKeyItemEffects.size
        var key: Long = 0
        for (i in 0 until size) {
            key = listKeyItemEffects[i]
            if (!hasMapItemEffects.containsKey(key)) continue
            val itemEffect = hasMapItemEffects[key]
            if (itemEffect == itemNeedDelete) continue
            if (itemNeedDelete.itemEffectData.uri == itemEffect!!.itemEffectData.uri) {
                //itemEffect sử dụng video này không giải phóng.
                return false
            }

        }
        return true
    }

    fun deleteItemEffectByKey(indexKeyNeedDelete: Long) {
        Log.d(tag, "deleteItemEffectByKey -> indexKeyNeedDelete = $indexKeyNeedDelete")
        // An unknown key is a no-op, so deleting with the -1 sentinel does nothing.
        if (!hasMapItemEffects.containsKey(indexKeyNeedDelete)) return
        var itemEffect = hasMapItemEffects[indexKeyNeedDelete]
        val uri = itemEffect?.itemEffectData?.uri
        if (uri != null) {
            if (itemEffect != null) {
                // Resources tied to the uri are freed only when this is the last effect that uses
                // it; for example, two effects on the same video keep the pool until the second
                // one is deleted.
                if (isReleaseBitmapPoolPro(itemEffect)) {
                    bitmapPoolPro?.removeList(uri)
                    if (itemEffect is ItemVideoEffect) {
                        (itemEffect as ItemVideoEffect).releaseListFrame()
                    }
                }
            }
        }
        // ArrayList<Long>.remove here removes the first entry equal to the key, not an entry at an
        // index.
        listKeyItemEffects.remove(indexKeyNeedDelete)
        hasMapItemEffects.remove(indexKeyNeedDelete)

        // The effect's own release runs after it is out of both structures, so draw can no longer
        // reach it.
        itemEffect?.release()

        Log.d(tag, "deleteItemEffectByKey DONE -> indexKeyNeedDelete = $indexKeyNeedDelete" +
                "\n hasMapItemEffects.size = ${hasMapItemEffects.size} \n listKeyItemEffects.size = ${listKeyItemEffects.size} ")

    }

    fun deleteItemEffectCurrent() {
        Log.d(tag, "deleteItemEffectCurrent -> indexKeyCurrent = $indexKeyCurrent")

        deleteItemEffectByKey(indexKeyCurrent)
        indexKeyCurrent = -1
    }

    fun draw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        val lManagerPhotos = mainEditorActivity.customViewMain.managerPhotos
        if (lManagerPhotos != null) {
            val lControllerPhotos = lManagerPhotos?.controllerPhotos
            if (lControllerPhotos != null) {
                val itemCurrent = lControllerPhotos.getItemClipByIndexFrame(indexFrame)
                // Effects are only drawn when a clip exists at this frame
                if (itemCurrent != null) {
                    // The clip's body bitmap drawing is switched off before the effects run.
                    itemCurrent.setDrawBitmapBody(false)

                    val size = listKeyItemEffects.size
                    var key: Long = 0
                    var lItemEffectsData: BaseItemEffect?
                    for (i in 0 until size) {
                        key = listKeyItemEffects[i]
                        if (hasMapItemEffects.containsKey(key)) {
                            lItemEffectsData = hasMapItemEffects[key]
                            lItemEffectsData?.draw(resource, canvasDraw, canvasEffect, indexFrame, paint)
                        } else {
                            Log.e(tag, "draw -> key = $key not containsKey in hasMapItemEffects")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null both for a missing key and for a key mapped to null.
     */
    fun getItemEffectByKey(indexKeyNeedFind: Long): BaseItemEffect? {
        if (hasMapItemEffects.containsKey(indexKeyNeedFind)) {
            var itemBase: BaseItemEffect? = null
            itemBase = hasMapItemEffects[indexKeyNeedFind]
            if (itemBase != null) return itemBase
        }
        return null
    }

    fun getItemEffectCurrent(): BaseItemEffect? {
        return hasMapItemEffects[indexKeyCurrent]
    }

    // Property spellings of the two getters, as the editor and the timeline border read them.
    @get:JvmName("itemEffectCurrentValue")
    val itemEffectCurrent: BaseItemEffect?
        get() = getItemEffectCurrent()

    @get:JvmName("listItemEffectDataValue")
    val listItemEffectData: ArrayList<ItemEffectData>?
        get() = getListItemEffectData()

    /**
     * For each effect in list order, saveJsonObjectDataOfItem refreshes its data first and
     * reloadFromCache is set to true, then a clone(false) of the data is added. The live data
     * objects therefore keep the flag, and the result is never null.
     */
    fun getListItemEffectData(): ArrayList<ItemEffectData>? {
        var listItemData = ArrayList<ItemEffectData>()
        var size = listKeyItemEffects.size
        var key: Long = 0

        for (i in 0 until size) {
            key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                hasMapItemEffects[key]?.saveJsonObjectDataOfItem()
                hasMapItemEffects[key]?.itemEffectData?.reloadFromCache = true
                listItemData.add(hasMapItemEffects[key]?.itemEffectData!!.clone(false))
            } else {
                Log.e(tag, "draw -> key = $key not containsKey in hasMapItemEffects")
            }
        }

        return listItemData
    }

    /**
     * Releases the pool and every effect but keeps the list and map, so the same effects can be
     * reloaded afterwards, as updateEffectWhenRatioVideoChange does.
     */
    fun release() {
        bitmapPoolPro?.release()

        for (key in listKeyItemEffects) {
            if (hasMapItemEffects.containsKey(key)) {
                hasMapItemEffects[key]?.release()
            }
        }
    }

    /**
     * Copies each effect's source file into the folder as md5(uri) plus the extension from
     * AppUtil.getFormatOfFile, overwriting any file already there. It skips an empty uri, a null
     * format or a missing file, and effects that share a uri map to the same target file.
     */
    fun saveVideoEffectForTemplate(pathFolderSaveTemplate: String) {
        val size = listKeyItemEffects.size
        var key: Long = 0

        for (i in 0 until size) {
            key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                if (hasMapItemEffects[key] != null) {
                    if (hasMapItemEffects[key]?.itemEffectData!!.uri.length > 0) {
                        AppUtil.getFormatOfFile(hasMapItemEffects[key]?.itemEffectData!!.uri)?.let {
                            val fullPath = pathFolderSaveTemplate + "/" + UtilLib.getInstance().md5(hasMapItemEffects[key]?.itemEffectData!!.uri) + "." + it
                            Log.d(tag, "fullPath VideoEffects = $fullPath")
                            val lFile = File(hasMapItemEffects[key]?.itemEffectData!!.uri)

                            if (lFile.exists()) {
                                lFile.copyTo(File(fullPath), true)
                            }
                        }
                    }
                }
            } else {
                Log.e(tag, "draw -> key = $key not containsKey in hasMapItemEffects")
            }
        }
    }

    /**
     * There are three steps in order: video effects are marked not to draw, everything is
     * released, then each video effect reloads its frame list. Clearing draw first keeps the
     * drawing of released frames out of the way until the reload is done.
     */
    fun updateEffectWhenRatioVideoChange() {
        var size = listKeyItemEffects.size
        var key: Long = 0
        for (i in 0 until size) {
            key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                if (hasMapItemEffects[key] != null && hasMapItemEffects[key] is ItemVideoEffect) {
                    (hasMapItemEffects[key] as ItemVideoEffect).itemEffectData.draw = false
                }
            }
        }

        release()

        Log.d(tag, "updateEffectWhenRatioVideoChange 1")

        size = listKeyItemEffects.size
        key = 0
        for (i in 0 until size) {
            key = listKeyItemEffects[i]
            if (hasMapItemEffects.containsKey(key)) {
                if (hasMapItemEffects[key] != null && hasMapItemEffects[key] is ItemVideoEffect) {
                    (hasMapItemEffects[key] as ItemVideoEffect).reloadListFrame {
                    }
                }
            }
        }
    }

    fun updateIndexFrameForItem(itemEffect: BaseItemEffect) {
        // Only the map entry is replaced and the key list is left unchanged, so an effect whose
        // key is not in the list is stored but never drawn or saved.
        hasMapItemEffects[itemEffect.itemEffectData.keyInHasMap] = itemEffect
        Log.d(tag, "updateIndexFrameForItem")
        // cutBody gets the effect's data with an empty completion callback, so this method returns
        // without waiting for it.
        mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.cutBody(itemEffect.itemEffectData) {
        }
    }
}
