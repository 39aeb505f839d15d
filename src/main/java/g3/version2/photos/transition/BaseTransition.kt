/*
 * Holds the per-frame state of one transition between two photo bitmaps, and builds, caches and
 * refreshes a helper object per photo for the transition keys listed in
 * typeTransitionNeedMakeObjectData. A caller first runs init with the frame indices, the two
 * bitmaps, the target canvas and an optional Ease, then calls initObjectData with a photo and a
 * key string made by one of the convertType helpers. initObjectData checks the key against the
 * fixed list and drops the photo's cached helper when the key is not listed. Otherwise it reuses,
 * re-initialises or replaces the helper stored under the photo's id in hashMapObjectData. That map
 * is never cleared by init, so a photo's helper persists from frame to frame while the frame
 * fields are overwritten on each call.
 */
package g3.version2.photos.transition

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.version2.photos.transition.objectdata.basic.BlurBasic
import g3.version2.photos.transition.objectdata.basic.Infinite2
import g3.version2.photos.transition.objectdata.camera.BottomLeft
import g3.version2.photos.transition.objectdata.camera.BottomRight
import g3.version2.photos.transition.objectdata.camera.D3SpaceTest
import g3.version2.photos.transition.objectdata.camera.Down
import g3.version2.photos.transition.objectdata.camera.Left
import g3.version2.photos.transition.objectdata.camera.PullIn
import g3.version2.photos.transition.objectdata.camera.PullOut
import g3.version2.photos.transition.objectdata.camera.Right
import g3.version2.photos.transition.objectdata.camera.SpinClockwise
import g3.version2.photos.transition.objectdata.camera.TopLeft
import g3.version2.photos.transition.objectdata.camera.TopRight
import g3.version2.photos.transition.objectdata.camera.Up
import g3.version2.photos.transition.objectdata.effect.DiagonalSlices
import g3.version2.photos.transition.objectdata.effect.EffectBlackSmoke
import g3.version2.photos.transition.objectdata.effect.EffectGlare3
import g3.version2.photos.transition.objectdata.effect.HorizontalSlice
import g3.version2.photos.transition.objectdata.effect.LightBeam
import g3.version2.photos.transition.objectdata.effect.VerticalSlices
import g3.version2.photos.transition.objectdata.effect.WhirlpoolMosaic
import g3.version2.photos.transition.objectdata.effect.WhiteSmoke
import g3.version2.photos.transition.objectdata.film.Film1
import g3.version2.photos.transition.objectdata.film.Film2
import g3.version2.photos.transition.objectdata.film.Film3
import g3.version2.photos.transition.objectdata.film.Film5
import g3.version2.photos.transition.objectdata.film.Film6
import g3.version2.photos.transition.objectdata.film.Film7
import g3.version2.photos.transition.objectdata.glitch.Glitch1
import g3.version2.photos.transition.objectdata.glitch.Glitch11
import g3.version2.photos.transition.objectdata.glitch.Glitch2
import g3.version2.photos.transition.objectdata.glitch.Glitch3
import g3.version2.photos.transition.objectdata.glitch.Glitch7
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionErasure
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionHeart
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionHeart1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionInk
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionStar
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionStar1
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice1
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice10
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice11
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice12
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice2
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice3
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice4
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice5
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice6
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice8
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice9
import g3.version2.photos.transition.objectdata.slice.Slice7
import g3.version2.photos.transition.objectdata.slide.Memory1
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionBlinds
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionClockWipe
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionCube
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionOpen
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionSwitch
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Base for the transition families: initObjectData tests this instance with is against
 * TransitionBasic, TransitionSlide, TransitionEffect, TransitionMask, TransitionCamera,
 * TransitionFilm, TransitionGlitch and TransitionSlice. A key string therefore builds helper data
 * only when the running instance belongs to the matching family. All state sits in public vars, so
 * subclasses and callers read and write the fields directly.
 */
open class BaseTransition : BaseCalculatorAnimation() {
    /**
     * Log tag for the bitmap lines in initObjectData's guard paths; the other log lines there use
     * the literal DEV_TEST_TRANSITION tag, so filtering by this tag alone shows only those bitmap
     * lines.
     */
    val tag = "BaseTransition"

