/*
 * Keeps one transform-state object for each photo id and for each sticker id, and picks the
 * object's class from the item's chosen in, out or combo transform type. Each init method first
 * checks the type against a private list. A type outside the list removes the item's entry. A type
 * inside the list reaches a when block that names one class. If the existing entry is already that
 * class, it is kept, and init runs on it again only when isBitmapDrawChange is true; in every
 * other case a new object is built, initialised and stored under the id. All photo methods share
 * hashMapObjectPhotosData and all sticker methods share hashMapObjectDataSticker, so for one item
 * the last call decides what its entry holds.
 */
package g3.version2.photos.transform

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.object3d.ObjectDataTransformAngle1
import g3.version2.photos.transform.object3d.ObjectDataTransformFlip1
import g3.version2.photos.transform.object3d.ObjectDataTransformWiltzer
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SpinUpLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SpinUpRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingBottom
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingBottomLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingBottomRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingTop
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingTopLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingTopRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9Wiper
import g3.version2.photos.transform.objectdata.ObjectDataTransformBlinds
import g3.version2.photos.transform.objectdata.ObjectDataTransformBounce1
import g3.version2.photos.transform.objectdata.ObjectDataTransformBounce2
import g3.version2.photos.transform.objectdata.ObjectDataTransformCheckerSlide1
import g3.version2.photos.transform.objectdata.ObjectDataTransformCheckerSlide2
import g3.version2.photos.transform.objectdata.ObjectDataTransformComboPuzzle
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRightVertical
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonTopBottom
import g3.version2.photos.transform.objectdata.ObjectDataTransformDistortBendZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformDistortLeftRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallBottomLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallBottomRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformLeftZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformMoveZoomCenter
import g3.version2.photos.transform.objectdata.ObjectDataTransformPanLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformPanRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformPendulum1
import g3.version2.photos.transform.objectdata.ObjectDataTransformPendulum2
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip1
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip2
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip3
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip4
import g3.version2.photos.transform.objectdata.ObjectDataTransformPuzzle
import g3.version2.photos.transform.objectdata.ObjectDataTransformRevolving
import g3.version2.photos.transform.objectdata.ObjectDataTransformRightZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformRiseSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformRollInOut1
import g3.version2.photos.transform.objectdata.ObjectDataTransformRollInOut2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlidingDoors2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlipAndSlide1
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlipAndSlide2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSmaller
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinFall
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinOut
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinRise
import g3.version2.photos.transform.objectdata.ObjectDataTransformSwayIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain1
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain2
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain3
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain4
import g3.version2.photos.transform.objectdata.ObjectDataTransformWobble
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoom1
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoom2
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomRoll
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpinningTop12
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomYoYo
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.sticker.ItemSticker

/**
 * Declared open and extending BaseCalculatorAnimation, so subclasses inherit both maps and all six
 * init methods. The two maps are public vars, so outside code can read them or replace them whole;
 * nothing here resets them between items.
 */
