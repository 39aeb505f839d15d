/*
 * Also carries preview indexes, category, item and adapter positions and where the user applied it
 * from. Assigning modeDraw keeps paintModeDraw in step, and clone and clone_2 give two ways to
 * copy an item.
 */
package g3.version2.photos.transition

import android.graphics.PorterDuff
import android.util.Log

import g3.version2.saveproject.ManagerData
import g3.videoeditor.util.AppUtil
import g3.videoeditor.AppConfig

/**
 * Data of one transition item: names, download links, local folders,
 * duration and draw mode.
 */
class ItemDataTransition {

    var indexStartPreview: Int = 0
    var indexEndPreview: Int = 0

    var timeTransitionCurrent = AppConfig.DEFAULT_DURATION_TRANSITION
    var nameEn = ""
    var nameVn = ""
    var linkDownload = ""
    var linkCover = ""
    var pathFolderOfTransition = ""

    var isMask: Boolean = false
    /**
     * This is computed on each read and has no backing field, so Gson does not store it. For
     * example, a folder "/x/12" gives "/x/12/Mask".
     */
    val pathFolderMask: String
        get() = "$pathFolderOfTransition/Mask"


    var maxDurationSeekBar = AppConfig.MAX_DURATION_TRANSITION

    var pathFolderZipOfTransition = ""
        set(value) {
            // Each assignment, including the one in clone_2, is logged under the tag
            // ItemDataTransition.
            field = value
            Log.d("ItemDataTransition", "pathFolderZipOfTransition = $value")
        }

    var modeDraw = ""
        set(value) {
            field = value
            // Property initializers write the backing field directly, so a new item keeps SRC_OVER
            // until modeDraw is assigned.
            paintModeDraw = AppUtil.getModeDraw(modeDraw)
        }

    var paintModeDraw = PorterDuff.Mode.SRC_OVER

    var keyItem = ""
    var typeUserApplyTransitionFrom = TypeUserApplyTransitionFrom.NONE

    /**
     * Gson in clone can build instances through this no-arg constructor, leaving every default to
     * the property initializers.
     */
    constructor()
    constructor(
        timeTransition: Int = AppConfig.DEFAULT_DURATION_TRANSITION,
        indexCate: Int,
        positionTransitionInAdapter: Int,
        typeTransition: TypeTransition,
        maxDurationSeekBar: Int = AppConfig.MAX_DURATION_TRANSITION
    ) {
        // Property initializers, including those declared further down such as indexCate, run
        // before this body, so these assignments are not overwritten.
        this.timeTransitionCurrent = timeTransition
        this.indexCate = indexCate
        this.positionTransitionInAdapter = positionTransitionInAdapter
        this.typeTransition = typeTransition
        this.maxDurationSeekBar = maxDurationSeekBar
    }


    /**
     * maxDurationSeekBar is assigned to itself here, so it keeps its initializer value
     * MAX_DURATION_TRANSITION.
     */
    constructor(
        indexCate: Int,
        positionTransitionInAdapter: Int,
        typeTransition: TypeTransition
    ) {
        this.timeTransitionCurrent = AppConfig.DEFAULT_DURATION_TRANSITION
        this.indexCate = indexCate
        this.positionTransitionInAdapter = positionTransitionInAdapter
        this.typeTransition = typeTransition
        this.maxDurationSeekBar = maxDurationSeekBar
    }


    constructor(
        indexCate: Int,
        typeItem: TypeTransition,
        nameEn: String,
        nameVn: String,
        linkDownload: String,
        linkCover: String,
        indexItem: Int,
        isMask: Boolean = false,
        keyItem: String
    ) {
        // Catalog entries keep the default duration and seek-bar maximum, and
        // positionTransitionInAdapter stays 0.
        this.typeTransition = typeItem
        this.indexCate = indexCate
        this.nameEn = nameEn
        this.nameVn = nameVn
        this.linkDownload = linkDownload
        this.linkCover = linkCover
        this.indexItem = indexItem
        this.isMask = isMask
        this.keyItem = keyItem
    }

    var positionTransitionInAdapter = 0
    var typeTransition: TypeTransition? = null
    var indexItem: Int? = null


    fun clone(): ItemDataTransition {
        // The copy is a JSON round trip through ManagerData's Gson. Fields are set by reflection
        // rather than through setters, so paintModeDraw is copied as stored and the zip-path log
        // does not fire.
        val json = ManagerData.buildGson().toJson(this)
        val itemCloned = ManagerData.buildGson().fromJson(json, ItemDataTransition::class.java)
        return itemCloned
    }

    /**
     * Copy made field by field, without the JSON round trip of clone; the TypeTransition value is
     * shared, as it is never changed in place.
     */
    fun clone_2(): ItemDataTransition {
        val item = ItemDataTransition()
        item.indexStartPreview = indexStartPreview
        item.indexEndPreview = indexEndPreview
        item.timeTransitionCurrent = timeTransitionCurrent
        item.nameEn = nameEn
        item.nameVn = nameVn
        item.linkDownload = linkDownload
        item.linkCover = linkCover
        item.pathFolderOfTransition = pathFolderOfTransition
        item.isMask = isMask
        item.maxDurationSeekBar = maxDurationSeekBar
        item.pathFolderZipOfTransition = pathFolderZipOfTransition
        // This goes through the setter, so paintModeDraw is recomputed from modeDraw rather than
        // copied.
        item.modeDraw = modeDraw
        item.keyItem = keyItem
        item.typeUserApplyTransitionFrom = typeUserApplyTransitionFrom
        item.positionTransitionInAdapter = positionTransitionInAdapter
        item.typeTransition = typeTransition
        item.indexItem = indexItem
        item.indexCate = indexCate
        return item
    }

    var indexCate = 0
}