    /**
     * Assigned only in init, and this class never reads it after storing it; as a lateinit
     * property, any read before the first init call throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * The photo for the current frame, set by init. initObjectData does not read this field: it
     * takes its photo as a parameter and keys the map by that argument's
     * itemPhotoData.idItemPhoto, so the two can differ.
     */
    lateinit var itemPhoto: ItemPhoto
    /**
     * The transition kind handed to init, stored as is. initObjectData never consults it and works
     * only from its string argument, so keeping the two consistent is up to the caller.
     */
    lateinit var type: TypeTransition
    /**
     * Current frame number, overwritten on every init call and 0 on a fresh instance; nothing in
     * this class compares it with the start and end frames.
     */
    var indexFrame = 0
    /**
     * First frame of the transition window, stored unchanged from init together with the end frame
     * below; this class enforces no ordering between the two.
     */
    var indexFrameStartTransition = 0
    var indexFrameEndTransition = 0
    /**
     * Frame count taken from init as given, not recomputed from the start and end indices, so a
     * value that disagrees with them, or 0, is kept.
     */
    var totalFrameForTransition = 0

    /**
     * init receives a nullable Ease but does not assign this property; it builds
     * easingInterpolator from the argument instead. Reading ease before something else assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ease: Ease
    /**
     * Null on a fresh instance. After any init call it is non-null, built from the supplied Ease
     * or, when that argument is null, from Ease.LINEAR.
     */
    var easingInterpolator: EasingInterpolator? = null


    /**
     * Outgoing and incoming images for the current frame, stored by reference from init. Either
     * may be null; initObjectData goes on as long as at least one of its own bitmap arguments is
     * non-null.
     */
    var bitmapFirst: Bitmap? = null
    var bitmapSecond: Bitmap? = null
    /**
     * Destination canvas for the transition drawing. init stores null without complaint, while
     * initObjectData builds no helper data without a canvas.
     */
    var canvasTransition: Canvas? = null

    /**
     * Replaced with a new identity Matrix on every init, so a transform built up while drawing one
     * frame does not carry into the next.
     */
    var matrix = Matrix()
    /**
     * Starts as a fresh Paint; init then points it at AppUtil.paintDefault, so after init this
     * holds whatever object that property returns rather than the Paint created here.
     */
    var paint = Paint()

    /**
     * Cache of helper objects keyed by photo id, itemPhotoData.idItemPhoto, with at most one value
     * per id. init never touches it, so entries survive across frames; within this class only
     * initObjectData's removal of unlisted keys and its replacement on a failed type test change
     * an existing entry.
     */
    var hashMapObjectData: HashMap<String, BaseObjectDataTransition> = hashMapOf()

    /**
     * Builds the lookup key for a slide transition by embedding the enum's string form; with a
     * default enum toString, BLINDS becomes SLIDE(typeTransition=BLINDS). It is private, unlike
     * the other converters, so code outside this class cannot build slide keys through it.
     */
    private fun convertTypeSlide(type: TypeTransitionSlide): String {
        return "SLIDE(typeTransition=$type)"
    }

    /**
     * Key builder for the basic family; with a default enum toString, BLUR gives
     * BASIC(typeTransition=BLUR). initObjectData compares its argument with these strings using
     * ==, so a key must match character for character.
     */
    fun convertTypeBasic(type: TypeTransitionBasic): String {
        return "BASIC(typeTransition=$type)"
    }

    /**
     * Camera keys follow the same CATEGORY(typeTransition=...) pattern; CAMERA_UP gives
     * CAMERA(typeTransition=CAMERA_UP) with a default enum toString, the enum name embedded whole,
     * prefix included.
     */
    fun convertTypeCamera(type: TypeTransitionCamera): String {
        return "CAMERA(typeTransition=$type)"
    }

    /**
     * Effect keys; because each family puts its own word before the parenthesis, an effect value
     * can never produce the same key as a same-named value from another family.
     */
    fun convertTypeEffect(type: TypeTransitionEffect): String {
        return "EFFECT(typeTransition=$type)"
    }

    /**
     * Film keys; for FILM1 the result is FILM(typeTransition=FILM1), given a default enum
     * toString.
     */
    fun convertTypeFilm(type: TypeTransitionFilm): String {
        return "FILM(typeTransition=$type)"
    }

    /**
     * Glitch keys, built and matched the same way; GLITCH7 gives GLITCH(typeTransition=GLITCH7),
     * given a default enum toString.
     */
    fun convertTypeGlitch(type: TypeTransitionGlitch): String {
        return "GLITCH(typeTransition=$type)"
    }