open class BaseTransform : BaseCalculatorAnimation() {
    /**
     * Keyed by idItemPhoto, with at most one object per photo. The in, combo and out methods all
     * write this map. Example: initDataTransformPhoto stores an ObjectDataTransformBitmap9SwingTop
     * for "p1", then initDataTransformPhotoCombo runs with BLINDS. The swing object is replaced by
     * a blinds object under the same key.
     */
    var hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto> = HashMap()
    /**
     * Gate list for all three photo methods. It mixes TypeTransformIn, TypeTransformOut and
     * TypeTransformCombo constants. Enum equality includes the enum class, so
     * TypeTransformIn.PUZZLE and TypeTransformCombo.PUZZLE are separate entries, and a constant
     * never matches a same-named constant from another enum. contains walks the list, so each
     * check is linear in its length. Every constant here has a branch below. If a type were added
     * here without a branch, it would pass the gate, fall into else, and leave the entry unchanged
     * instead of removing it.
     */
    private val typeTransformPhotosNeedMakeObjectData = mutableListOf<Enum<*>>(
            // transform in
            TypeTransformIn.MOVE_LEFT_TO_RIGHT,
            TypeTransformIn.MOVE_RIGHT_TO_LEFT,
            TypeTransformIn.MOVE_TOP_TO_BOTTOM,
            TypeTransformIn.MOVE_BOTTOM_TO_TOP,
            TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM,
            TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
            TypeTransformIn.SHAKE_DOWN,
            TypeTransformIn.SPIN_LEFT,
            TypeTransformIn.SPIN_RIGHT,
            TypeTransformIn.SLIDE_UP,
            TypeTransformIn.SLIDE_DOWN,
            TypeTransformIn.SPIN_UP_1,
            TypeTransformIn.SPIN_UP_2,
            TypeTransformIn.WIPER,
            TypeTransformIn.SWING_BOTTOM,
            TypeTransformIn.SWING_TOP,
            TypeTransformIn.SWING_LEFT,
            TypeTransformIn.SWING_RIGHT,
            TypeTransformIn.SWING_TOP_RIGHT,
            TypeTransformIn.SWING_TOP_LEFT,
            TypeTransformIn.SWING_BOTTOM_LEFT,
            TypeTransformIn.SWING_BOTTOM_RIGHT,
            TypeTransformIn.PUZZLE,
            // transform out
            TypeTransformOut.MOVE_LEFT_TO_RIGHT,
            TypeTransformOut.MOVE_RIGHT_TO_LEFT,
            TypeTransformOut.MOVE_TOP_TO_BOTTOM,
            TypeTransformOut.MOVE_BOTTOM_TO_TOP,
            TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM,
            TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
            // transform combo
            TypeTransformCombo.BLINDS,
            TypeTransformCombo.SLIP_AND_SLIDE_1,
            TypeTransformCombo.SLIP_AND_SLIDE_2,
            TypeTransformCombo.REVOLVING_CHECKER_1,
            TypeTransformCombo.REVOLVING_CHECKER_2,
            TypeTransformCombo.BISECT_DOMINO_1,
            TypeTransformCombo.BISECT_DOMINO_2,
            TypeTransformCombo.CHECKER_SLIDE_1,
            TypeTransformCombo.CHECKER_SLIDE_2,
            TypeTransformCombo.SLIDING_DOORS_2,
            TypeTransformCombo.SPINNING_TOP_1,
            TypeTransformCombo.SPINNING_TOP_2,
            TypeTransformCombo.SPLIT_UP_DOWN_1,
            TypeTransformCombo.SPLIT_UP_DOWN_2,
            TypeTransformCombo.TRISECT_1,
            TypeTransformCombo.TRISECT_2,
            TypeTransformCombo.PENDULUM_1,
            TypeTransformCombo.PENDULUM_2,
            TypeTransformCombo.TRAIN_1,
            TypeTransformCombo.TRAIN_2,
            TypeTransformCombo.TRAIN_3,
            TypeTransformCombo.TRAIN_4,
            TypeTransformCombo.BISECT_1,
            TypeTransformCombo.BISECT_2,
            TypeTransformCombo.DISTORT_RIGHT,
            TypeTransformCombo.DISTORT_LEFT,
            TypeTransformCombo.PIRATE_SHIP_1,
            TypeTransformCombo.PIRATE_SHIP_2,
            TypeTransformCombo.PIRATE_SHIP_3,
            TypeTransformCombo.PIRATE_SHIP_4,
            TypeTransformCombo.RISE_SPIN,
            TypeTransformCombo.SPIN_RISE,
            TypeTransformCombo.SPIN,
            TypeTransformCombo.YO_YO_1,
            TypeTransformCombo.YO_YO_2,
            TypeTransformCombo.SPIN_FALL,
            TypeTransformCombo.FALL_SPIN,
            TypeTransformCombo.SMALLER,
            TypeTransformCombo.ZOOM_SPIN,
            TypeTransformCombo.SPIN_IN,
            TypeTransformCombo.SPIN_OUT,
            TypeTransformCombo.ROLL_IN_OUT_1,
            TypeTransformCombo.ROLL_IN_OUT_2,
            TypeTransformCombo.BOUNCE_1,
            TypeTransformCombo.BOUNCE_2,
            TypeTransformCombo.BEND_ZOOM,
            TypeTransformCombo.SWAY_IN,
            TypeTransformCombo.PUZZLE,
            TypeTransformCombo.ZOOM_1,
            TypeTransformCombo.ZOOM_2,
            TypeTransformCombo.FALL_BOTTOM_LEFT,
            TypeTransformCombo.FALL_BOTTOM_RIGHT,
            TypeTransformCombo.FALL_LEFT,
            TypeTransformCombo.ZOOM_ROLL,
            TypeTransformCombo.FALL_RIGHT,
            TypeTransformCombo.WOBBLE,
            TypeTransformCombo.PAN_LEFT,
            TypeTransformCombo.PAN_RIGHT,
            TypeTransformCombo.LEFT_ZOOM,
            TypeTransformCombo.RIGHT_ZOOM,
            TypeTransformCombo.ANGLE_1,
            TypeTransformCombo.ANGLE_2,
            TypeTransformCombo.FLIP_1,
            TypeTransformCombo.FLIP_2,
            TypeTransformCombo.FLIP_3,
            TypeTransformCombo.FLIP_4,
            TypeTransformCombo.FLIP_5,
            TypeTransformCombo.WALTZER_1,
            TypeTransformCombo.WALTZER_2,
            TypeTransformCombo.WALTZER_3,
            TypeTransformCombo.WALTZER_4,
            TypeTransformCombo.ROLLER_COASTER_1,
            TypeTransformCombo.ROLLER_COASTER_2,
            TypeTransformCombo.ZOOM_IN_CENTER,
            TypeTransformCombo.ZOOM_OUT_CENTER,
            TypeTransformCombo.ZOOM_IN_ROTATE_CENTER,
            TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER,
            TypeTransformCombo.MOVE_DOWN_CENTER,
            TypeTransformCombo.MOVE_UP_CENTER,
            TypeTransformCombo.MOVE_LEFT_CENTER,
            TypeTransformCombo.MOVE_RIGHT_CENTER,
    )
    /**
     * Gate list for the three sticker methods, built from StickerTypeTransformIn, Out and Combo
     * constants. StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT appears twice. The list is only read
     * through contains, so the repeat changes no result. Every constant listed is handled by a
     * sticker when block, and every such block builds ObjectDataTransformCommon.
     */
    private val typeTransformStickerNeedMakeObjectData = mutableListOf<Enum<*>>(
            // transform in
            StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT,
            StickerTypeTransformIn.MOVE_RIGHT_TO_LEFT,
            StickerTypeTransformIn.MOVE_TOP_TO_BOTTOM,
            StickerTypeTransformIn.MOVE_BOTTOM_TO_TOP,
            StickerTypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            StickerTypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM,
            StickerTypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            StickerTypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            StickerTypeTransformIn.MIX__ZOOM_IN__ROTATE_IN,
            StickerTypeTransformIn.MIX__ZOOM_OUT__ROTATE_OUT,
            StickerTypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            StickerTypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
            // transform out
            StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT,
            StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT,
            StickerTypeTransformOut.MOVE_RIGHT_TO_LEFT,
            StickerTypeTransformOut.MOVE_TOP_TO_BOTTOM,
            StickerTypeTransformOut.MOVE_BOTTOM_TO_TOP,
            StickerTypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            StickerTypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM,
            StickerTypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            StickerTypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            StickerTypeTransformOut.MIX__ZOOM_IN__ROTATE_IN,
            StickerTypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT,
            StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
            // transform combo
            StickerTypeTransformCombo.JIGGLE,
            StickerTypeTransformCombo.WIPER,
            StickerTypeTransformCombo.SCROLL_UP,
            StickerTypeTransformCombo.SCROLL_LEFT,
            StickerTypeTransformCombo.WOBBLE,
            StickerTypeTransformCombo.JUMP,
            StickerTypeTransformCombo.PULSE,
            StickerTypeTransformCombo.FLASH,
            StickerTypeTransformCombo.SHAKE_1,
            StickerTypeTransformCombo.SWING,
    )
    /**
     * Keyed by itemStickerData.id and separate from the photo map, so a sticker id and a photo id
     * with the same text never collide. The sticker in, out and combo methods share this map and
     * overwrite each other's entry. Every object stored here is ObjectDataTransformCommon,
     * although the declared value type is BaseObjectTransformPhoto.
     */
    var hashMapObjectDataSticker: HashMap<String, BaseObjectTransformPhoto> = HashMap()

