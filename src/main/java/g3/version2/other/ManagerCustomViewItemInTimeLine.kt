/*
 * Keeps the items placed on one timeline track (music, sticker, text sticker, frame or effect).
 * Each add method builds a CustomViewItem, registers it under a Long key in hashMap and listKey,
 * and attaches its views to layoutParent on the UI thread. Selection goes through the
 * onItemIsSelected and onItemUnSelected lambdas, which are copied into every item when it is
 * added; they record idHashMapSelected and drive the activity's border overlay. The track grows in
 * rows of CustomViewItem.heightItem, and an overlapping item is pushed down a row at a time. For
 * music, mergedAudio runs each item through FFMPEG volume, fade and speed steps and then mixes the
 * results into one file with Mixer.
 */
package g3.version2.other

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.LockableScrollView
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.CustomViewItemEffect
import g3.version2.music.CustomViewItemMusic
import g3.version2.music.ManagerMusic
import g3.version2.photos.ItemPhoto
import g3.version2.photos.TypeClip
import g3.version2.saveproject.itemData.ItemViewData
import g3.version2.text.CustomViewItemSticker
import g3.version2.themes.entities.ItemThemeData
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker
import g3.videoeditor.util.FFMPEG

import java.io.File
import java.util.ConcurrentModificationException

import kotlin.io.copyTo
import kotlin.jvm.internal.Ref

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils
import zensaria.util.T

import lorvatec.android.audio_mixer.manage.IMixer
import lorvatec.android.audio_mixer.manage.Input
import lorvatec.android.audio_mixer.manage.Mixer

class ManagerCustomViewItemInTimeLine(val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout) {

    /**
     * Log tag for this manager; getTag returns it.
     */
    private val tag = "InTimeLine"

    /**
     * Pixel height of layoutParent. initValue sets it to totalRow * heightItem, and
     * autoMoveBottomIfCollision adds one row at a time. setHeightLayoutParent copies it into every
     * item.
     */
    private var heightLayoutParent = 0

    @Volatile
    internal var hashMap: HashMap<Long, CustomViewItem> = HashMap()

    /**
     * Keys in the order the items were added. Most loops walk this list and then look the key up
     * in hashMap, so results follow insertion order. Add methods append keys here and delete
     * removes them.
     */
    internal val listKey = ArrayList<Long>()

    /**
     * Key of the selected item, or -1 when nothing is selected. replace, replaceItemTab,
     * duplicateMusic, splitMusic and the get...Current getters all read it.
     */
    internal var idHashMapSelected: Long = -1

    /**
     * Called with hashMap.size after every add and delete. The JvmName on the setter keeps it from
     * clashing on the JVM with the explicit setOnSizeHashMapChange function below.
     */
    @set:JvmName("onSizeHashMapChangeValue")
    var onSizeHashMapChange: (Int) -> Unit = SizeHashMapChangeCallback

    /**
     * Called as the last step of delete, after the item is gone from both collections.
     */
    var onDeleteSuccess: () -> Unit = DeleteSuccessCallback

    /**
     * init replaces this with a lambda that passes the view to the activity's tutorial only while
     * typeProject is NONE.
     */
    var onCallBackShowTutorial: (View) -> Unit = ShowTutorialCallback

    /**
     * Called from onItemIsSelected with the key. The JvmName avoids a clash with
     * setOnCallBackForParentItemIsSelected.
     */
    @set:JvmName("onCallBackForParentItemIsSelectedValue")
    var onCallBackForParentItemIsSelected: (Long) -> Unit = {}

    /**
     * Called from onItemUnSelected with the key. The JvmName avoids a clash with
     * setOnCallBackForParentItemUnSelected.
     */
    @set:JvmName("onCallBackForParentItemUnSelectedValue")
    var onCallBackForParentItemUnSelected: (Long) -> Unit = {}

    /**
     * Makes initValue run only once. setInitValue(false) lets the next add method compute the rows
     * again.
     */
    private var isInitValue = false

    /**
     * Number of Input entries that mergedAudioDone waits for before it mixes. mergedAudio sets it
     * to listKey.size.
     */
    internal var totalSizeKey = 0

    /**
     * Built in init. Each add method copies the current value into its item, so a later
     * setOnItemUnSelected reaches only items added after that call.
     */
    private var onItemUnSelected: (Long) -> Unit = {}

    /**
     * Built in init and copied into each new item, the same way as onItemUnSelected.
     */
    private var onItemIsSelected: (Long) -> Unit = {}

    /**
     * Set to false while duplicateMusic is waiting for its new item. It goes back to true in
     * duplicateMusicSuccess, or at once when the key is not found.
     */
    private var isDuplicateContinue = true

    /**
     * Kind of item. makeBitmapCollection picks its colour from it, and delete releases the player
     * only for MUSIC.
     */
    enum class Type {
        MUSIC,
        STICKER,
        TEXT,
        FRAME,
        EFFECT
    }

    /**
     * Registers this manager in the activity's listViewItemInTimeLine and builds the selection
     * lambdas. Add methods copy these lambdas into their items, so they must exist before any add
     * call.
     */
    init {
        mainEditorActivity.apply {
            listViewItemInTimeLine.add(this@ManagerCustomViewItemInTimeLine)
        }

        onCallBackShowTutorial = {
            if (mainEditorActivity.typeProject == TypeProjectVideo.NONE) {
                mainEditorActivity.tutorialMainEditView.setViewItem(it)
            }
        }

        onCallBackForParentItemIsSelected = ParentItemIsSelectedCallback

        onCallBackForParentItemUnSelected = ParentItemUnSelectedCallback

        // On unselect, the selection goes back to -1, the border overlay is hidden, and the parent
        // is told which key was unselected.
        onItemUnSelected = {
            setIdHashMapSelected(-1)
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
            onCallBackForParentItemUnSelected.invoke(it)
        }

        // A key that is not in hashMap is ignored. Otherwise the key is recorded, the parent is
        // notified, the border is placed over the item using the current parent height, and the
        // border's onUpdate and onTouchUp are pointed at callbacks that hold this manager.
        onItemIsSelected = {
            if (hashMap.containsKey(it)) {
                setIdHashMapSelected(it)

                onCallBackForParentItemIsSelected.invoke(it)

                //Show bao quanh item
                mainEditorActivity.managerViewBorderOfItemInTimeLine?.apply {
                    // The !! lookup relies on idHashMapSelected having just been set to a key that
                    // containsKey confirmed.
                    onItemSelected(this@ManagerCustomViewItemInTimeLine, hashMap[idHashMapSelected]!!, this@ManagerCustomViewItemInTimeLine.heightLayoutParent)
                }

                mainEditorActivity.managerViewBorderOfItemInTimeLine?.onUpdate = ItemIsSelectedSizeCallback(this@ManagerCustomViewItemInTimeLine)

                mainEditorActivity.managerViewBorderOfItemInTimeLine?.onTouchUp = ItemIsSelectedScrollCallback(this@ManagerCustomViewItemInTimeLine)

            }
        }

    }