    /**
     * Mask keys; HEART1 and HEART2 produce different strings here, even though initObjectData
     * serves both with the same helper class.
     */
    fun convertTypeMask(type: TypeTransitionMask): String {
        return "MASK(typeTransition=$type)"
    }

    /**
     * Slice keys; SLICE10 gives SLICE(typeTransition=SLICE10), which cannot equal the SLICE1 key,
     * because == compares whole strings, not prefixes.
     */
    fun convertTypeSlice(type: TypeTransitionSlice): String {
        return "SLICE(typeTransition=$type)"
    }

    /**
     * Loads the state for one frame: copies each argument into its field, picks an easing
     * interpolator, and resets the matrix and the paint. It leaves hashMapObjectData alone, so
     * helpers built by initObjectData carry over between calls. Code that reads the lateinit
     * fields or easingInterpolator needs this to have run first.
     */
    fun init(
            activity: Activity,
            itemPhoto: ItemPhoto,
            type: TypeTransition,
            indexFrame: Int,
            indexFrameStartTransition: Int,
            indexFrameEndTransition: Int,
            totalFrameForTransition: Int,
            ease: Ease?,
            bitmapFirst: Bitmap?,
            bitmapSecond: Bitmap?,
            canvasTransition: Canvas?,
    ) {
        this.activity = activity
        this.itemPhoto = itemPhoto
        this.type = type
        // No range checks: an indexFrame outside the start..end window, an end before the start,
        // or a total of 0 are all stored as given.
        this.indexFrame = indexFrame
        this.indexFrameStartTransition = indexFrameStartTransition
        this.indexFrameEndTransition = indexFrameEndTransition
        this.totalFrameForTransition = totalFrameForTransition
        // The bitmaps and the canvas are kept as the same references the caller passed, nulls
        // included; nothing here validates them.
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        // A null Ease falls back to Ease.LINEAR, so easingInterpolator is never left null after
        // this statement; passing null therefore animates the same as passing Ease.LINEAR
        // explicitly.
        this.easingInterpolator = if (ease != null) {
            EasingInterpolator(ease)
        } else {
            EasingInterpolator(Ease.LINEAR)
        }
        // A new object rather than a reset of the old one, so a Matrix handed out earlier through
        // getMatrix keeps its old values while this field moves on.
        this.matrix = Matrix()
        this.paint = AppUtil.paintDefault
    }

