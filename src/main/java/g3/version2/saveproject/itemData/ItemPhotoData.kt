/*
 * Holds the saved state of one photo or video clip in the editor: crop, transforms, background,
 * adjustments, position, chroma key, mask and bitmap drawing. clone() deep-copies it by writing it
 * to JSON with the Gson from ManagerData and reading it back. Because the Android Matrix field is
 * transient, its values live in valueMatrixBitmapDraw: convertMatrixToArray must run before
 * serializing and convertArrayToMatrix after reading. Some setters have side effects: the three
 * background setters switch typeBackground, whose setter calls one of three listeners, and setting
 * itemDataTransition calls onSetDataTransition.
 */
package g3.version2.saveproject.itemData

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import g3.module.pickimage.entities.ItemTemplateModel
import g3.version2.editor.customview.mask.MaskView
import g3.version2.photos.ItemVideoData
import g3.version2.photos.TypeClip
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TypeUserApplyTransformFrom
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.saveproject.ManagerData
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.myenum.TypeBackground
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import lib.mylibutils.MyLog

class ItemPhotoData {

    // data item
    var typeClip: TypeClip = TypeClip.PHOTO
    var itemVideoData = ItemVideoData()
    var idItemPhoto: String = ""
    var pathBitmap: String = ""
    var isCropBitmap: Boolean = false
    var rectCrop: Rect? = null
    var ratioRectCrop: Float = 1f
    /**
     * A Kotlin getter for a Boolean property named isX gets the JVM name isX(), which would clash
     * with the explicit isCenterInside() function below; JvmName renames the getter to avoid that.
     */
    @get:JvmName("getIsCenterInside")
    var isCenterInside: Boolean = true
    @get:JvmName("getIsCenterCrop")
    var isCenterCrop: Boolean = false
    var gpuProgress: Int = 0
    var gpuPosition: Int = 0
    var isLocked: Boolean = false
    var isCalledCutBody: Boolean = false
    var isLoadFromCache: Boolean = false

    // transform data
    var duration: Int = 0
    var totalFrame: Int = 0
    var startIndexFrame: Int = 0
    var endIndexFrame: Int = 0
    var indexStartFrameTransformOut: Int = 0
    var indexEndFrameTransformIn: Int = 0
    var indexEndFrameTransformCombo: Int = 0

    var typeTransformIn: TypeTransformIn = TypeTransformIn.NONE
        set(value) {
            // The setter checks the current typeClip, so set typeClip before the transform types.
            // For a VIDEO clip, a value in the unsupported list is only logged and the old value
            // stays.
            if (typeClip == TypeClip.VIDEO) {
                if (TransformIn.listTransformInNotSupportVideo.contains(value)) {
                    MyLog.d(
                        "TransformNotSupportVideo",
                        "TransformNotSupportVideo typeTransformIn value = $value"
                    )
                    return
                }
            }

            field = value
        }
    var timeTransformIn: Int = 3000

    var typeTransformOut: TypeTransformOut = TypeTransformOut.NONE
    var timeTransformOut: Int = 3000

    var typeTransformCombo: TypeTransformCombo = TypeTransformCombo.NONE
        set(value) {
            // Applies the same VIDEO filter as typeTransformIn, using the combo list. A rejected
            // assignment is dropped silently apart from the log.
            if (typeClip == TypeClip.VIDEO) {
                if (TransformCombo.listTransformComboNotSupportVideo.contains(value)) {
                    MyLog.d(
                        "TransformNotSupportVideo",
                        "TransformNotSupportVideo typeTransformCombo value = $value"
                    )
                    return
                }
            }

            field = value
        }
    var timeTransformCombo: Int = 3000
    var typeUserApplyTransformFrom = TypeUserApplyTransformFrom.NONE

    // background data
    var backgroundColor: Int = Color.BLACK
        set(value) {
            field = value
            // Any assignment, even of the current colour, makes COLOR the active background and
            // fires its listener through the typeBackground setter.
            typeBackground = TypeBackground.COLOR
        }
    var linkBackgroundImage: String = ""
        set(value) {
            field = value
            // Setting a link, even an empty one, makes IMAGE the active background.
            typeBackground = TypeBackground.IMAGE
        }
    var blurBackground: Int = 0
        set(value) {
            field = value
            // Assigning any blur level, including 0, switches the background to BLUR.
            typeBackground = TypeBackground.BLUR
        }
    var saveSizeBitmapOutput: Int = 0

    // adjust data
    var objDataAdjust = ObjDataAdjust()