    @Synchronized
    fun addItemMusic(itemViewDataParam: ItemViewData, isShowTutorial: Boolean, onAddSuccess: () -> Unit) {
        MyLog.d(tag, "addItemMusic")
        MyLog.d(tag, "itemViewDataParam.keyInHasMap = ${itemViewDataParam.keyInHasMap}")
        MyLog.d(tag, "itemViewDataParam.startIndexFrame, endIndexFrame = ${itemViewDataParam.startIndexFrame} \t ${itemViewDataParam.endIndexFrame}")


        // Runs before the item copies heightLayoutParent, so the first item added gets the
        // computed height rather than 0.
        initValue()

        val customViewItemMusic = CustomViewItemMusic(mainEditorActivity, this@ManagerCustomViewItemInTimeLine, Type.MUSIC).apply {
            heightLayoutParent = this@ManagerCustomViewItemInTimeLine.heightLayoutParent

            itemViewData = itemViewDataParam

            registerCallBack()

            onItemIsSelected = this@ManagerCustomViewItemInTimeLine.onItemIsSelected

            onItemUnSelected = this@ManagerCustomViewItemInTimeLine.onItemUnSelected

            initLayout(R.layout.custom_view_item_music)

            // The key is registered before any view is attached, so lookups by key work while the
            // UI work is still pending.
            listKey.add(itemViewData.keyInHasMap)
            hashMap[itemViewData.keyInHasMap] = this

            // The callback receives the size that already includes this item.
            onSizeHashMapChange.invoke(hashMap.size)

        }

        mainEditorActivity.synchronizedRunUiThread {
            layoutParent.apply {
                addView(customViewItemMusic.viewRoot)
                addView(customViewItemMusic.viewMaskForTouch)

                // Set after addView so that viewRoot has layout params to change.
                customViewItemMusic.viewRoot?.layoutParams?.height = CustomViewItem.heightItem

                // Music taken from a video clip is hidden but stays in both collections. playMusic
                // and mergedAudio still include it, while isCollision, getTotalMusic and
                // makeBitmapCollectionMusic skip it.
                if (customViewItemMusic.itemViewData.isFromVideo) {
                    customViewItemMusic.setVisibility(View.GONE)
                }

                // On every add the parent is reset to full width and the current
                // heightLayoutParent.
                layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLayoutParent)

                customViewItemMusic.itemViewData.onSetPathFileMusic.invoke()

                // The item calls this when it wants to be placed. That call is what positions and
                // selects it and then fires onAddSuccess.
                customViewItemMusic.onRequestAutoMoveBottom = {
                    addItemMusicAutoMoveBottom(customViewItemMusic, this@ManagerCustomViewItemInTimeLine, isShowTutorial, onAddSuccess)
                }

            }
        }

    }

    /**
     * Single-item form of the merge chain: volume first, then the fade and speed steps in
     * runMergeAudioSuccess. A volume failure adds the unprocessed file through runMergeAudioFail.
     */
    private fun runMergeAudio(pathCopyMp3: String, pathVolume: String, name: String,
                              customViewItem: CustomViewItemMusic,
                              listAudio: ArrayList<Input>,
                              startOffset: Long, onSuccess: () -> Unit) {

        val tSplitMusicExecuted = System.currentTimeMillis()
        var currentT = System.currentTimeMillis()

        FFMPEG.volumeMp3(pathCopyMp3, pathVolume, customViewItem.itemViewData.volume,
            {
                val endT = System.currentTimeMillis()
                MyLog.d("playAudioTest", "volumeMp3 = ${((currentT - endT)/1000).toFloat()}")
                MyLog.d("playAudioTest", "volumeMp3 = ${(tSplitMusicExecuted - endT).toFloat()}")
                runMergeAudioSuccess(currentT, name, customViewItem, pathVolume, tSplitMusicExecuted, startOffset, listAudio, onSuccess)
            },
            {
                runMergeAudioFail(listAudio, customViewItem, startOffset)
            })
    }

    /**
     * Chains fade in, fade out and speed, alternating between pathVolume and newPath so that no
     * step reads and writes the same file. With all steps active: fade in writes newPath, fade out
     * reads newPath and writes pathVolume, speed reads pathVolume and writes newPath. If fade in
     * is skipped it returns pathVolume, so fade out writes newPath and speed writes pathVolume.
     */
    private fun runMergeAudioSuccess(startT: Long, name: String, customViewItem: CustomViewItemMusic, pathVolume: String, tSplitMusicExecuted: Long, startOffset: Long, listAudio: ArrayList<Input>, onSuccess: () -> Unit) {
        var currentT = startT
        val newPath = "${AppConfig.pathFolderMixerMusic}/$name"
        val endT = System.currentTimeMillis()
        MyLog.d("playAudioTest", "fadeInMp3 = ${((currentT - endT)/1000).toFloat()}")
        MyLog.d("playAudioTest", "fadeInMp3 item = ${customViewItem.itemViewData.volume}")
        runFadeIn(customViewItem, pathVolume, newPath) {
            MyLog.d("playAudioAAAAA", "it = ${it}")
            currentT = System.currentTimeMillis()
            // Fade out reads the path fade in produced and writes to whichever of pathVolume and
            // newPath is not its input.
            runFadeOut(customViewItem, it, if (it == newPath) pathVolume else newPath) {
                MyLog.d("playAudioAAAAA", "it 2 = ${it}")
                val endT = System.currentTimeMillis()
                MyLog.d("playAudioTest", "fadeOutMp3 = ${((currentT - endT)/1000).toFloat()}")
                // When speed is applied, the output goes to whichever of pathVolume and newPath is
                // not its input.
                runSpeed(customViewItem, it, if (it == newPath) pathVolume else newPath) {
                    MyLog.d("playAudioAAAAA", "newPath it 3 = $it")
                    File(newPath).apply {
                        MyLog.d("playAudioAAAAA", "runSpeed length = ${length()}")

                        // The entry uses the final path from the speed step. Its volume is 1.0
                        // because volumeMp3 has already applied the item's volume to the file.
                        listAudio.add(Input(path = it, startOffset = startOffset).apply {
                            volume = 1.0F
                        })

                        MyLog.d("playAudioTest", "tSplitMusicExecuted = ${tSplitMusicExecuted}")
                        MyLog.d("playAudioTest", "runSpeed = ${endT - tSplitMusicExecuted}")

                        onSuccess.invoke()
                    }
                }
            }
        }
    }

    private fun runMergeAudioFail(listAudio: ArrayList<Input>, customViewItem: CustomViewItemMusic, startOffset: Long) {
        // fall back to the unprocessed file of the item
        listAudio.add(Input(path = customViewItem.itemViewData.pathSaveFile, startOffset = startOffset))
    }

    /**
     * With speedAudio exactly 1.0F no FFMPEG call is made and onSuccess gets pathInput unchanged.
     * Otherwise both FFMPEG callbacks are given the output and input paths.
     */
    internal fun runSpeed(customViewItem: CustomViewItemMusic, pathInput: String, pathOutPut: String, onSuccess: (String) -> Unit) {
        if (customViewItem.itemViewData.speedAudio != 1.0F) {
            FFMPEG.speedMp3(pathInput, pathOutPut, customViewItem.itemViewData.speedAudio,
                SpeedSuccessDelete(onSuccess, pathOutPut, pathInput),
                SpeedSuccess(onSuccess, pathInput))
        } else {
            onSuccess.invoke(pathInput)
        }
    }

    /**
     * A durationFadeIn of 0 or less skips FFMPEG and passes pathVolume straight to onSuccess.
     */
    internal fun runFadeIn(customViewItem: CustomViewItemMusic, pathVolume: String, pathFadeIn: String, onSuccess: (String) -> Unit) {
        if (customViewItem.itemViewData.durationFadeIn > 0) {
            FFMPEG.fadeInMp3(pathVolume, pathFadeIn, customViewItem.itemViewData.durationFadeIn,
                FadeInCallback(onSuccess, pathFadeIn, pathVolume),
                FadeInDoneCallback(onSuccess, pathVolume))
        } else {
            onSuccess.invoke(pathVolume)
        }
    }

    /**
     * The fade-out start is durationEnd / 1000 minus durationFadeOut. For example, durationEnd
     * 12500 and durationFadeOut 3 give 12500 / 1000 = 12 (integer division), so the fade starts at
     * 9. A durationFadeOut of 0 or less passes pathIn through.
     */
    internal fun runFadeOut(customViewItem: CustomViewItemMusic, pathIn: String, pathFadeOut: String, onSuccess: (String) -> Unit) {
        if (customViewItem.itemViewData.durationFadeOut > 0) {
            FFMPEG.fadeOutMp3(pathIn, pathFadeOut, customViewItem.itemViewData.durationFadeOut,
                customViewItem.itemViewData.durationEnd/1000 - customViewItem.itemViewData.durationFadeOut,
                FadeOutCallback(onSuccess, pathFadeOut, pathIn),
                FadeOutSuccess(onSuccess, pathIn))
        } else {
            onSuccess.invoke(pathIn)
        }
    }

    /**
     * Recomputes the timeline's maximum width, places the item at the pixel for its
     * startIndexFrame, and selects it. onAddSuccess and the optional tutorial are posted to the
     * main looper with a delay of 0, so they run after the current message finishes.
     */
    private fun addItemMusicAutoMoveBottom(customViewItemMusic: CustomViewItemMusic, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, isShowTutorial: Boolean, onAddSuccess: () -> Unit) {
        MyLog.d(tag, "ManagerCustomViewItemInTimeLine addItemMusicAutoMoveBottom")
        onCallBackForGetMaxWidth()
        // setup Item
        customViewItemMusic.translateToPxFollowStartIndexFrame()
        customViewItemMusic.onItemIsSelected.invoke(customViewItemMusic.itemViewData.keyInHasMap)
        Handler(Looper.getMainLooper()).postDelayed({
            onAddSuccess.invoke()
            if (isShowTutorial) {
                // The item is looked up again by key when the post runs, so nothing is shown if it
                // was removed in the meantime.
                val item = getItem(customViewItemMusic.itemViewData.keyInHasMap)
                item?.let { itemKey ->
                    onCallBackShowTutorial.invoke(itemKey.viewRoot!!)
                }
            }

        }, 0)
    }

    /**
     * The new data takes the selected item's startIndexFrame before that item is deleted. delete
     * clears the selection, so replaceSuccess selects the new item once it is added.
     */
    fun replace(itemViewData: ItemViewData) {
        hashMap[idHashMapSelected]?.let {
            itemViewData.startIndexFrame = it.itemViewData.startIndexFrame
        }

        delete(idHashMapSelected)

        addItemMusic(itemViewData, false) {
            replaceSuccess(itemViewData)
        }
    }

    /**
     * Selects the new item only if its key is still in hashMap when the add completes.
     */
    private fun replaceSuccess(itemViewData: ItemViewData) {
        hashMap[itemViewData.keyInHasMap]?.apply {
            onItemIsSelected.invoke(this.itemViewData.keyInHasMap)
        }
    }

    fun replaceItemTab(linkDownloadMp3: String, pathSaveFile: String, nameMp3: String) {
        // This throws if nothing is selected or the selected item is not music. The link, path
        // and name are taken from the arguments.
        val itemViewData = (hashMap[idHashMapSelected] as CustomViewItemMusic).itemViewData.clone()

        // Only these three fields change. The clone keeps all other settings of the selected item.
        itemViewData.linkDownloadMp3 = linkDownloadMp3
        itemViewData.pathSaveFile = pathSaveFile
        itemViewData.nameMp3 = nameMp3

        replace(itemViewData)
    }

    fun addItemEffect(itemEffect: BaseItemEffect, onCallBackForIndexFrameStartAndEndChange: (start: Int, end: Int) -> Unit, onAddSuccess: () -> Unit) {
        initValue()

        val customViewItemEffect = CustomViewItemEffect(mainEditorActivity, this@ManagerCustomViewItemInTimeLine, Type.EFFECT).apply {

            this.heightLayoutParent = this@ManagerCustomViewItemInTimeLine.heightLayoutParent

            onItemIsSelected = this@ManagerCustomViewItemInTimeLine.onItemIsSelected
            onItemUnSelected = this@ManagerCustomViewItemInTimeLine.onItemUnSelected

            this.baseItemEffect = itemEffect

            this.onCallBackForIndexFrameStartAndEndChange = onCallBackForIndexFrameStartAndEndChange

            initLayout(R.layout.custom_view_item_effect)

            itemViewData.keyInHasMap = itemEffect.itemEffectData.keyInHasMap

            listKey.add(itemViewData.keyInHasMap)
            hashMap[itemViewData.keyInHasMap] = this

            onSizeHashMapChange.invoke(hashMap.size)

        }

        mainEditorActivity.runOnUiThread {
            layoutParent.apply {
                addView(customViewItemEffect.viewRoot)
                addView(customViewItemEffect.viewMaskForTouch)
                requestLayout()
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLayoutParent)

                customViewItemEffect.apply {
                    // The handler is assigned before initPositionStart runs.
                    onRequestAutoMoveBottom = {
                        addItemEffectAutoMoveBottom(this@ManagerCustomViewItemInTimeLine, customViewItemEffect, onAddSuccess)
                    }

                    initPositionStart(itemEffect)
                }
            }
        }
    }

    private fun addItemEffectAutoMoveBottom(managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, customViewItemEffect: CustomViewItemEffect, onAddSuccess: () -> Unit) {
        AddItemEffectCallback(managerCustomViewItemInTimeLine, customViewItemEffect, onAddSuccess).invoke()
    }

    /**
     * The key is System.currentTimeMillis() at registration. It is returned at once, before the
     * views are attached and before onAddSuccess fires. typeSticker decides how later cover
     * changes are handled.
     */
    fun addItemSticker(itemSticker: ItemSticker, indexFrame: Int, typeSticker: TypeSticker? = TypeSticker.LIST_PHOTO, type: Type = Type.STICKER, onAddSuccess: (key: Long) -> Unit): Long {
        initValue()

        val customViewItemSticker = CustomViewItemSticker(mainEditorActivity, this@ManagerCustomViewItemInTimeLine, type).apply {
            this.heightLayoutParent = this@ManagerCustomViewItemInTimeLine.heightLayoutParent

            this.itemViewData.startIndexFrame = indexFrame

            onItemIsSelected = this@ManagerCustomViewItemInTimeLine.onItemIsSelected

            onItemUnSelected = this@ManagerCustomViewItemInTimeLine.onItemUnSelected

            idSticker = itemSticker.itemStickerData.id

            this.itemSticker = itemSticker

            initLayout(R.layout.custom_view_item_sticker)

            // The lambda holds the item, so every later cover change on this ItemSticker refreshes
            // this same item.
            itemSticker.onBitmapCoverChange = {
                updateImageCoverSuccess(itemSticker, typeSticker, this)
            }
        }

        // Unlike the other add methods, the key is assigned here rather than taken from the data,
        // and it overwrites itemViewData.keyInHasMap.
        val key = System.currentTimeMillis()
        customViewItemSticker.itemViewData.keyInHasMap = key
        listKey.add(key)
        hashMap[key] = customViewItemSticker

        onSizeHashMapChange.invoke(hashMap.size)

        mainEditorActivity.runOnUiThread {
            layoutParent.apply {
                addView(customViewItemSticker.viewRoot)
                addView(customViewItemSticker.viewMaskForTouch)

                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLayoutParent)

                Log.d(this@ManagerCustomViewItemInTimeLine.tag, "CustomViewItem.heightLayoutParent addItemSticker = $heightLayoutParent")

                customViewItemSticker.apply {
                    onRequestAutoMoveBottom = {
                        addItemStickerAutoMoveBottom(this@ManagerCustomViewItemInTimeLine, this@apply, onAddSuccess, key)
                    }

                    initPositionStart(itemSticker)
                }
            }
        }

        return key
    }

    /**
     * LIST_PHOTO and DOWNLOAD redraw the item's cover from the sticker. FACEBOOK only calls
     * getFirstFrameIfFace with an empty callback. A null or any other type does nothing.
     */
    private fun updateImageCoverSuccess(itemSticker: ItemSticker, typeSticker: TypeSticker?, customViewItemSticker: CustomViewItemSticker) {
        if (typeSticker == TypeSticker.LIST_PHOTO) {
            customViewItemSticker.updateImageCover(itemSticker)
        } else if (typeSticker == TypeSticker.FACEBOOK) {
            itemSticker.getFirstFrameIfFace {

            }
        } else if (typeSticker == TypeSticker.DOWNLOAD) {
            customViewItemSticker.updateImageCover(itemSticker)
        }
    }

    /**
     * Needs itemSticker to be set, which addItemSticker does before the item can request
     * placement. The key passed on is the one addItemSticker returned.
     */
    private fun addItemStickerAutoMoveBottom(managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, customViewItemSticker: CustomViewItemSticker, onAddSuccess: (key: Long) -> Unit, key: Long) {
        mainEditorActivity.addNewItemStickerSuccess(customViewItemSticker.itemSticker!!)
        AddItemStickerSuccessCallback(managerCustomViewItemInTimeLine, customViewItemSticker, onAddSuccess, key).invoke()
    }

    /**
     * The key is whatever CustomViewItemSticker put into its itemViewData, and the method returns
     * it. itemSticker is not assigned here, so the item's itemTextSticker must be set by the item
     * itself before it asks to be placed.
     */
    fun addItemTextSticker(itemSticker: ItemSticker, indexFrame: Int, onAddSuccess: (key: Long) -> Unit): Long {
        initValue()

        val customViewItemSticker = CustomViewItemSticker(mainEditorActivity, this@ManagerCustomViewItemInTimeLine, Type.TEXT).apply {
            this.heightLayoutParent = this@ManagerCustomViewItemInTimeLine.heightLayoutParent

            this.itemViewData.startIndexFrame = indexFrame

            onItemIsSelected = this@ManagerCustomViewItemInTimeLine.onItemIsSelected

            onItemUnSelected = this@ManagerCustomViewItemInTimeLine.onItemUnSelected

            idSticker = itemSticker.itemStickerData.id

            initLayout(R.layout.custom_view_item_text_sticker)

            listKey.add(itemViewData.keyInHasMap)
            hashMap[itemViewData.keyInHasMap] = this

            onSizeHashMapChange.invoke(hashMap.size)

        }

        mainEditorActivity.runOnUiThread {
            layoutParent.apply {
                addView(customViewItemSticker.viewRoot)
                addView(customViewItemSticker.viewMaskForTouch)

                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLayoutParent)

                customViewItemSticker.apply {
                    onRequestAutoMoveBottom = {
                        addItemTextStickerAutoMoveBottom(this@ManagerCustomViewItemInTimeLine, this@apply, onAddSuccess)
                    }

                    initPositionStart(itemSticker)
                }
            }
        }

        return customViewItemSticker.itemViewData.keyInHasMap

    }

    private fun addItemTextStickerAutoMoveBottom(managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, customViewItemSticker: CustomViewItemSticker, onAddSuccess: (key: Long) -> Unit) {
        mainEditorActivity.addNewItemTextStickerSuccess(customViewItemSticker.itemTextSticker!!)
        AddItemTextStickerCallback(managerCustomViewItemInTimeLine, customViewItemSticker, onAddSuccess).invoke()
    }

    /**
     * Both bitmap builders need a positive timeline width, a positive row height and at least one
     * item. Otherwise they return null.
     */
    private fun checkCondition(): Boolean {
        if (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange <= 0) {
            return false
        }

        if (CustomViewItem.heightItem <= 0) {
            return false
        }

        if (listKey.size == 0 || hashMap.size == 0) {
            return false
        }

        return true
    }

    /**
     * Does nothing while the camera thread is paused. Otherwise every music item that is not
     * marked isExtractAudio plays from indexFrame. The cast expects every item to be music and
     * throws on any other kind.
     */
    fun playMusic(indexFrame: Int) {
        if (mainEditorActivity.customViewMain.cameraGSurfaceView?.cameraGThread?.isPause == true) {

        } else {
            listKey.forEach {
                if (hashMap.containsKey(it)) {
                    hashMap[it]?.apply {
                        (this as CustomViewItemMusic).apply {
                            if (!itemViewData.isExtractAudio) {
                                play(indexFrame)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the player of every item, in listKey order. Like playMusic, it expects a music-only
     * track.
     */
    fun releaseMusic() {
        listKey.forEach {
            if (hashMap.containsKey(it)) {
                hashMap[it]?.apply {
                    (this as CustomViewItemMusic).apply {
                        releaseMusic()
                    }
                }
            }
        }
    }

    /**
     * Pauses every item. Like playMusic, it expects a music-only track.
     */
    fun pauseMusic() {
        listKey.forEach {
            if (hashMap.containsKey(it)) {
                hashMap[it]?.apply {
                    (this as CustomViewItemMusic).apply {
                        pauseMusic()
                    }
                }
            }
        }
    }

    /**
     * Two items share a row when their translationY values are equal. A hit means either edge of
     * the span translateX..translateX + width lies inside another item's span. For example,
     * another item at x 100 with width 50 covers 100..150; a candidate at 120 with width 100 has
     * its left edge inside, so the result is true. The return inside forEach leaves the whole
     * method, because forEach is inline.
     */
    fun isCollision(translateX: Float, width: Int, itemCurrent: CustomViewItem): Boolean {
        val key = itemCurrent.itemViewData.keyInHasMap

        listKey.forEach { idHashMap ->
            if (hashMap.containsKey(idHashMap)) {
                val itemCheck = hashMap[idHashMap]

                itemCheck?.apply {

                    // Hidden video audio is never treated as an obstacle.
                    if (itemViewData.isFromVideo) {
                        return@apply
                    }

                    if (idHashMap != key) {
                        if (viewRoot!!.translationY == itemCurrent.viewRoot!!.translationY) {
                            val xCheck = pointCurrent.x
                            val widthCheck = viewRoot!!.layoutParams.width + pointCurrent.x

                            if (xCheck <= translateX && translateX <= widthCheck) {
                                return true
                            }

                            if (xCheck <= translateX + width && translateX + width <= widthCheck) {
                                return true
                            }
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Returns the first colliding item in listKey order, or null. checkCollision itself excludes
     * the item being tested, by key.
     */
    fun isCollision(customViewItemParam: CustomViewItem, pointCurrent: PointF, widthNew: Float = 0f): CustomViewItem? {
        listKey.forEach { idHashMap ->
            if (hashMap.containsKey(idHashMap)) {
                val itemCheck = hashMap[idHashMap]

                itemCheck?.apply {

                    if (itemViewData.isFromVideo) {
                        return@apply
                    }

                    if (checkCollision(customViewItemParam, pointCurrent, widthNew, this)) {
                        return itemCheck
                    }
                }
            }
        }

        return null
    }

    /**
     * Rows must match on pointCurrent.y and both views must exist. The tests are: the proposed
     * left edge inside the other item; the proposed right edge (x + widthNew, or x + own width
     * when widthNew is 0) inside the other item; and the other item's left or right edge inside
     * item one's stored span. Example: the other item is at 200 with width 100 (200..300); item
     * one proposed at 150 with width 80 ends at 230, which is inside, so true. The last two tests
     * use item one's stored pointCurrent, not the proposed one.
     */
    private fun checkCollision(customViewItemOne: CustomViewItem, pointCurrent: PointF, widthNew: Float, customViewItemTwo: CustomViewItem): Boolean {
        if (pointCurrent.y == customViewItemTwo.pointCurrent.y) {
        } else {
            return false
        }

        if (customViewItemTwo.viewRoot == null || customViewItemOne.viewRoot == null) {
            return false
        }

        var one = customViewItemOne.itemViewData.keyInHasMap
        var two = customViewItemTwo.itemViewData.keyInHasMap

        if (customViewItemOne is CustomViewItemMusic) {
            one = customViewItemOne.itemViewData.keyInHasMap
        }

        if (customViewItemTwo is CustomViewItemMusic) {
            two = customViewItemTwo.itemViewData.keyInHasMap
        }

        // Equal keys mean the item is being compared with itself.
        if (one == two) {
            return false
        }

        val xCheck = customViewItemTwo.pointCurrent.x

        val widthCheck = customViewItemTwo.viewRoot!!.layoutParams.width + xCheck
        val widthCheck2 = pointCurrent.x + customViewItemOne.viewRoot!!.layoutParams.width

        /*
        |----------------|
                                  |-----------|

                    | --------------
                                                 | -------| - - - - - - - - - - - - - - -
                |---|
         */

        if (xCheck <= pointCurrent.x && pointCurrent.x <= widthCheck) {
            return true
        }

        // Lets a resize test a new width before it is applied to the view.
        if (widthNew != 0f) {
            if (xCheck <= pointCurrent.x + widthNew && pointCurrent.x + widthNew <= widthCheck) {
                return true
            }
        } else {
            if (xCheck <= widthCheck2 && widthCheck2 <= widthCheck) {
                return true
            }
        }

        // Catches the other item starting inside item one's current span, which the edge tests
        // above miss when item one covers it.
        if (customViewItemOne.pointCurrent.x <= customViewItemTwo.pointCurrent.x
                && customViewItemTwo.pointCurrent.x <= customViewItemOne.pointCurrent.x + customViewItemOne.viewRoot!!.layoutParams.width) {
            return true
        }

        if (customViewItemOne.pointCurrent.x <= customViewItemTwo.pointCurrent.x + customViewItemTwo.viewRoot!!.layoutParams.width
            && customViewItemTwo.pointCurrent.x + customViewItemTwo.viewRoot!!.layoutParams.width <= customViewItemOne.pointCurrent.x + customViewItemOne.viewRoot!!.layoutParams.width) {
            return true
        }

        return false
    }

    /**
     * Everything runs inside synchronizedRunUiThread. An unknown key or null entry does nothing.
     * Touch handling is dropped first, music releases its player, both views leave the parent, and
     * the key leaves both collections. Only then are the width and selection callbacks run, so
     * anything they read from this manager no longer sees the item.
     */
    fun delete(idHashMapNeedDelete: Long) {

        mainEditorActivity.synchronizedRunUiThread {
            if (!hashMap.containsKey(idHashMapNeedDelete)) {
                return@synchronizedRunUiThread
            }

            if (hashMap[idHashMapNeedDelete] == null) {
                return@synchronizedRunUiThread
            }

            val item = hashMap[idHashMapNeedDelete]!!

            item.unRegisterOnTouchListener()

            if (item.type == Type.MUSIC) {
                (item as CustomViewItemMusic).releaseMusic()
            }

            layoutParent.apply {
                removeView(item.viewRoot)
                removeView(item.viewMaskForTouch)
                requestLayout()
                invalidate()
            }

            hashMap.remove(idHashMapNeedDelete)
            listKey.remove(idHashMapNeedDelete)

            setIdHashMapSelected(-1)

            MyLog.d("delete", "ManagerCustomViewItemInTimeLine layoutParent.layoutParams.width = ${layoutParent.layoutParams.width}")
            MyLog.d("delete", "ManagerCustomViewItemInTimeLine layoutParent.childCount = ${layoutParent.childCount}")

            MyLog.d("deleteA", "1 - 2")

            onCallBackForGetMaxWidth()

            // Also clears the selection and hides the border again, and passes the deleted key to
            // the parent.
            onItemUnSelected.invoke(idHashMapNeedDelete)

            onSizeHashMapChange.invoke(hashMap.size)

            onDeleteSuccess.invoke()

            MyLog.d("delete", "ManagerCustomViewItemInTimeLine idHashMapNeedDelete = $idHashMapNeedDelete\n hashMap.size = ${hashMap.size}\n listKey.size = ${listKey.size}")
        }
    }

    /**
     * Returns null for a key that is not present.
     */
    fun getItem(idHashMap: Long): CustomViewItem? {
        if (hashMap.containsKey(idHashMap)) {
            return hashMap[idHashMap]
        }

        return null
    }

    /**
     * Throws ClassCastException if the selected item is not music.
     */
    fun getItemMusicCurrent(): CustomViewItemMusic? {
        if (hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null) {
            return hashMap[idHashMapSelected] as CustomViewItemMusic
        }

        return null
    }

    /**
     * Throws ClassCastException if the selected item is not an effect.
     */
    fun getItemEffectCurrent(): CustomViewItemEffect? {
        if (hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null) {
            return hashMap[idHashMapSelected] as CustomViewItemEffect
        }

        return null
    }

    /**
     * Same as getItemMusicCurrent except that membership is checked in listKey rather than
     * hashMap.
     */
    fun getCustomViewItemMusic(): CustomViewItemMusic? {
        if (listKey.contains(idHashMapSelected) && hashMap[idHashMapSelected] != null) {
            return hashMap[idHashMapSelected] as CustomViewItemMusic
        }

        return null
    }

    /**
     * Used by callers that need to trigger the same unselect flow from outside.
     */
    fun getOnItemUnSelected(): (Long) -> Unit {
        return onItemUnSelected
    }

    fun getTag(): String {
        return tag
    }

    /**
     * Integer division plus one extra row. For example, heightView 500 and heightItem 120 give 500
     * / 120 + 1 = 5 rows and a parent height of 600. A heightItem of 0 gives 0 rows and height 0.
     * totalRow is shared on CustomViewItem, so each manager's first add overwrites it.
     */
    fun initValue() {
        if (isInitValue) {
            return
        }

        isInitValue = true

        if (CustomViewItem.heightItem != 0) {
            CustomViewItem.totalRow = (LockableScrollView.heightView / CustomViewItem.heightItem) + 1

        } else {
            CustomViewItem.totalRow = 0
        }

        setHeightLayoutParent(CustomViewItem.totalRow * CustomViewItem.heightItem)
    }

    /**
     * Asks the activity's timeline to recompute its maximum width. Does nothing while
     * customTimelineVideo is null.
     */
    fun onCallBackForGetMaxWidth() {
        mainEditorActivity.customTimelineVideo?.onMaxWidthItemInTimeLineChange()
    }

    /**
     * Right edge of the furthest item, computed as pointCurrent.x + width. For example, x 40 and
     * width 200 give 240. Returns 0 when no item counts.
     */
    fun findMaxWidth(): Int {
        var result = 0

        listKey.forEach {
            if (hashMap.containsKey(it) && hashMap[it] != null) {
                val item = hashMap[it]!!

                // looped items and items lasting to the end of the timeline are not counted
                if (item.itemViewData.isLoop || item.itemViewData.endIndexFrame == AppConfig.MAX_FRAME || item.viewRoot == null) {
                    return@forEach
                }

                if (item.viewRoot!!.layoutParams != null) {
                    result = result.coerceAtLeast((item.pointCurrent.x + item.viewRoot!!.layoutParams.width).toInt())
                }
            }
        }

        return result
    }

    /**
     * Only the first sticker whose idSticker matches gets the new title. The text is set on the UI
     * thread, and return then ends the method. Any item that is not a sticker throws at the cast.
     */
    fun updateTextTitle(idSticker: String, str: String) {
        listKey.forEach {
            if (hashMap.containsKey(it)) {
                hashMap[it]?.apply {
                    val itemSticker = this as CustomViewItemSticker
                    if (itemSticker.idSticker == idSticker) {
                        mainEditorActivity.runOnUiThread {
                            itemSticker.title?.text = str
                        }

                        return
                    }
                }
            }
        }
    }

    /**
     * Deletes the first sticker with a matching idSticker. The ConcurrentModificationException
     * handler covers listKey being changed while it is iterated. The inner handler swallows only
     * NullPointerException, so a non-sticker item still throws at the cast.
     */
    fun deleteItemWithID(idSticker: String) {
        try {
            listKey.forEach { key ->
                if (hashMap.containsKey(key)) {
                    hashMap[key]?.apply {
                        try {
                            val sticker = this as CustomViewItemSticker

                            if (sticker.idSticker == idSticker) {
                                delete(sticker.itemViewData.keyInHasMap)
                                return
                            }
                        } catch (e: NullPointerException) {

                        }
                    }
                }

            }

        } catch (e: ConcurrentModificationException) {

        }

    }

    /**
     * return@forEach only moves on to the next key, so every sticker with this idSticker shows its
     * mask. Putting the same object back under an existing key leaves the map's size unchanged.
     */
    fun showLayoutMaskItemSticker(idSticker: String) {
        try {
            listKey.forEach {
                if (hashMap.containsKey(it)) {
                    hashMap[it]?.apply {
                        (this as CustomViewItemSticker).apply {
                            if (this.idSticker == idSticker) {
                                showLayoutMask()

                                hashMap[it] = this

                                return@forEach
                            }
                        }
                    }
                }
            }
        } catch (e: ConcurrentModificationException) {

        }

    }

    /**
     * Runs on the UI thread. While the item overlaps another item in its row, it is moved down one
     * row. When the row would pass the bottom, the parent first grows by one row and totalRow goes
     * up by one. Example: with heightItem 100 and parent height 300, an item at y 200 gets
     * topRowBottom 300 ≥ 300, so the parent becomes 400 and the item moves to 300. The recursive
     * call then checks the new row. Since it already runs on the UI thread, runOnUiThread executes
     * it at once.
     */
    fun autoMoveBottomIfCollision(idHashMap: Long) {
        mainEditorActivity.runOnUiThread {
            if (!hashMap.containsKey(idHashMap) || hashMap[idHashMap] == null) return@runOnUiThread

            val item = hashMap[idHashMap]!!

            if (isCollision(item, item.pointCurrent) != null) {
                val topRowBottom = item.pointCurrent.y + CustomViewItem.heightItem

                if (topRowBottom >= heightLayoutParent) {
                    setHeightLayoutParent(heightLayoutParent + CustomViewItem.heightItem)

                    CustomViewItem.totalRow += 1

                    MyLog.d(tag, "CustomViewItem.heightLayoutParent autoMoveBottomIfCollision = $heightLayoutParent")

                    layoutParent.apply {
                        layoutParams.height = heightLayoutParent
                        requestLayout()
                        invalidate()
                    }

                }

                item.apply {
                    // viewRoot, viewMaskForTouch and pointCurrent all move together, because
                    // collision checks read pointCurrent and translationY.
                    viewRoot!!.translationY = topRowBottom
                    viewMaskForTouch!!.translationY = topRowBottom
                    viewMaskForTouch!!.requestLayout()
                    pointCurrent = PointF(viewRoot!!.translationX, topRowBottom)

                    hashMap[idHashMap] = this
                }

                autoMoveBottomIfCollision(idHashMap)
            }

        }
    }

    /**
     * Counts listKey, so it can differ from hashMap.size if the two get out of step.
     */
    fun getCountTotalItemInList(): Int {
        return listKey.size
    }

    /**
     * The JvmName keeps the getter from clashing with getCountTotalItemInList.
     */
    val countTotalItemInList: Int
        @JvmName("countTotalItemInListValue") get() = getCountTotalItemInList()

    /**
     * Draws a strip 1 dp tall across the whole timeline width, with one coloured bar per item at
     * pointCurrent.x, as wide as its touch mask. STICKER, TEXT and FRAME each have their own
     * colour, and every other type shares the else colour. Example: an item at x 50 with mask
     * width 120 fills 50..170.
     */
    fun makeBitmapCollection(): Bitmap? {
        if (!checkCondition()) {
            return null
        }

        val heightImg = ExtraUtils.convertDpToPixel(1f, mainEditorActivity).toInt()

        // On a screen where 1 dp converts to less than one pixel, toInt gives 0 and the method
        // returns null.
        if (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange <= 0 || heightImg <= 0) {
            return null
        }

        val image: Bitmap = Bitmap.createBitmap(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange, heightImg, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)

        val paint = Paint()
        paint.isAntiAlias = true

        listKey.forEach {
            if (!hashMap.containsKey(it)) {
                return@forEach
            }

            val item = hashMap[it] ?: return@forEach

            if (item.viewMaskForTouch!!.layoutParams == null) {
                return@forEach
            }

            when(item.type) {
                Type.STICKER -> {
                    paint.color = Color.parseColor("#3DBC71")
                }
                Type.TEXT -> {
                    paint.color = Color.parseColor("#4CCBCA")
                }
                Type.FRAME -> {
                    paint.color = Color.parseColor("#F3BC4C")
                }
                else -> {
                    paint.color = Color.parseColor("#000000")
                }
            }

            val rect = Rect().apply {
                left = item.pointCurrent.x.toInt()
                top = 0
                right = left + (item.viewMaskForTouch!!.layoutParams.width)
                bottom = heightImg
            }

            canvas.drawRect(rect, paint)
        }

        return image
    }

    /**
     * Same width as the collection strip but one row tall. It draws each music item's current
     * waveform bitmap at its x. Video audio and items with no waveform are skipped, and a
     * non-music item throws at the cast.
     */
    fun makeBitmapCollectionMusic(): Bitmap? {
        if (!checkCondition()) {
            return null
        }

        val image: Bitmap = Bitmap.createBitmap(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange, CustomViewItem.heightItem, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)

        listKey.forEach {
            if (!hashMap.containsKey(it)) {
                return@forEach
            }

            val item = hashMap[it] ?: return@forEach

            if ((item as CustomViewItemMusic).itemViewData.isFromVideo) {
                return@forEach
            }

            if (item.bitmapWaveCurrent == null) {
                return@forEach
            }

            canvas.drawBitmap(item.bitmapWaveCurrent!!, item.pointCurrent.x, 0f, null)
        }

        return image
    }

    /**
     * Copies the item's saved file to audio.mp3 in the given folder, replacing any existing copy.
     * An empty list copies nothing, and return leaves the method after the first copy.
     */
    fun exportMusicForTheme(pathFolderSaveTemplate: String) {
        listKey.apply {
            // only the first item is exported
            forEach {
                val customViewItemMusic = hashMap[it]!! as CustomViewItemMusic

                val pathAudio = "$pathFolderSaveTemplate/audio.mp3"

                val file = File(pathAudio)

                if (file.exists()) {
                    file.delete()
                }

                File(customViewItemMusic.itemViewData.pathSaveFile).copyTo(File(pathAudio), true)

                return
            }
        }

    }

    /**
     * Also pushes the new height into every registered item, so items added earlier see the same
     * value as new ones.
     */
    private fun setHeightLayoutParent(value: Int) {
        heightLayoutParent = value

        updateHeightLayoutParentForChild()
    }

    private fun updateHeightLayoutParentForChild() {
        listKey.forEach {
            if (hashMap.containsKey(it) && hashMap[it] != null) {
                hashMap[it]!!.apply {
                    heightLayoutParent = this@ManagerCustomViewItemInTimeLine.heightLayoutParent
                }
            }
        }
    }

    /**
     * Inside idItemPhoto?.apply, this is the clip's idItemPhoto, and music items are matched on
     * keyIdOfItemVideo. Returns null for a null clip, null data or id, a clip that is not a video,
     * or no match. Every item must be music or the cast throws.
     */
    fun getIdHashMapItemMusicFollowItemClip(itemClipCurrent: ItemPhoto?): Long? {
        itemClipCurrent?.apply {
            itemPhotoData?.apply {
                idItemPhoto?.apply {
                    if (itemClipCurrent.itemPhotoData.typeClip != TypeClip.VIDEO) {
                        return null
                    }

                    listKey.forEach {
                        if (hashMap.containsKey(it) && hashMap[it] != null) {
                            val itemMusic = hashMap[it] as CustomViewItemMusic

                            if (itemMusic.itemViewData.keyIdOfItemVideo == this) {
                                MyLog.d("getIdHashMapItemMusicFollowItemClip", "idHashMap = $it")
                                return it
                            }
                        }
                    }

                    MyLog.e("getIdHashMapItemMusicFollowItemClip", "Not found item")
                }
            }
        }

        return null
    }

    /**
     * Copies the clip's frame range and trimmed durations into the linked music item and resizes
     * its views. The width is defineWidthItemPhoto * (durationEnd - durationStart) / 1000. For
     * example, 0..4500 with defineWidthItemPhoto 100 gives 4.5 * 100 = 450 px. return leaves the
     * whole method on the first match, so "Not found item" is logged only when nothing matched.
     */
    fun updateItemMusicFollowItemClip(itemClipCurrent: ItemPhoto?) {
        itemClipCurrent?.apply {
            itemPhotoData?.apply {
                idItemPhoto?.apply {
                    if (itemClipCurrent.itemPhotoData.typeClip != TypeClip.VIDEO) {
                        return@updateItemMusicFollowItemClip
                    }
                    run loop@ {
                        listKey.forEach {
                            if (hashMap.containsKey(it)) {
                                hashMap[it]?.apply {
                                    val itemMusic = this as CustomViewItemMusic

                                    if (itemMusic.itemViewData.keyIdOfItemVideo == idItemPhoto!!) {
                                        itemMusic.itemViewData.startIndexFrame = itemClipCurrent.itemPhotoData.startIndexFrame
                                        itemMusic.itemViewData.endIndexFrame = itemClipCurrent.itemPhotoData.endIndexFrame
                                        itemMusic.itemViewData.durationStart = (itemClipCurrent.itemPhotoData.itemVideoData.durationStart / 1000).toInt()
                                        itemMusic.itemViewData.durationEnd = (itemClipCurrent.itemPhotoData.itemVideoData.durationEnd / 1000).toInt()
                                        val durationItem = (itemMusic.itemViewData.durationEnd - itemMusic.itemViewData.durationStart)/1000f
                                        val widthTemp = (CustomTimelineVideo.defineWidthItemPhoto*durationItem).toInt()
                                        itemMusic.apply {
                                            viewRoot?.layoutParams?.width = widthTemp
                                            viewMaskForTouch?.layoutParams?.width = widthTemp

                                            // The item is then moved to the pixel for its new
                                            // startIndexFrame.
                                            translateToPxFollowStartIndexFrame()

                                            MyLog.d("updateItemMusicFollowItemClip", "Update for item itemMusic.keyInHasMap = ${itemMusic.itemViewData.keyInHasMap}")
                                            MyLog.d("updateItemMusicFollowItemClip", "Update for item itemMusic.viewRoot?.layoutParams = ${itemMusic.viewRoot?.layoutParams?.width}")
                                            MyLog.d("updateItemMusicFollowItemClip", "Update for item itemMusic.viewMaskForTouch?.layoutParams = ${itemMusic.viewMaskForTouch?.layoutParams?.width}")

                                            MyLog.d("updateItemMusicFollowItemClip", "---")
                                        }

                                        return
                                    }
                                }
                            }
                        }
                    }

                    MyLog.e("updateItemMusicFollowItemClip", "Not found item")
                }
            }
        }
    }

    /**
     * Moves the linked music item to the clip layout's left pixel. If the layout is null, the item
     * is not moved, but the method still returns on the match.
     */
    fun translateFollowItemClip(itemClipCurrent: ItemPhoto?) {
        itemClipCurrent?.apply {
            itemPhotoData?.apply {
                idItemPhoto?.apply {
                    if (itemClipCurrent.itemPhotoData.typeClip != TypeClip.VIDEO) {
                        return@translateFollowItemClip
                    }
                    run loop@ {
                        listKey.forEach {
                            if (hashMap.containsKey(it)) {
                                hashMap[it]?.apply {
                                    val itemMusic = this as CustomViewItemMusic

                                    if (itemMusic.itemViewData.keyIdOfItemVideo == idItemPhoto!!) {

                                        itemClipCurrent.layout?.left?.apply {
                                            itemMusic.translateToPx(this.toFloat())

                                            MyLog.d("translateFollowItemClip", "pX.toFloat() = ${this.toFloat()}")
                                        }

                                        return

                                    }
                                }
                            }
                        }
                    }

                    MyLog.e("updateItemMusicFollowItemClip", "Not found item")
                }
            }
        }
    }

    /**
     * Only music that comes from video is touched. Its stored volume and its player are set to 1
     * or 0, which overwrites any volume set before.
     */
    fun turnOnOffAllMusicOfVideo(isSoundOfVideo: Boolean) {
        listKey.forEach {
            if (hashMap.containsKey(it)) {
                hashMap[it]?.apply {
                    val itemMusic = this as CustomViewItemMusic

                    if (itemMusic.itemViewData.isFromVideo) {
                        if (isSoundOfVideo) {
                            itemMusic.itemViewData.volume = 1f

                            itemMusic.mediaPlayer?.apply {
                                setVolume(1f, 1f)
                            }

                        } else {
                            itemMusic.itemViewData.volume = 0f

                            itemMusic.mediaPlayer?.apply {
                                setVolume(0f, 0f)
                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * Copies the clip's isExtractAudio flag to its linked music item. playMusic skips items with
     * this flag set.
     */
    fun setExtractAudioItemMusicFollowItemClip(itemClipCurrent: ItemPhoto?) {
        itemClipCurrent?.apply {
            itemPhotoData?.apply {
                idItemPhoto?.apply {
                    if (itemClipCurrent.itemPhotoData.typeClip != TypeClip.VIDEO) {
                        return@setExtractAudioItemMusicFollowItemClip
                    }
                    run loop@ {
                        listKey.forEach {
                            if (hashMap.containsKey(it)) {
                                hashMap[it]?.apply {
                                    val itemMusic = this as CustomViewItemMusic

                                    if (itemMusic.itemViewData.keyIdOfItemVideo == idItemPhoto!!) {
                                        MyLog.d("setExtractAudioItemMusicFollowItemClip", "idHashMap = $it")

                                        hashMap[it]?.apply {
                                            itemViewData.isExtractAudio = itemClipCurrent.itemPhotoData.itemVideoData.isExtractAudio
                                        }

                                        return

                                    }
                                }
                            }
                        }
                    }

                    MyLog.e("setExtractAudioItemMusicFollowItemClip", "Not found item")
                }
            }
        }
    }

    /**
     * Fails at once when the two collections differ in size or are empty. Otherwise each item's
     * file is copied to copy_name before processing, so the source file is never an FFMPEG input.
     * The start offset is startIndexFrame * FPS_TIME * 1000, cut to a Long; frame 0 always gives
     * 0.
     */
    fun mergedAudio(mergedDone: (pathMergedAudio: String) -> Unit, mergedFail: () -> Unit) {

        // These flags are set before validation, so isMixerRunning stays true even when the merge
        // fails immediately.
        ManagerMusic.isMixerRunning = true
        ManagerMusic.pathFileMixer = ""

        if (listKey.size != hashMap.size || listKey.size == 0 || hashMap.size == 0) {
            mergedFail.invoke()
            return
        }

        File(AppConfig.pathFolderMixerMusic).mkdirs()

        val listAudio = ArrayList<Input>()

        // The mix starts only when listAudio has reached this count. Each item therefore adds one
        // Input whether its processing succeeds or fails (a looping item adds its copies and
        // raises the count by as many).
        totalSizeKey = listKey.size

        listKey.forEach {
            val customViewItemMusic = hashMap[it]!! as CustomViewItemMusic

            val startOffset = (customViewItemMusic.itemViewData.startIndexFrame * AppConfig.FPS_TIME*1000).toLong()

            // The item's key keeps the names of items handled within the same millisecond apart.
            val name = "${it}_${System.currentTimeMillis()}.mp3"

            val pathVolume = "${AppConfig.pathFolderMixerMusic}/volume_$name"

            val pathCopyMp3 = "${AppConfig.pathFolderMixerMusic}/copy_$name"

            // A leftover copy at this path is removed before the new copy is made.
            File(pathCopyMp3).apply {
                if (exists()) {
                    delete()
                }
            }

            File(customViewItemMusic.itemViewData.pathSaveFile)
                .copyTo(File(pathCopyMp3), true)

            // Each item goes through its own asynchronous chain: volume, fade in, fade out and
            // speed, then its entry cut to durationStart..durationEnd. MergeAudioTask mixes once
            // the last entry has arrived.
            val timeStart = System.currentTimeMillis()
            val timeTMP = Ref.LongRef().apply { element = timeStart }
            // A new task is made for each item, but all of them share the same listAudio, and
            // mergedAudioDone acts only when the list's size equals totalSizeKey.
            val onAllAdded = MergeAudioTask(listAudio, mergedFail, this, mergedDone)
            FFMPEG.volumeMp3(pathCopyMp3, pathVolume, customViewItemMusic.itemViewData.volume,
                MergeAudioVolumeStep(timeTMP, name, this, customViewItemMusic, pathVolume, timeStart, startOffset, listAudio, onAllAdded),
                MergeAudioFail(listAudio, customViewItemMusic, startOffset, this, onAllAdded))
        }
    }

    /**
     * Returns without doing anything until listAudio reaches totalSizeKey, and fails if that count
     * is 0. Mixer writes to a path named after the current time. On finish, the mix is resampled
     * into a second time-named path: success reports the resampled file, and a resample error
     * reports the unresampled mix.
     */
    private fun mergedAudioDone(listAudio: ArrayList<Input>, mergedFail: () -> Unit, mergedDone: (pathMergedAudio: String) -> Unit) {
        MyLog.d(tag, "totalSizeKey = $totalSizeKey")

        if (listAudio.size == totalSizeKey) {
            if (listAudio.isNotEmpty()) {
                MyLog.d(tag, "mixerAsync listAudio size = ${listAudio.size}")

                ManagerMusic.pathFileMixer = "${AppConfig.pathFolderMixerMusic}/${System.currentTimeMillis()}.mp3"

                // Passed to Mixer as its resample option.
                val shouldResampleIfRequired = true

                MyLog.d(tag, "String path with key = $hashMap")

                listAudio.forEach {
                    MyLog.d(tag, "it startOffset = ${it.startOffset} - path = ${it.path}")

                    if (it.path.isNotEmpty()){
                        MyLog.d(tag, "it path = ${File(it.path).exists()}")
                    }
                }

                val startTime = System.currentTimeMillis()

                val mixer: Mixer = Mixer(
                    listAudio,
                    ManagerMusic.pathFileMixer,
                    shouldResampleIfRequired,
                    object : IMixer.OnEventListener {
                        override fun onError(message: String?) {
                            MyLog.e("Mixer onError", message)

                            mergedFail.invoke()
                        }

                        override fun onUpdate(percentage: Double) {
                            MyLog.d("Mixer onUpdate", percentage.toString())
                        }

                        override fun onFinish() {
                            MyLog.d(tag, "Mixer onFinish: " + (System.currentTimeMillis() - startTime))
                            MyLog.d(tag, "Mixer onFinish -> file exists: ${File(ManagerMusic.pathFileMixer).exists()}")
                            MyLog.d(tag, "Path merged audio = ${ManagerMusic.pathFileMixer}")

                            val pathMixed = ManagerMusic.pathFileMixer

                            // pathFileMixer is pointed at the resample output before the call, so
                            // success reports this new path.
                            ManagerMusic.pathFileMixer = "${AppConfig.pathFolderMixerMusic}/${System.currentTimeMillis()}.mp3"

                            FFMPEG.asyncChangeSample(pathMixed, ManagerMusic.pathFileMixer,
                                onSuccess = {
                                    mergedDone.invoke(ManagerMusic.pathFileMixer)
                                },
                                onError = {
                                    mergedDone.invoke(pathMixed)
                                }
                            )
                        }
                    })

                mixer.start()
            } else {
                mergedFail.invoke()
            }

        }

    }

    /**
     * Counts the music items that do not come from video. Any other kind of item throws at the
     * cast.
     */
    fun getTotalMusic(): Int {
        var result = 0

        listKey.forEach {
            if (hashMap.containsKey(it)) {
                hashMap[it]?.apply {
                    val itemMusic = this as CustomViewItemMusic

                    if (itemMusic.itemViewData.isFromVideo) {
                        return@forEach
                    }
                }

                result++
            }
        }

        return result
    }

    /**
     * For each item that matches a looping music entry of the theme, the item is stretched to the
     * end of the photo timeline. durationEnd becomes the smaller of (player duration -
     * durationStart) and the timeline's total duration. Example: duration 30000 and durationStart
     * 5000 give 25000; against a total of 20000 the result is 20000. Nothing changes while the
     * item's mediaPlayer is null.
     */
    fun updateWidthFollowThemeTypeMusic(itemThemeData: ItemThemeData) {
        listKey.forEach { keyHashMapItemMusic ->
            if (!hashMap.containsKey(keyHashMapItemMusic) || hashMap[keyHashMapItemMusic] == null) {
                return@forEach
            }

            val temp = hashMap[keyHashMapItemMusic]

            itemThemeData.listItemMusicData.forEach { itemMusicData ->

                val keyHasMapOfMusicData = itemMusicData.keyInHasMap!!

                if (keyHasMapOfMusicData != keyHashMapItemMusic) {
                    return@forEach
                }

                if (!itemMusicData.isLoop) {
                    return@forEach
                }

                if (mainEditorActivity.customTimelineVideo != null) {
                    val itemMusic = temp as CustomViewItemMusic

                    itemMusic.mediaPlayer?.apply {
                        itemMusic.itemViewData.endIndexFrame = mainEditorActivity.customTimelineVideo!!.totalFrameOfWidthListLayoutPhoto

                        val durationEndTemp = duration - itemMusic.itemViewData.durationStart

                        if (durationEndTemp > mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto) {
                            itemMusic.itemViewData.durationEnd = mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto
                        } else {
                            itemMusic.itemViewData.durationEnd = durationEndTemp
                        }

                        itemMusic.updateWidthHeightRootView()
                    }
                }

            }

        }

    }

    /**
     * Effect entries from the theme whose endIndexFrame is MAX_FRAME are pinned to the timeline's
     * last frame. The item then recomputes its width and reports its new frame range.
     */
    fun updateWidthFollowThemeTypeEffect(itemThemeData: ItemThemeData) {
        listKey.forEach { keyItemEffect ->

            if (!hashMap.containsKey(keyItemEffect) || hashMap[keyItemEffect] == null) {
                return@forEach
            }

            itemThemeData.listItemEffectData.forEach { itemEffectData ->

                val keyHasMapOfMusicData = itemEffectData.keyInHasMap

                if (keyHasMapOfMusicData != keyItemEffect) {
                    return@forEach
                }

                if (itemEffectData.endIndexFrame != AppConfig.MAX_FRAME) {
                    return@forEach
                }

                if (mainEditorActivity.customTimelineVideo != null) {
                    (hashMap[keyItemEffect] as CustomViewItemEffect).apply {

                        itemViewData.endIndexFrame = mainEditorActivity.customTimelineVideo!!.totalFrameOfWidthListLayoutPhoto

                        Log.d(this@ManagerCustomViewItemInTimeLine.tag, "CustomViewItemMusicID call theme")


                        // Inside apply, this resolves to the effect item's own method, not to the
                        // manager method of the same name.
                        updateWidthWhenWidthOneFrameChange()

                        onCallBackForIndexFrameStartAndEndChange.invoke(itemViewData.startIndexFrame, itemViewData.endIndexFrame)
                    }
                }

            }

        }

    }

    /**
     * Asks every item to recompute its width from the current width of one frame.
     */
    fun updateWidthWhenWidthOneFrameChange() {
        listKey.forEach { keyHashMapItemMusic ->
            if (!hashMap.containsKey(keyHashMapItemMusic) || hashMap[keyHashMapItemMusic] == null) {
                return@forEach
            }

            Log.d(tag, "CustomViewItemMusicID call AAAAA")

            hashMap[keyHashMapItemMusic]?.apply {
                updateWidthWhenWidthOneFrameChange()
            }

        }
    }

    /**
     * Returns the live list, so changes the caller makes affect this manager.
     */
    fun getListKey(): ArrayList<Long> {
        return listKey
    }

    fun getTotalSizeKey(): Int {
        return totalSizeKey
    }

    fun setTotalSizeKey(totalSizeKey: Int) {
        this.totalSizeKey = totalSizeKey
    }

    fun isInitValue(): Boolean {
        return isInitValue
    }

    fun setInitValue(isInitValue: Boolean) {
        this.isInitValue = isInitValue
    }

    /**
     * Duplicates the music item linked to the clip, if one is found. For clips that are not video,
     * nothing happens.
     */
    fun duplicateMusic(itemClipCurrent: ItemPhoto) {
        getIdHashMapItemMusicFollowItemClip(itemClipCurrent)?.let {
            duplicateMusic(it)
        }
    }

    @Synchronized
    fun duplicateMusic(idHashMapParam: Long? = null) {
        // isDuplicateContinue blocks a second duplicate until the first one finishes. If the key
        // is missing, the flag is reset at once.
        if (!isDuplicateContinue) {
            return
        }

        isDuplicateContinue = false

        var idHashMapUsing = idHashMapSelected

        if (idHashMapParam != null) {
            idHashMapUsing = idHashMapParam
        }

        if (hashMap.containsKey(idHashMapUsing) && hashMap[idHashMapUsing] != null) {

            val customViewItemMusic = hashMap[idHashMapUsing] as CustomViewItemMusic

            val itemViewDataIndexStart = customViewItemMusic.itemViewData.startIndexFrame
            val itemViewDataIndexEnd = customViewItemMusic.itemViewData.endIndexFrame
            val itemViewDataLinkDownloadMp3 = customViewItemMusic.itemViewData.linkDownloadMp3
            val itemViewDataPathSaveFile = customViewItemMusic.itemViewData.pathSaveFile
            val itemViewDataNameMp3 = customViewItemMusic.itemViewData.nameMp3
            val itemViewDataPositionEffectVoice = customViewItemMusic.itemViewData.positionEffectVoice
            val itemViewDataPathDefault = customViewItemMusic.itemViewData.pathDefault
            val durationFadeIn = customViewItemMusic.itemViewData.durationFadeIn
            val durationFadeOut = customViewItemMusic.itemViewData.durationFadeOut
            val speedAudio = customViewItemMusic.itemViewData.speedAudio
            val durationEnd = customViewItemMusic.itemViewData.durationEnd

            val itemViewData = ItemViewData()

            itemViewData.linkDownloadMp3 = itemViewDataLinkDownloadMp3
            itemViewData.pathSaveFile = itemViewDataPathSaveFile
            itemViewData.nameMp3 = itemViewDataNameMp3
            itemViewData.startIndexFrame = itemViewDataIndexStart
            itemViewData.endIndexFrame = itemViewDataIndexEnd
            itemViewData.durationEnd = durationEnd
            itemViewData.positionEffectVoice = itemViewDataPositionEffectVoice
            itemViewData.pathDefault = itemViewDataPathDefault
            itemViewData.durationFadeIn = durationFadeIn
            itemViewData.durationFadeOut = durationFadeOut
            itemViewData.speedAudio = speedAudio

            // isDuplicateContinue returns to true only when this success callback runs.
            addItemMusic(itemViewData, false) {
                duplicateMusicSuccess(itemViewData, customViewItemMusic)
            }

        } else {
            setDuplicateContinue(true)
        }
    }

    /**
     * Gives the copy the source's trim and frame range, matches its width, and recomputes its
     * frames from translationX. The maximum width is refreshed after a 10 ms post, and then the
     * copy is selected.
     */
    private fun duplicateMusicSuccess(itemViewData: ItemViewData, customViewItemMusic: CustomViewItemMusic) {
        if (hashMap.containsKey(itemViewData.keyInHasMap) && hashMap[itemViewData.keyInHasMap] != null) {
            val itemMusic = hashMap[itemViewData.keyInHasMap] as CustomViewItemMusic

            itemMusic.itemViewData.apply {
                this.durationStart = customViewItemMusic.itemViewData.durationStart
                this.durationEnd = customViewItemMusic.itemViewData.durationEnd
                this.startIndexFrame = customViewItemMusic.itemViewData.startIndexFrame
                this.endIndexFrame = customViewItemMusic.itemViewData.endIndexFrame
            }

            itemMusic.setWidthViewRoot(customViewItemMusic.viewRoot!!.layoutParams.width)

            setDuplicateContinue(true)

            itemMusic.updateIndexFrameStartEnd(itemMusic.viewRoot!!.translationX)

            Handler(Looper.getMainLooper()).postDelayed({
                onCallBackForGetMaxWidth()
            }, 10L)

            itemMusic.onItemIsSelected.invoke(itemMusic.itemViewData.keyInHasMap)
        }
    }

    /**
     * The only place that changes the selection; it also logs the new key.
     */
    fun setIdHashMapSelected(idHashMapSelected: Long) {
        this.idHashMapSelected = idHashMapSelected
        MyLog.d(tag, "idHashMapSelected = $idHashMapSelected")
    }

    fun getIdHashMapSelected(): Long {
        return idHashMapSelected
    }

    /**
     * Holds the items' own ItemViewData objects, not copies.
     */
    fun getListItemViewData(): ArrayList<ItemViewData> {
        val result = ArrayList<ItemViewData>()

        listKey.forEach {
            if (hashMap.containsKey(it) && hashMap[it] != null) {
                hashMap[it]!!.apply {
                    result.add(this.itemViewData)
                }
            }
        }

        return result
    }

    val listItemViewData: ArrayList<ItemViewData>
        @JvmName("listItemViewDataValue") get() = getListItemViewData()

    /**
     * Returns null for an unknown key and throws if the item is not a sticker.
     */
    fun getItemSticker(idHashMap: Long): CustomViewItemSticker? {
        if (hashMap.containsKey(idHashMap) && hashMap[idHashMap] != null) {
            return hashMap[idHashMap] as CustomViewItemSticker
        }

        return null
    }

    /**
     * Splits the selected music item at the pixel for indexFrameCurrent. Each piece must be at
     * least 6 frames wide, or a message is shown. Example: item at x 100 with width 600 and the
     * cursor at 400 give widthStart 300 and widthEnd 300; with widthOneFrame 10 the limit is 60,
     * so the split goes ahead. With defineWidthItemPhoto 100, the first piece's durationEnd
     * becomes durationStart + 300 * 1000 / 100 = durationStart + 3000, capped at the player
     * duration.
     */
    fun splitMusic(indexFrameCurrent: Int) {
        if (hashMap.containsKey(idHashMapSelected) && hashMap[idHashMapSelected] != null) {
            val customViewItemMusic = hashMap[idHashMapSelected] as CustomViewItemMusic
            val widthStart = CustomViewItem.getPxFromIndexFrame(indexFrameCurrent) - customViewItemMusic.pointCurrent.x
            val widthEnd = customViewItemMusic.viewRoot!!.layoutParams.width - widthStart
            val limitWidthSplit = CustomTimelineVideo.widthOneFrame*6f

            if (widthStart < limitWidthSplit || widthEnd < limitWidthSplit) {
                mainEditorActivity.runOnUiThread {
                    T.show(R.string.message_split_fail)
                }

                return
            }

            customViewItemMusic.setWidthViewRoot(widthStart.toInt())
            customViewItemMusic.updateIndexFrameStartEnd(customViewItemMusic.pointCurrent.x)
            customViewItemMusic.itemViewData.durationEnd = (customViewItemMusic.itemViewData.durationStart + (widthStart*1000)/CustomTimelineVideo.defineWidthItemPhoto).toInt()

            if (customViewItemMusic.itemViewData.durationEnd >= customViewItemMusic.mediaPlayer!!.duration) {
                customViewItemMusic.itemViewData.durationEnd = customViewItemMusic.mediaPlayer!!.duration
            }

            // The second piece starts on the frame after the first piece's new end and gets a
            // fresh time-based key.
            val indexFrameStartNext = customViewItemMusic.itemViewData.endIndexFrame + 1

            val itemViewData = customViewItemMusic.itemViewData.clone().apply {
                keyInHasMap = System.currentTimeMillis()
                startIndexFrame = indexFrameStartNext
            }

            addItemMusic(itemViewData, false) {
                splitMusicSuccess(itemViewData, customViewItemMusic, widthEnd)
            }

        }
    }

    /**
     * The second piece starts playback where the first ends and lasts widthEnd worth of time,
     * capped at duration / speedAudio. Continuing the example: start 3000 and end 6000; with a
     * duration of 5000 at speed 1 the end becomes 5000. The piece is then resized, its frames are
     * recomputed from x, and it is selected.
     */
    private fun splitMusicSuccess(itemViewData: ItemViewData, customViewItemMusic: CustomViewItemMusic, widthItemSplit: Float) {
        if (hashMap.containsKey(itemViewData.keyInHasMap) && hashMap[itemViewData.keyInHasMap] != null) {
            val itemMusic = hashMap[itemViewData.keyInHasMap] as CustomViewItemMusic

            itemMusic.itemViewData.apply {
                durationStart = customViewItemMusic.itemViewData.durationEnd
                durationEnd = (itemMusic.itemViewData.durationStart + (widthItemSplit*1000)/CustomTimelineVideo.defineWidthItemPhoto).toInt()

                val durationTemp = itemMusic.mediaPlayer!!.duration/itemMusic.itemViewData.speedAudio
                if (itemMusic.itemViewData.durationEnd >= durationTemp) {
                    itemMusic.itemViewData.durationEnd = durationTemp.toInt()
                }
            }

            itemMusic.setWidthViewRoot(widthItemSplit.toInt())

            itemMusic.updateIndexFrameStartEnd(itemMusic.pointCurrent.x)

            itemMusic.onItemIsSelected.invoke(itemMusic.itemViewData.keyInHasMap)
        }
    }

    /**
     * Also used to unblock duplicateMusic from outside.
     */
    fun setDuplicateContinue(isDuplicateContinue: Boolean) {
        this.isDuplicateContinue = isDuplicateContinue
    }

    fun isDuplicateContinue(): Boolean {
        return isDuplicateContinue
    }

    /**
     * Items already on the track keep the lambda they were given when they were added.
     */
    fun setOnItemUnSelected(onItemUnSelected: (Long) -> Unit) {
        this.onItemUnSelected = onItemUnSelected
    }

    fun setOnSizeHashMapChange(onSizeHashMapChange: (Int) -> Unit) {
        this.onSizeHashMapChange = onSizeHashMapChange
    }

    fun setOnCallBackForParentItemIsSelected(onCallBack: (Long) -> Unit) {
        onCallBackForParentItemIsSelected = onCallBack
    }

    fun setOnCallBackForParentItemUnSelected(onCallBack: (Long) -> Unit) {
        onCallBackForParentItemUnSelected = onCallBack
    }
}