    // Transition types that keep per-photo object data
    private val typeTransitionNeedMakeObjectData = mutableListOf(
            convertTypeSlide(TypeTransitionSlide.BLINDS),
            convertTypeSlide(TypeTransitionSlide.PANE),
            convertTypeSlide(TypeTransitionSlide.SQUEEZE),
            convertTypeSlide(TypeTransitionSlide.OPEN),
            convertTypeSlide(TypeTransitionSlide.SWITCH),
            convertTypeSlide(TypeTransitionSlide.CLOCK_WIPE),
            convertTypeSlide(TypeTransitionSlide.WINDMILL),
            convertTypeSlide(TypeTransitionSlide.BOUNCE),
            convertTypeSlide(TypeTransitionSlide.CUBE),
            convertTypeSlide(TypeTransitionSlide.MEMORY1),

            convertTypeEffect(TypeTransitionEffect.BLACK_SMOKE),
            convertTypeEffect(TypeTransitionEffect.WHITE_SMOKE),
            convertTypeEffect(TypeTransitionEffect.GLARE3),
            convertTypeEffect(TypeTransitionEffect.LIGHT_BEAM),
            convertTypeEffect(TypeTransitionEffect.WHIRLPOOL),
            convertTypeEffect(TypeTransitionEffect.VERTICAL_SLICES),
            convertTypeEffect(TypeTransitionEffect.HORIZONTAL_SLICES),
            convertTypeEffect(TypeTransitionEffect.DIAGONAL_SLICES),

            convertTypeMask(TypeTransitionMask.STAR),
            convertTypeMask(TypeTransitionMask.STAR1),
            convertTypeMask(TypeTransitionMask.HEART),
            convertTypeMask(TypeTransitionMask.HEART1),
            convertTypeMask(TypeTransitionMask.HEART2),
            convertTypeMask(TypeTransitionMask.INK),
            convertTypeMask(TypeTransitionMask.ERASURE),
            convertTypeMask(TypeTransitionMask.CLOUDS),
            convertTypeMask(TypeTransitionMask.CLOUDS1),

            convertTypeBasic(TypeTransitionBasic.BLUR),
            convertTypeBasic(TypeTransitionBasic.INFINITE2),

            convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_IN),
            convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_OUT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_UP),
            convertTypeCamera(TypeTransitionCamera.CAMERA_DOWN),
            convertTypeCamera(TypeTransitionCamera.CAMERA_LEFT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_RIGHT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE),
            convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_COUNTER_CLOCKWISE),
            convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_LEFT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_LEFT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_RIGHT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_RIGHT),
            convertTypeCamera(TypeTransitionCamera.CAMERA_D3_SPACE),

            convertTypeSlice(TypeTransitionSlice.SLICE1),
            convertTypeSlice(TypeTransitionSlice.SLICE2),
            convertTypeSlice(TypeTransitionSlice.SLICE3),
            convertTypeSlice(TypeTransitionSlice.SLICE4),
            convertTypeSlice(TypeTransitionSlice.SLICE5),
            convertTypeSlice(TypeTransitionSlice.SLICE6),
            convertTypeSlice(TypeTransitionSlice.SLICE7),
            convertTypeSlice(TypeTransitionSlice.SLICE8),
            convertTypeSlice(TypeTransitionSlice.SLICE9),
            convertTypeSlice(TypeTransitionSlice.SLICE10),
            convertTypeSlice(TypeTransitionSlice.SLICE11),
            convertTypeSlice(TypeTransitionSlice.SLICE12),

            convertTypeFilm(TypeTransitionFilm.FILM1),
            convertTypeFilm(TypeTransitionFilm.FILM2),
            convertTypeFilm(TypeTransitionFilm.FILM3),
            convertTypeFilm(TypeTransitionFilm.FILM5),
            convertTypeFilm(TypeTransitionFilm.FILM6),
            convertTypeFilm(TypeTransitionFilm.FILM7),

            convertTypeGlitch(TypeTransitionGlitch.GLITCH1),
            convertTypeGlitch(TypeTransitionGlitch.GLITCH2),
            convertTypeGlitch(TypeTransitionGlitch.GLITCH3),
            convertTypeGlitch(TypeTransitionGlitch.GLITCH7),
            convertTypeGlitch(TypeTransitionGlitch.GLITCH11),
    )

    /**
     * Makes sure hashMapObjectData holds the right helper for one photo and one transition key. It
     * returns early, with only log output, when the canvas is null or both bitmaps are null, and
     * removes the photo's entry when the key is not in typeTransitionNeedMakeObjectData. Otherwise
     * it walks an else-if chain to the branch for the key. Each branch acts only when this
     * instance is the matching family subclass. It then keeps a compatible cached helper,
     * re-running its init only when isBitmapDrawChange is true, or builds, initialises and stores
     * a new one.
     */
    fun initObjectData(
            itemPhoto: ItemPhoto,
            typeTransition: String,
            bitmapFirst: Bitmap?,
            bitmapSecond: Bitmap?,
            canvasTransition: Canvas?,
            isBitmapDrawChange: Boolean,
    ) {
        // A null canvas ends the call before the key check, so an entry already cached for the
        // photo is neither refreshed nor removed; the bitmaps are logged too, to show which other
        // inputs were present.
        if (canvasTransition == null) {
            Log.e("DEV_TEST_TRANSITION", "canvasTransition = $canvasTransition")

            Log.e(tag, "bitmapFirst = $bitmapFirst")
            Log.e(tag, "bitmapSecond = $bitmapSecond")
            return
        }
        // At least one bitmap is required. With first null and second set, or the reverse, the
        // call goes on and the null one reaches the helper's init as is; with both null it returns
        // here and the map stays as it was.
        if (bitmapFirst == null && bitmapSecond == null) {
            Log.e("DEV_TEST_TRANSITION", "canvasTransition = $canvasTransition")
            Log.e(tag, "bitmapFirst = $bitmapFirst")
            Log.e(tag, "bitmapSecond = $bitmapSecond")
            return
        }
        // Debug trace of the key actually received, useful when a key built elsewhere fails the
        // exact-string lookup below.
        Log.d("DEV_TEST_TRANSITION", "initDataTransition --- 7 typeTransition = $typeTransition")
        // Linear search of the fixed key list by string equality. With a default enum toString,
        // BASIC(typeTransition=BLUR) is listed and passes, while a basic value other than BLUR or
        // INFINITE2 is not listed and drops the photo's cached helper.
        if (!typeTransitionNeedMakeObjectData.contains(typeTransition)) {
            Log.d("DEV_TEST_TRANSITION", "initDataTransition --- 8")
            // remove on an id with no entry does nothing, so this path also runs without effect
            // for a photo that never had a helper.
            hashMapObjectData.remove(itemPhoto.itemPhotoData.idItemPhoto)
            return
        }


        // Every branch below reads and writes the map under this id, so two ItemPhoto objects with
        // the same idItemPhoto share one cached helper.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
        /* - - - BASIC - - - */
        if (typeTransition == convertTypeBasic(TypeTransitionBasic.BLUR)) {
            // Family guard: a BLUR key builds data only when this is a TransitionBasic. On any
            // other subclass the branch does nothing, the chain has no final else, and the photo's
            // existing entry, whatever its class, stays in the map.
            if (this is TransitionBasic) {
                // Reuse test: an entry under this id that passes is BlurBasic, which also accepts
                // subclasses, is kept. With isBitmapDrawChange false it stays exactly as it was
                // and keeps the bitmaps and canvas from its last init; with true its init runs
                // again with the current arguments. A missing entry, or one that fails the test,
                // goes to the else path.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is BlurBasic) {
                    if (isBitmapDrawChange) {
                        // The safe call is needed because HashMap get returns a nullable type even
                        // right after containsKey succeeded.
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    // New helper path: the object is fully initialised before it goes into the
                    // map, so if its init throws, the previous entry, if any, is still in place.
                    // Once stored, it replaces whatever helper sat under this id.
                    val blurBasic = BlurBasic()
                    blurBasic.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = blurBasic
                }
            }
        } else if (typeTransition == convertTypeBasic(TypeTransitionBasic.INFINITE2)) {
            // INFINITE2 has the same TransitionBasic guard but caches an Infinite2 helper; a photo
            // moving from BLUR to INFINITE2 has its cached entry tested against Infinite2 and
            // replaced when that test fails.
            if (this is TransitionBasic) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Infinite2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    // isBitmapDrawChange is passed on even when building from scratch, so a new
                    // helper's init sees the same flag value the caller gave, true or false.
                    val infinite2 = Infinite2()
                    infinite2.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = infinite2
                }
            }
        }

        /* - - - SLIDE - - - */
        else if (typeTransition == convertTypeSlide(TypeTransitionSlide.BLINDS) || typeTransition == convertTypeSlide(TypeTransitionSlide.PANE) || typeTransition == convertTypeSlide(
                        TypeTransitionSlide.SQUEEZE
                )
        ) {
            // BLINDS, PANE and SQUEEZE all map to one helper class, ObjectDataTransitionBlinds,
            // and the branch runs only on a TransitionSlide. The typeTransition handed to the
            // helper's init is whichever of the three keys arrived.
            if (this is TransitionSlide) {
                // Because the three keys share a class, switching a photo from PANE to SQUEEZE
                // passes this test and keeps the existing object. Unless isBitmapDrawChange is
                // true, its init is not called again and never receives the SQUEEZE key.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionBlinds) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val typeTransitionBlind = ObjectDataTransitionBlinds()
                    typeTransitionBlind.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = typeTransitionBlind
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.OPEN)) {
            // OPEN gets its own ObjectDataTransitionOpen helper under the same TransitionSlide
            // guard; a cached entry that fails this type test is thrown away and rebuilt.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionOpen) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val objectDataTransitionOpen = ObjectDataTransitionOpen()
                    objectDataTransitionOpen.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = objectDataTransitionOpen
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.MEMORY1)) {
            // MEMORY1 comes last among the slide keys in the list but is matched here, before
            // SWITCH. Chain order affects only how many comparisons run: every comparison is an
            // exact string match, and with each enum value giving its own string, no key can
            // satisfy two branches.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Memory1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val memory = Memory1()
                    memory.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = memory
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.SWITCH)) {
            // SWITCH keeps one ObjectDataTransitionSwitch per photo id. Each photo's entry is
            // tested and replaced on its own, so photos on different transitions can hold helpers
            // of different classes at the same time.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSwitch) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val objectDataTransitionSwitch = ObjectDataTransitionSwitch()
                    objectDataTransitionSwitch.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = objectDataTransitionSwitch
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.CLOCK_WIPE) || typeTransition == convertTypeSlide(TypeTransitionSlide.WINDMILL) || typeTransition == convertTypeSlide(
                        TypeTransitionSlide.BOUNCE
                )
        ) {
            // CLOCK_WIPE, WINDMILL and BOUNCE share ObjectDataTransitionClockWipe. As with the
            // blinds group, moving a photo among these three keys keeps the cached object and
            // re-runs its init only when isBitmapDrawChange is true.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionClockWipe) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val objectDataTransitionClockWipe = ObjectDataTransitionClockWipe()
                    objectDataTransitionClockWipe.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = objectDataTransitionClockWipe
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.CUBE)) {
            // CUBE follows the same reuse rule, with log lines added to show which path ran.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionCube) {
                    if (isBitmapDrawChange) {
                        // Logged when an existing cube helper is refreshed because the bitmaps
                        // changed; a kept helper with the flag false logs nothing.
                        Log.d("ObjectDataTransitionCube", "ObjectDataTransitionCube init 1")
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    // Logged when a cube helper is created, either for a photo with no entry or
                    // for one whose entry failed the type test.
                    Log.d("ObjectDataTransitionCube", "ObjectDataTransitionCube init 2")
                    val objectDataTransitionCube = ObjectDataTransitionCube()
                    objectDataTransitionCube.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = objectDataTransitionCube
                }
            }
        }
        /* - - - EFFECT - - - */
        else if (typeTransition == convertTypeEffect(TypeTransitionEffect.BLACK_SMOKE)) {
            // Effect keys require a TransitionEffect instance. Each effect value names its own
            // helper class in its type test, unlike the slide groups where several keys share one
            // class.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is EffectBlackSmoke) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val effectBlackSmoke = EffectBlackSmoke()
                    effectBlackSmoke.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = effectBlackSmoke
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.WHITE_SMOKE)) {
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is WhiteSmoke) {
                    // Traces the white smoke path: 1 when a cached WhiteSmoke is found, whether or
                    // not it is re-initialised, and 2 below when a new one is built.
                    Log.d("DEV_TEST_TRANSITION", "--- WHITE_SMOKE 1")
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    Log.d("DEV_TEST_TRANSITION", "--- WHITE_SMOKE 2")
                    val effectWhiteSmoke = WhiteSmoke()
                    effectWhiteSmoke.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = effectWhiteSmoke
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.GLARE3)) {
            // The reuse test looks only at the cached object's class, not at the key it was built
            // for, so a glare helper is kept from frame to frame as long as the photo stays on
            // GLARE3.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is EffectGlare3) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val glare3 = EffectGlare3()
                    glare3.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = glare3
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.VERTICAL_SLICES)) {
            // The effect branches run in a different order from the effect keys in the list, which
            // does not change the outcome because each branch matches one exact key.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is VerticalSlices) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val verticalSlices = VerticalSlices()
                    verticalSlices.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = verticalSlices
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.HORIZONTAL_SLICES)) {
            // HORIZONTAL_SLICES is served by the class HorizontalSlice, singular name for a plural
            // key. The type test and the constructor must name the same class, or the entry would
            // fail the test and be rebuilt on every call.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is HorizontalSlice) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val horizontalSlice = HorizontalSlice()
                    horizontalSlice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = horizontalSlice
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.DIAGONAL_SLICES)) {
            // For a photo switching from VERTICAL_SLICES to DIAGONAL_SLICES, the cached object is
            // tested against DiagonalSlices and replaced when it fails. The new helper is built
            // with the current bitmaps whatever isBitmapDrawChange says.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is DiagonalSlices) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val diagonalSlices = DiagonalSlices()
                    diagonalSlices.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = diagonalSlices
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.WHIRLPOOL)) {
            // WHIRLPOOL is backed by WhirlpoolMosaic; the key and the class name differ, so
            // tracing this case means searching by enum value rather than by class name.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is WhirlpoolMosaic) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val whirlpoolMosaic = WhirlpoolMosaic()
                    whirlpoolMosaic.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = whirlpoolMosaic
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.LIGHT_BEAM)) {
            // LIGHT_BEAM is the last effect branch. Reaching it costs every comparison of the
            // basic, slide and earlier effect branches first, and each comparison builds its key
            // string anew through the converters.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is LightBeam) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val lightBeam = LightBeam()
                    lightBeam.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = lightBeam
                }
            }
        }

        /* - - - MASK - - - */
        else if (typeTransition == convertTypeMask(TypeTransitionMask.STAR)) {
            // Mask keys need a TransitionMask. STAR and STAR1 name separate classes in their
            // tests, so a photo moving between them gets a type check against the new class.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionStar) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val star = ObjectDataTransitionStar()
                    star.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = star
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.ERASURE)) {
            // An erasure helper kept with isBitmapDrawChange false still holds the bitmaps from
            // its last init, so a caller that swaps images must pass true for the new images to
            // reach it.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionErasure) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val erasure = ObjectDataTransitionErasure()
                    erasure.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = erasure
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.STAR1)) {
            // STAR1 uses ObjectDataTransitionStar1 under the same pattern; the local name star
            // repeats the STAR branch's name but is scoped to its own block.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionStar1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val star = ObjectDataTransitionStar1()
                    star.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = star
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.HEART)) {
            // Only HEART maps to ObjectDataTransitionHeart; HEART1 and HEART2 go to their own
            // branch further down.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionHeart) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val heart = ObjectDataTransitionHeart()
                    heart.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = heart
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.INK)) {
            // INK follows the common pattern: reuse an ObjectDataTransitionInk when present,
            // refresh it only on a bitmap change, otherwise build and store a new one.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionInk) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val ink = ObjectDataTransitionInk()
                    ink.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = ink
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.CLOUDS)) {
            // CLOUDS and CLOUDS1 are separate keys with separate helper classes, matched in that
            // order.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionClouds) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val clouds = ObjectDataTransitionClouds()
                    clouds.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = clouds
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.CLOUDS1)) {
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionClouds1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val clouds = ObjectDataTransitionClouds1()
                    clouds.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = clouds
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.HEART1) || typeTransition == convertTypeMask(TypeTransitionMask.HEART2)) {
            // HEART1 and HEART2 share ObjectDataTransitionHeart1. A photo toggled between them
            // keeps its helper, and that helper's init keeps the key it last received until a call
            // arrives with isBitmapDrawChange true.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionHeart1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val heart1 = ObjectDataTransitionHeart1()
                    heart1.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = heart1
                }
            }
        }
        /* - - - CAMERA - - - */
        else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_IN)) {
            // Camera keys need a TransitionCamera. Every camera value has a branch, and only the
            // two spin directions share one helper class.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is PullIn) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val pullIn = PullIn()
                    pullIn.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = pullIn
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_OUT)) {
            // PULL_OUT mirrors PULL_IN with a PullOut helper; moving a photo between the two tests
            // the cached object against the new class and rebuilds it when the test fails.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is PullOut) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val pullOut = PullOut()
                    pullOut.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = pullOut
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_UP)) {
            // UP, DOWN, LEFT and RIGHT each cache a helper class named after the direction, each
            // with the standard reuse rule.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Up) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val up = Up()
                    up.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = up
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_DOWN)) {
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Down) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val down = Down()
                    down.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = down
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_LEFT)) {
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Left) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val left = Left()
                    left.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = left
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_RIGHT)) {
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Right) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val right = Right()
                    right.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = right
                }
            }
        } else if ((typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE)) || typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_COUNTER_CLOCKWISE)) {
            // Both spin directions build a SpinClockwise. In this method the direction reaches the
            // helper only as the typeTransition argument to init, so a cached helper switched from
            // clockwise to counter-clockwise with isBitmapDrawChange false keeps the clockwise
            // key.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is SpinClockwise) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val spinClockwise = SpinClockwise()
                    spinClockwise.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = spinClockwise
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_LEFT)) {
            // The four corner keys TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT and BOTTOM_RIGHT each get a
            // helper class of matching name and the standard reuse rule.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is TopLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val topLeft = TopLeft()
                    topLeft.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = topLeft
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_LEFT)) {
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is BottomLeft) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val bottomLeft = BottomLeft()
                    bottomLeft.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = bottomLeft
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_RIGHT)) {
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is TopRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val topRight = TopRight()
                    topRight.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = topRight
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_RIGHT)) {
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is BottomRight) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val bottomRight = BottomRight()
                    bottomRight.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = bottomRight
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_D3_SPACE)) {
            // CAMERA_D3_SPACE builds a D3SpaceTest and is the last camera branch.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is D3SpaceTest) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val d3SpaceTest = D3SpaceTest()
                    d3SpaceTest.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = d3SpaceTest
                }
            }
        }


        /* - - - FILM - - - */
        else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM1)) {
            // Film keys need a TransitionFilm; the values handled are FILM1, FILM2, FILM3, FILM5,
            // FILM6 and FILM7, one helper class each, and these are the same six film values the
            // key list holds.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val film = Film1()
                    film.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = film
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM2)) {
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val film = Film2()
                    film.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = film
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM3)) {
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film3) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val film = Film3()
                    film.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = film
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM5)) {
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film5) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val film = Film5()
                    film.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = film
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM6)) {
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film6) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val film = Film6()
                    film.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = film
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM7)) {
            // FILM7 is the last film branch; after it the chain moves on to the glitch keys.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film7) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val film = Film7()
                    film.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = film
                }
            }
        }

        /* - - - GLITCH - - - */
        else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH1)) {
            // Glitch keys need a TransitionGlitch; GLITCH1, GLITCH2, GLITCH3, GLITCH7 and GLITCH11
            // each have their own helper class.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val glitch = Glitch1()
                    glitch.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = glitch
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH2)) {
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val glitch = Glitch2()
                    glitch.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = glitch
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH3)) {
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch3) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val glitch = Glitch3()
                    glitch.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = glitch
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH7)) {
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch7) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val glitch = Glitch7()
                    glitch.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = glitch
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH11)) {
            // The GLITCH11 key, GLITCH(typeTransition=GLITCH11) with a default enum toString,
            // differs from the GLITCH1 key, so the exact match keeps the two apart.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch11) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val glitch = Glitch11()
                    glitch.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = glitch
                }
            }
        }

        /* - - - SLICE - - - */
        else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE7)) {
            // Slice keys need a TransitionSlice. SLICE7 is tested first and its class is named
            // Slice7, while the others use ObjectDataTransitionSlice plus the number; in each
            // branch the test and the constructor must agree on the class.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Slice7) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = Slice7()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE1)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice1) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice1()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE2)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice2) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice2()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE3)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice3) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice3()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE4)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice4) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice4()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE5)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice5) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice5()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE6)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice6) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice6()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE8)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice8) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice8()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE9)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice9) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice9()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE10)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice10) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice10()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE11)) {
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice11) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice11()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE12)) {
            // SLICE12 is the final branch of the chain. Every key in
            // typeTransitionNeedMakeObjectData has a branch above, so a listed key never runs past
            // the chain unmatched; only a failed family guard leaves a call with no effect.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice12) {
                    if (isBitmapDrawChange) {
                        hashMapObjectData[idItemPhoto]?.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    }
                } else {
                    val slice = ObjectDataTransitionSlice12()
                    slice.init(itemPhoto, typeTransition, bitmapFirst, bitmapSecond, canvasTransition, isBitmapDrawChange)
                    hashMapObjectData[idItemPhoto] = slice
                }
            }
        }
    }
}