    /**
     * Builds or refreshes the state object for the photo's in transform. A null item returns at
     * once. A non-null item whose itemPhotoData is null throws NullPointerException at the first
     * !!. isBitmapDrawChange affects only an entry that already has the right class; a newly built
     * object is always initialised.
     */
    fun initDataTransformPhoto(itemPhoto: ItemPhoto?, isBitmapDrawChange: Boolean) {
        if (itemPhoto == null) return
        // A typeTransformIn outside the gate list removes the photo's entry, even if the combo or
        // out method stored it. Calling this after the combo method can therefore erase the combo
        // object.
        if (typeTransformPhotosNeedMakeObjectData.contains(itemPhoto.itemPhotoData!!.typeTransformIn).not()) {
            // remove does nothing for an absent key, so a photo that has never been seen passes
            // through this path with no effect on the map.
            hashMapObjectPhotosData.remove(itemPhoto.itemPhotoData!!.idItemPhoto)
            return
        }
        // The id and type are read once into locals, so every branch below uses the same key and
        // type. The gate check above reads itemPhotoData separately.
        val id = itemPhoto.itemPhotoData!!.idItemPhoto
        val typeTransform = itemPhoto.itemPhotoData!!.typeTransformIn

        // Every branch follows one pattern. If the entry exists and is already the branch's class,
        // it is kept, and init runs again only when isBitmapDrawChange is true. Otherwise a new
        // instance is created, initialised, then stored. No label appears in two branches, so the
        // order of branches does not change the result. Example: "p1" holds
        // ObjectDataTransformCommon and the type goes from MOVE_LEFT_TO_RIGHT to SPIN_LEFT with
        // isBitmapDrawChange false. Both use Common, so nothing runs.
        when (typeTransform) {
            // Fifteen in types share ObjectDataTransformCommon: eight MOVE types, two MIX types,
            // SHAKE_DOWN, SPIN_LEFT, SPIN_RIGHT, SLIDE_UP and SLIDE_DOWN. Switching among them
            // keeps the existing instance untouched unless isBitmapDrawChange is true.
            TypeTransformIn.MOVE_RIGHT_TO_LEFT,
            TypeTransformIn.MOVE_LEFT_TO_RIGHT,
            TypeTransformIn.MOVE_TOP_TO_BOTTOM,
            TypeTransformIn.MOVE_BOTTOM_TO_TOP,
            TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM,
            TypeTransformIn.SHAKE_DOWN,
            TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
            TypeTransformIn.SPIN_LEFT,
            TypeTransformIn.SPIN_RIGHT,
            TypeTransformIn.SLIDE_UP,
            TypeTransformIn.SLIDE_DOWN -> {
                // The is test alone is already false for a missing key. Either way, a missing or
                // wrong-class entry reaches the else and is replaced. Note that is also accepts
                // subclasses of the named class.
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCommon) {
                    // When isBitmapDrawChange is false, a matching object keeps its earlier setup
                    // and init is skipped entirely.
                    if (isBitmapDrawChange) {
                        // The safe call only satisfies the nullable return of get; the key was
                        // checked just above.
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    // A new object is initialised before it is put into the map, so this path
                    // never stores an uninitialised object. The put replaces whatever class was
                    // under id before, such as a swing object left by SWING_TOP.
                    val objectData = ObjectDataTransformCommon()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }

            // SWING_BOTTOM maps to ObjectDataTransformBitmap9SwingBottom. A Common object from an
            // earlier MOVE type fails the is test here and is replaced, whatever
            // isBitmapDrawChange is.
            TypeTransformIn.SWING_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingBottom) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingBottom()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }


            // WIPER maps to ObjectDataTransformBitmap9Wiper. Moving to WIPER from a swing type
            // replaces the swing object with a fresh Wiper object, initialised from this item.
            TypeTransformIn.WIPER -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9Wiper) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9Wiper()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }

            // SWING_TOP maps to ObjectDataTransformBitmap9SwingTop. Example: with "p1" empty, this
            // builds the object, calls init and stores it. A second call with isBitmapDrawChange
            // false then does nothing.
            TypeTransformIn.SWING_TOP -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingTop) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingTop()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }

            // The in PUZZLE type uses ObjectDataTransformPuzzle, while TypeTransformCombo.PUZZLE
            // in the combo method tests for ObjectDataTransformComboPuzzle. A photo moving between
            // the two is checked against a different class each time.
            TypeTransformIn.PUZZLE -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPuzzle) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPuzzle()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SWING_LEFT maps to ObjectDataTransformBitmap9SwingLeft. Each swing direction has its
            // own class here, so changing direction goes through the replace path unless a class
            // hierarchy satisfies the is test.
            TypeTransformIn.SWING_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SWING_RIGHT maps to ObjectDataTransformBitmap9SwingRight, using the same
            // keep-or-replace rule as the other swing branches.
            TypeTransformIn.SWING_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SWING_TOP_RIGHT maps to ObjectDataTransformBitmap9SwingTopRight. An entry left by
            // SWING_TOP passes the is test here only if SwingTop is a subclass of SwingTopRight.
            TypeTransformIn.SWING_TOP_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingTopRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingTopRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SWING_TOP_LEFT maps to ObjectDataTransformBitmap9SwingTopLeft.
            TypeTransformIn.SWING_TOP_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingTopLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingTopLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SWING_BOTTOM_LEFT maps to ObjectDataTransformBitmap9SwingBottomLeft.
            TypeTransformIn.SWING_BOTTOM_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingBottomLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingBottomLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SWING_BOTTOM_RIGHT maps to ObjectDataTransformBitmap9SwingBottomRight.
            TypeTransformIn.SWING_BOTTOM_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SwingBottomRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SwingBottomRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SPIN_UP_1 maps to ObjectDataTransformBitmap9SpinUpRight, not to a class numbered 1.
            TypeTransformIn.SPIN_UP_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SpinUpRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SpinUpRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            // SPIN_UP_2 maps to ObjectDataTransformBitmap9SpinUpLeft. Toggling between SPIN_UP_1
            // and SPIN_UP_2 tests a different class each time.
            TypeTransformIn.SPIN_UP_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBitmap9SpinUpLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBitmap9SpinUpLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }

            }
            else -> {}
        }
    }

    /**
     * Same flow as initDataTransformPhoto, keyed on typeTransformCombo and writing the same map.
     * Run after the in method for one photo, it replaces or removes what the in method stored.
     * Example: typeTransformIn is SWING_TOP and the combo value is outside the list. The in call
     * stores a swing object for "p1", then this call removes "p1" entirely.
     */
    fun initDataTransformPhotoCombo(itemPhoto: ItemPhoto?, isBitmapDrawChange: Boolean) {
        if (itemPhoto == null) return
        if (typeTransformPhotosNeedMakeObjectData.contains(itemPhoto.itemPhotoData!!.typeTransformCombo).not()) {
            // Removal here clears the photo's entry whichever method created it, so a later draw
            // finds no object for this id.
            hashMapObjectPhotosData.remove(itemPhoto.itemPhotoData!!.idItemPhoto)
            return
        }
        // Like the in method, the id and type are read once after the gate, so the branches and
        // the put all use the same key.
        val id = itemPhoto.itemPhotoData!!.idItemPhoto
        val typeTransform = itemPhoto.itemPhotoData!!.typeTransformCombo

        // Several combo types share one class. REVOLVING_CHECKER_1 and 2, DISTORT_RIGHT and LEFT,
        // ANGLE_1 and 2 each share a class, and some branches group several labels. Moving between
        // members of a group keeps the instance, and only isBitmapDrawChange makes init run again.
        when (typeTransform) {

            // BLINDS maps to ObjectDataTransformBlinds. Example: "p1" holds
            // ObjectDataTransformCommon from an in MOVE type. This branch finds a non-Blinds entry
            // and stores a fresh Blinds object, whatever isBitmapDrawChange is.
            TypeTransformCombo.BLINDS -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBlinds) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBlinds()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SLIP_AND_SLIDE_1 uses ObjectDataTransformSlipAndSlide1 and variant 2 uses its own
            // numbered class. Toggling between them goes through the replace path.
            TypeTransformCombo.SLIP_AND_SLIDE_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSlipAndSlide1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSlipAndSlide1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SLIP_AND_SLIDE_2 maps to ObjectDataTransformSlipAndSlide2.
            TypeTransformCombo.SLIP_AND_SLIDE_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSlipAndSlide2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSlipAndSlide2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // REVOLVING_CHECKER_1 and 2 both use ObjectDataTransformRevolving. Changing from 1 to
            // 2 with isBitmapDrawChange false keeps the very same instance without calling init.
            TypeTransformCombo.REVOLVING_CHECKER_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformRevolving) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformRevolving()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Same class as REVOLVING_CHECKER_1, so this branch finds and keeps an instance made
            // under that type.
            TypeTransformCombo.REVOLVING_CHECKER_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformRevolving) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformRevolving()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // CHECKER_SLIDE_1 maps to ObjectDataTransformCheckerSlide1, a different class from
            // CHECKER_SLIDE_2.
            TypeTransformCombo.CHECKER_SLIDE_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCheckerSlide1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformCheckerSlide1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // CHECKER_SLIDE_2 maps to ObjectDataTransformCheckerSlide2.
            TypeTransformCombo.CHECKER_SLIDE_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCheckerSlide2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformCheckerSlide2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SLIDING_DOORS_2 is the only sliding-doors type in the gate list, and this branch
            // builds ObjectDataTransformSlidingDoors2.
            TypeTransformCombo.SLIDING_DOORS_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSlidingDoors2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSlidingDoors2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Both spinning-top types share ObjectDataTransformZoomSpinningTop12, so switching
            // between them keeps the instance.
            TypeTransformCombo.SPINNING_TOP_1, TypeTransformCombo.SPINNING_TOP_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformZoomSpinningTop12) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformZoomSpinningTop12()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PENDULUM_1 maps to ObjectDataTransformPendulum1.
            TypeTransformCombo.PENDULUM_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPendulum1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPendulum1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PENDULUM_2 maps to its own class, ObjectDataTransformPendulum2, so going from
            // PENDULUM_1 to 2 builds a new object.
            TypeTransformCombo.PENDULUM_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPendulum2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPendulum2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // TRAIN_1 to TRAIN_4 each map to their own numbered class, so any change among the
            // four trains goes through the replace path.
            TypeTransformCombo.TRAIN_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformTrain1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformTrain1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // TRAIN_2 maps to ObjectDataTransformTrain2.
            TypeTransformCombo.TRAIN_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformTrain2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformTrain2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // TRAIN_3 maps to ObjectDataTransformTrain3.
            TypeTransformCombo.TRAIN_3 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformTrain3) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformTrain3()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // TRAIN_4 maps to ObjectDataTransformTrain4.
            TypeTransformCombo.TRAIN_4 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformTrain4) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformTrain4()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ZOOM_1 maps to ObjectDataTransformZoom1, separate from the ZOOM_2 class and from the
            // center zoom group further down.
            TypeTransformCombo.ZOOM_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformZoom1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformZoom1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ZOOM_2 maps to ObjectDataTransformZoom2.
            TypeTransformCombo.ZOOM_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformZoom2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformZoom2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // BOUNCE_2 sits ahead of BOUNCE_1 in this when. Since labels are unique, that order
            // has no effect. It maps to ObjectDataTransformBounce2.
            TypeTransformCombo.BOUNCE_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBounce2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBounce2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // DISTORT_RIGHT and DISTORT_LEFT both build ObjectDataTransformDistortLeftRight, so
            // flipping direction keeps the instance unless isBitmapDrawChange is true.
            TypeTransformCombo.DISTORT_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformDistortLeftRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformDistortLeftRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Same class as DISTORT_RIGHT, so an object made under that type passes this branch's
            // is test.
            TypeTransformCombo.DISTORT_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformDistortLeftRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformDistortLeftRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PIRATE_SHIP_1 to 4 each have their own numbered class, so any change among them
            // builds a new object.
            TypeTransformCombo.PIRATE_SHIP_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPirateShip1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPirateShip1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PIRATE_SHIP_2 maps to ObjectDataTransformPirateShip2.
            TypeTransformCombo.PIRATE_SHIP_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPirateShip2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPirateShip2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PIRATE_SHIP_3 maps to ObjectDataTransformPirateShip3.
            TypeTransformCombo.PIRATE_SHIP_3 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPirateShip3) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPirateShip3()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PIRATE_SHIP_4 maps to ObjectDataTransformPirateShip4.
            TypeTransformCombo.PIRATE_SHIP_4 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPirateShip4) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPirateShip4()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SPIN maps to ObjectDataTransformSpin. The other spin-named combo types below each
            // name a different class.
            TypeTransformCombo.SPIN -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSpin) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSpin()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // RISE_SPIN maps to ObjectDataTransformRiseSpin, which is not the class used by
            // SPIN_RISE.
            TypeTransformCombo.RISE_SPIN -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformRiseSpin) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformRiseSpin()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SPIN_RISE maps to ObjectDataTransformSpinRise.
            TypeTransformCombo.SPIN_RISE -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSpinRise) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSpinRise()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SPIN_FALL maps to ObjectDataTransformSpinFall, distinct from FALL_SPIN's class.
            TypeTransformCombo.SPIN_FALL -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSpinFall) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSpinFall()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // FALL_SPIN maps to ObjectDataTransformFallSpin.
            TypeTransformCombo.FALL_SPIN -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformFallSpin) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformFallSpin()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SPIN_IN maps to ObjectDataTransformSpinIn.
            TypeTransformCombo.SPIN_IN -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSpinIn) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSpinIn()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SPIN_OUT maps to ObjectDataTransformSpinOut.
            TypeTransformCombo.SPIN_OUT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSpinOut) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSpinOut()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ROLL_IN_OUT_1 maps to ObjectDataTransformRollInOut1, and ROLL_IN_OUT_2 to its own
            // class.
            TypeTransformCombo.ROLL_IN_OUT_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformRollInOut1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformRollInOut1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ROLL_IN_OUT_2 maps to ObjectDataTransformRollInOut2.
            TypeTransformCombo.ROLL_IN_OUT_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformRollInOut2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformRollInOut2()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // BOUNCE_1 maps to ObjectDataTransformBounce1.
            TypeTransformCombo.BOUNCE_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformBounce1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformBounce1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // BEND_ZOOM uses ObjectDataTransformDistortBendZoom, a different class from the one
            // the DISTORT types share.
            TypeTransformCombo.BEND_ZOOM -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformDistortBendZoom) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformDistortBendZoom()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SWAY_IN maps to ObjectDataTransformSwayIn.
            TypeTransformCombo.SWAY_IN -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSwayIn) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSwayIn()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // FALL_BOTTOM_LEFT maps to ObjectDataTransformFallBottomLeft.
            TypeTransformCombo.FALL_BOTTOM_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformFallBottomLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformFallBottomLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // FALL_BOTTOM_RIGHT maps to ObjectDataTransformFallBottomRight.
            TypeTransformCombo.FALL_BOTTOM_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformFallBottomRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformFallBottomRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ZOOM_ROLL maps to ObjectDataTransformZoomRoll.
            TypeTransformCombo.ZOOM_ROLL -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformZoomRoll) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformZoomRoll()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // TRISECT_1 and TRISECT_2 share ObjectDataTransformCommonLeftRightVertical.
            TypeTransformCombo.TRISECT_1, TypeTransformCombo.TRISECT_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCommonLeftRightVertical) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformCommonLeftRightVertical()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Four labels share ObjectDataTransformCommonLeftRight: BISECT_1, BISECT_2,
            // BISECT_DOMINO_1 and BISECT_DOMINO_2. Example: "p1" built under BISECT_1, then
            // switched to BISECT_DOMINO_2 with isBitmapDrawChange false, keeps the same object
            // with no init call.
            TypeTransformCombo.BISECT_1, TypeTransformCombo.BISECT_2, TypeTransformCombo.BISECT_DOMINO_2, TypeTransformCombo.BISECT_DOMINO_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCommonLeftRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformCommonLeftRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SPLIT_UP_DOWN_1 and 2 share ObjectDataTransformCommonTopBottom.
            TypeTransformCombo.SPLIT_UP_DOWN_1, TypeTransformCombo.SPLIT_UP_DOWN_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCommonTopBottom) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformCommonTopBottom()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // TypeTransformCombo.PUZZLE maps to ObjectDataTransformComboPuzzle, not to the
            // ObjectDataTransformPuzzle used by the in PUZZLE type.
            TypeTransformCombo.PUZZLE -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformComboPuzzle) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformComboPuzzle()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // YO_YO_1 and YO_YO_2 share ObjectDataTransformZoomYoYo.
            TypeTransformCombo.YO_YO_1, TypeTransformCombo.YO_YO_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformZoomYoYo) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformZoomYoYo()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // SMALLER maps to ObjectDataTransformSmaller.
            TypeTransformCombo.SMALLER -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformSmaller) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformSmaller()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ZOOM_SPIN maps to ObjectDataTransformZoomSpin.
            TypeTransformCombo.ZOOM_SPIN -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformZoomSpin) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformZoomSpin()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PAN_LEFT maps to ObjectDataTransformPanLeft; PAN_RIGHT has its own class.
            TypeTransformCombo.PAN_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPanLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPanLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // FALL_LEFT maps to ObjectDataTransformFallLeft.
            TypeTransformCombo.FALL_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformFallLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformFallLeft()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // FALL_RIGHT maps to ObjectDataTransformFallRight.
            TypeTransformCombo.FALL_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformFallRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformFallRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // PAN_RIGHT maps to ObjectDataTransformPanRight.
            TypeTransformCombo.PAN_RIGHT -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformPanRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformPanRight()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // LEFT_ZOOM maps to ObjectDataTransformLeftZoom.
            TypeTransformCombo.LEFT_ZOOM -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformLeftZoom) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformLeftZoom()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // RIGHT_ZOOM maps to ObjectDataTransformRightZoom.
            TypeTransformCombo.RIGHT_ZOOM -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformRightZoom) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformRightZoom()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // The combo WOBBLE maps to ObjectDataTransformWobble. The sticker WOBBLE is a
            // different enum and is handled by the sticker combo method with
            // ObjectDataTransformCommon.
            TypeTransformCombo.WOBBLE -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformWobble) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformWobble()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ANGLE_1 maps to ObjectDataTransformAngle1 from the object3d package.
            TypeTransformCombo.ANGLE_1 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformAngle1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformAngle1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // ANGLE_2 also builds ObjectDataTransformAngle1, so switching from ANGLE_1 keeps the
            // instance unless isBitmapDrawChange is true.
            TypeTransformCombo.ANGLE_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformAngle1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformAngle1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Five FLIP labels share ObjectDataTransformFlip1. Changing, say, from FLIP_2 to
            // FLIP_4 with isBitmapDrawChange false leaves the stored object untouched.
            TypeTransformCombo.FLIP_1, TypeTransformCombo.FLIP_2, TypeTransformCombo.FLIP_3, TypeTransformCombo.FLIP_4, TypeTransformCombo.FLIP_5 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformFlip1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformFlip1()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Six labels share ObjectDataTransformWiltzer: WALTZER_1 to 4 and ROLLER_COASTER_1 and
            // 2. Moving between any of them keeps the same instance.
            TypeTransformCombo.WALTZER_1, TypeTransformCombo.WALTZER_2, TypeTransformCombo.WALTZER_3, TypeTransformCombo.WALTZER_4, TypeTransformCombo.ROLLER_COASTER_1, TypeTransformCombo.ROLLER_COASTER_2 -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformWiltzer) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformWiltzer()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            // Eight center types share ObjectDataTransformMoveZoomCenter: four zoom or zoom-rotate
            // types and four move types. Going from ZOOM_IN_CENTER to MOVE_UP_CENTER keeps the
            // object, and init runs again only when isBitmapDrawChange is true.
            TypeTransformCombo.ZOOM_IN_CENTER, TypeTransformCombo.ZOOM_OUT_CENTER, TypeTransformCombo.ZOOM_IN_ROTATE_CENTER, TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER, TypeTransformCombo.MOVE_LEFT_CENTER, TypeTransformCombo.MOVE_RIGHT_CENTER, TypeTransformCombo.MOVE_UP_CENTER, TypeTransformCombo.MOVE_DOWN_CENTER -> {
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformMoveZoomCenter) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    val objectData = ObjectDataTransformMoveZoomCenter()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            else -> {}
        }
    }

    /**
     * Handles only the out types. All ten share ObjectDataTransformCommon, the same class the in
     * method uses for its MOVE, MIX, SHAKE, SPIN and SLIDE types. So a photo whose in and out both
     * fall in those sets keeps one Common object across both calls, and init runs again only when
     * isBitmapDrawChange is true.
     */
    fun initDataTransformPhotoOut(itemPhoto: ItemPhoto?, isBitmapDrawChange: Boolean) {
        if (itemPhoto == null) return
        // An out type outside the gate list removes the entry, including an object the in or combo
        // method just built for this photo.
        if (typeTransformPhotosNeedMakeObjectData.contains(itemPhoto.itemPhotoData!!.typeTransformOut).not()) {
            hashMapObjectPhotosData.remove(itemPhoto.itemPhotoData!!.idItemPhoto)
            return
        }
        // The id and type are read once, as in the other photo methods.
        val id = itemPhoto.itemPhotoData!!.idItemPhoto
        val typeTransform = itemPhoto.itemPhotoData!!.typeTransformOut

        when (typeTransform) {
            TypeTransformOut.MOVE_RIGHT_TO_LEFT,
            TypeTransformOut.MOVE_LEFT_TO_RIGHT,
            TypeTransformOut.MOVE_TOP_TO_BOTTOM,
            TypeTransformOut.MOVE_BOTTOM_TO_TOP,
            TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM,
            TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                // Same keep-or-replace test as elsewhere. An entry left by a combo type, such as a
                // Blinds object, fails here and is replaced by a new Common object.
                if (hashMapObjectPhotosData.containsKey(id) && hashMapObjectPhotosData[id] is ObjectDataTransformCommon) {
                    if (isBitmapDrawChange) {
                        hashMapObjectPhotosData[id]?.init(itemPhoto)
                    }
                } else {
                    // This object is initialised from the item before the put, so the map never
                    // holds a Common object that init has not seen.
                    val objectData = ObjectDataTransformCommon()
                    objectData.init(itemPhoto)
                    hashMapObjectPhotosData[id] = objectData
                }
            }
            else -> {}
        }
    }

    /**
     * The sticker version of the same pattern. It is keyed by itemStickerData.id in
     * hashMapObjectDataSticker and passes the sticker, not a photo, to init. itemStickerData is
     * read without !!, so only a null item is checked, and the method returns before touching the
     * map.
     */
    fun initDataTransformStickerCombo(itemSticker: ItemSticker?, isBitmapDrawChange: Boolean) {
        if (itemSticker == null) {
            return
        }
        // A combo value outside the sticker list removes the sticker's entry, even one the in or
        // out method built.
        if (typeTransformStickerNeedMakeObjectData.contains(itemSticker.itemStickerData.stickerTypeTransformCombo).not()) {
            hashMapObjectDataSticker.remove(itemSticker.itemStickerData.id)
            return
        }
        // Only the type is held in a local. The id is read from itemStickerData at each use, so it
        // must stay the same across the check, init and put for all three to hit one key.
        val typeTransform = itemSticker.itemStickerData.stickerTypeTransformCombo
        when (typeTransform) {
            // All ten sticker combo types share ObjectDataTransformCommon. Switching from JIGGLE
            // to PULSE with isBitmapDrawChange false leaves the stored object as it was.
            StickerTypeTransformCombo.JIGGLE,
            StickerTypeTransformCombo.WIPER,
            StickerTypeTransformCombo.SCROLL_UP,
            StickerTypeTransformCombo.SCROLL_LEFT,
            StickerTypeTransformCombo.WOBBLE,
            StickerTypeTransformCombo.JUMP,
            StickerTypeTransformCombo.PULSE,
            StickerTypeTransformCombo.FLASH,
            StickerTypeTransformCombo.SHAKE_1,
            StickerTypeTransformCombo.SWING -> {
                // The entry passes if it is already ObjectDataTransformCommon, which every sticker
                // method stores. In practice, then, the replace path runs only for a sticker with
                // no entry yet.
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id) && hashMapObjectDataSticker[itemSticker.itemStickerData.id] is ObjectDataTransformCommon) {
                    if (isBitmapDrawChange) {
                        // init is called with the sticker rather than a photo, so
                        // BaseObjectTransformPhoto must offer an init that takes ItemSticker.
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id]?.init(itemSticker)
                    }
                } else {
                    // A new Common object is built and initialised from the sticker before it is
                    // stored under the sticker id.
                    val objectData = ObjectDataTransformCommon()
                    objectData.init(itemSticker)
                    hashMapObjectDataSticker[itemSticker.itemStickerData.id] = objectData
                }
            }
            else -> {}
        }
    }

    /**
     * Builds or refreshes the sticker's state for its in transform, using the same map and class
     * as the combo and out sticker methods.
     */
    fun initDataTransformStickerIn(itemSticker: ItemSticker?, isBitmapDrawChange: Boolean) {
        if (itemSticker == null) {
            return
        }
        // An in type outside the sticker list removes the entry. Called after
        // initDataTransformStickerCombo, this can erase the object that method stored.
        if (typeTransformStickerNeedMakeObjectData.contains(itemSticker.itemStickerData.stickerTypeTransformIn).not()) {
            hashMapObjectDataSticker.remove(itemSticker.itemStickerData.id)
            return
        }
        // The type is read into a local once; the id is read again at each access below.
        val typeTransform = itemSticker.itemStickerData.stickerTypeTransformIn
        when (typeTransform) {
            // All twelve sticker in types share ObjectDataTransformCommon, including the two
            // zoom-rotate MIX types that photos do not have.
            StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT,
            StickerTypeTransformIn.MOVE_RIGHT_TO_LEFT,
            StickerTypeTransformIn.MOVE_TOP_TO_BOTTOM,
            StickerTypeTransformIn.MOVE_BOTTOM_TO_TOP,
            StickerTypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            StickerTypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM,
            StickerTypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            StickerTypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            StickerTypeTransformIn.MIX__ZOOM_IN__ROTATE_IN,
            StickerTypeTransformIn.MIX__ZOOM_OUT__ROTATE_OUT,
            StickerTypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            StickerTypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                // An entry left by the combo or out sticker method already has this class, so it
                // is kept and re-initialised only when isBitmapDrawChange is true.
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id) && hashMapObjectDataSticker[itemSticker.itemStickerData.id] is ObjectDataTransformCommon) {
                    if (isBitmapDrawChange) {
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id]?.init(itemSticker)
                    }
                } else {
                    // This runs only when the sticker has no entry yet. The object is initialised
                    // from the sticker before the put.
                    val objectData = ObjectDataTransformCommon()
                    objectData.init(itemSticker)
                    hashMapObjectDataSticker[itemSticker.itemStickerData.id] = objectData
                }
            }
            else -> {}
        }
    }

    /**
     * Builds or refreshes the sticker's state for its out transform, sharing the map and class
     * with the in and combo sticker methods.
     */
    fun initDataTransformStickerOut(itemSticker: ItemSticker?, isBitmapDrawChange: Boolean) {
        if (itemSticker == null) {
            return
        }
        // An out type outside the sticker list removes the sticker's entry, whichever method
        // created it.
        if (typeTransformStickerNeedMakeObjectData.contains(itemSticker.itemStickerData.stickerTypeTransformOut).not()) {
            hashMapObjectDataSticker.remove(itemSticker.itemStickerData.id)
            return
        }
        // Only the type is taken from itemStickerData here; the id is fetched afresh each time it
        // is used.
        val typeTransform = itemSticker.itemStickerData.stickerTypeTransformOut
        when (typeTransform) {
            // Twelve out types share ObjectDataTransformCommon. Example: sticker "s1" got a Common
            // object from initDataTransformStickerIn, and this call with MOVE_TOP_TO_BOTTOM and
            // isBitmapDrawChange false keeps that same object untouched.
            StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT,
            StickerTypeTransformOut.MOVE_RIGHT_TO_LEFT,
            StickerTypeTransformOut.MOVE_TOP_TO_BOTTOM,
            StickerTypeTransformOut.MOVE_BOTTOM_TO_TOP,
            StickerTypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
            StickerTypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM,
            StickerTypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
            StickerTypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            StickerTypeTransformOut.MIX__ZOOM_IN__ROTATE_IN,
            StickerTypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT,
            StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
            StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                // Same keep test as the other sticker methods. Since all of them store Common, an
                // existing entry always passes, and init runs again only when isBitmapDrawChange
                // is true.
                if (hashMapObjectDataSticker.containsKey(itemSticker.itemStickerData.id) && hashMapObjectDataSticker[itemSticker.itemStickerData.id] is ObjectDataTransformCommon) {
                    if (isBitmapDrawChange) {
                        hashMapObjectDataSticker[itemSticker.itemStickerData.id]?.init(itemSticker)
                    }
                } else {
                    // A new object is initialised from the sticker and then stored, so the sticker
                    // map only receives initialised objects from this path.
                    val objectData = ObjectDataTransformCommon()
                    objectData.init(itemSticker)
                    hashMapObjectDataSticker[itemSticker.itemStickerData.id] = objectData
                }
            }
            else -> {}
        }
    }


}