    // template data
    var itemTemplateModel = ItemTemplateModel()

    // position data
    var rotate: Int = 0
    var scaleAnim: Float = 1f
    var rotateAnim: Float = 0f
    var flipHorizontal: Float = 1f
    var flipVertical: Float = 1f

    // chroma key data
    var chroma_key_threshold: Float = 0f
    var chroma_key_smooth: Float = 0f
    var chroma_key_color: Int = 0
    /**
     * Nine entries, the size Matrix.setValues/getValues expect for a 3x3 matrix.
     */
    var chroma_key_matrix: FloatArray = FloatArray(9)

    // background type; notifies the matching callback
    var typeBackground: TypeBackground = TypeBackground.COLOR
        set(value) {
            // The field is stored before the listener runs, so the listener reads the new type.
            // Any other enum value fires no listener.
            field = value
            when (value) {
                TypeBackground.COLOR -> {
                    onSetBackgroundTypeColor.invoke()
                }

                TypeBackground.IMAGE -> {
                    onSetBackgroundTypeImage.invoke()
                }

                TypeBackground.BLUR -> {
                    onSetBackgroundTypeBlur.invoke()
                }

                else -> {
                    //nothing
                }
            }
        }

    // mask data
    var mask_type_draw: MaskView.TypeMask = MaskView.TypeMask.NONE
    var mask_width_view: Int = 0
    var mask_height_view: Int = 0
    var mask_width_mask: Int = 0
    var mask_height_mask: Int = 0
    var mask_variability_blur: Int = 0
    var mask_variability_border: Int = 0
    var mask_variability_edge: Int = 2
    var mask_variability_star: Int = 0
    var mask_invert: MaskView.TypeInvert = MaskView.TypeInvert.OUTWARD
    var mask_matrix: FloatArray = FloatArray(9)
    var mask_position_draw: Int = 0

    // bitmap draw data
    var widthBitmap: Int = 0
    var heightBitmap: Int = 0
    /**
     * A mirror of matrixBitmapDraw in row-major order, and the only form of it that is serialized.
     * While it is all zeros, imparity leaves the matrix as identity.
     */
    var valueMatrixBitmapDraw: FloatArray = FloatArray(9)
    @Transient var matrixBitmapDraw = Matrix()
    var withBitmapWhenMatrixBitmapDrawChange = 1

    fun isCenterInside(): Boolean = isCenterInside

    fun isCenterCrop(): Boolean = isCenterCrop

    /**
     * Brings data read from a saved project in line with a live clip: the matrix is rebuilt from
     * its saved values (data that never had a matrix saved keeps the identity).
     */
    fun imparity() {
        if (valueMatrixBitmapDraw.any { it != 0f }) {
            convertArrayToMatrix()
        }
    }

    fun clone(): ItemPhotoData {
        // Syncs the array first; otherwise the clone would copy stale or zero values, because the
        // matrix itself is not written to JSON.
        convertMatrixToArray()

        val json = ManagerData.buildGson().toJson(this)
        val itemPhotoDataClone =
            ManagerData.buildGson().fromJson(json, ItemPhotoData::class.java) as ItemPhotoData

        // Gson fills fields directly, so the clone's matrix starts as a fresh identity until it is
        // rebuilt from the copied array here.
        itemPhotoDataClone.convertArrayToMatrix()

        return itemPhotoDataClone
    }

    fun convertArrayToMatrix() {
        // Copies the nine stored values into the live matrix. It overwrites any change made to the
        // matrix since the last convertMatrixToArray.
        matrixBitmapDraw.setValues(valueMatrixBitmapDraw)
    }

    fun convertMatrixToArray() {
        // Writes the live matrix into the existing array in place, so every holder of that array
        // sees the update.
        matrixBitmapDraw.getValues(valueMatrixBitmapDraw)
    }

    // support code

    @Transient
    var onSetBackgroundTypeColor: () -> Unit = {}

    @Transient
    var onSetBackgroundTypeImage: () -> Unit = {}

    @Transient
    var onSetBackgroundTypeBlur: () -> Unit = {}

    @Transient
    var onSetDataTransition: () -> Unit = {}

    var itemDataTransition: ItemDataTransition? = null
        set(value) {
            // The listener fires on every assignment, including null, after the value is stored.
            field = value
            onSetDataTransition.invoke()
        }

    var itemOverlayDataEditorOverlay: ItemOverlayData? = null
    var itemBackgroundDataEditorBackground: ItemBackgroundData? = null

}