/**
 * Getter-style reads of the frame state, as TransitionSlice and TransitionGlitch call them.
 */
fun BaseTransition.getItemPhoto(): ItemPhoto = itemPhoto
/**
 * Current frame index from the last init; 0 on a fresh instance.
 */
fun BaseTransition.getIndexFrame(): Int = indexFrame
/**
 * Start of the window as init stored it; nothing checks that it comes before the end frame.
 */
fun BaseTransition.getIndexFrameStartTransition(): Int = indexFrameStartTransition
fun BaseTransition.getIndexFrameEndTransition(): Int = indexFrameEndTransition
/**
 * Returns the count as passed to init, not one derived from the start and end frames.
 */
fun BaseTransition.getTotalFrameForTransition(): Int = totalFrameForTransition
/**
 * Returns the stored reference, which may be null; this getter makes no copy of the bitmap.
 */
fun BaseTransition.getBitmapFirst(): Bitmap? = bitmapFirst
fun BaseTransition.getBitmapSecond(): Bitmap? = bitmapSecond
/**
 * May return null, since init stores a null canvas as given.
 */
fun BaseTransition.getCanvasTransition(): Canvas? = canvasTransition
/**
 * Returns the Matrix object current at call time. The next init installs a new one, so a held
 * reference no longer follows the field.
 */
fun BaseTransition.getMatrix(): Matrix = matrix
/**
 * Before any init this is the Paint made at construction; after init it is the object
 * AppUtil.paintDefault returned.
 */
fun BaseTransition.getPaint(): Paint = paint
/**
 * Hands out the live map itself, so callers that add or remove entries change what initObjectData
 * finds on its next call.
 */
fun BaseTransition.getHashMapObjectData(): HashMap<String, BaseObjectDataTransition> = hashMapObjectData
