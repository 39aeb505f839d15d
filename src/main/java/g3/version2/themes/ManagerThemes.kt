/*
 * Applies, saves and removes video themes in the editor. A theme is a folder on disk under the
 * "Themes" save folder, found by category folder and position, and its parsed ItemThemeData drives
 * photo properties, transitions, transforms, effects and music. Tapping the themes button pauses
 * the preview and opens PopupThemesAdd. While it is open, applyTheme records a trial "current"
 * theme, the popup's onApply promotes it to the "saved" theme, and onCancel removes it or restores
 * the saved one. The current/saved items, the last-apply index pair and the save index pair are
 * shared by all these callbacks and must change together. init must run first, since it creates
 * the button listener and popup and fills themesData.
 */
package g3.version2.themes

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import g3.version2.effects.ManagerEffects
import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.version2.effects.fragment.PageEffectFragment
import g3.version2.photos.transition.utils.ExtractFile
import g3.version2.text.font.TextOnDownloadFile
import g3.version2.themes.entities.ItemThemeData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.contentserver.ContentUrl
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilLib

/**
 * Registered as the custom touch listener of the themes button in init, so taps on it arrive in
 * OnCustomClick.
 */
class ManagerThemes(val mainEditorActivity: MainEditorActivity) : OnCustomClickListener {
    val tag = ManagerThemes::class.java.simpleName

    private var btnThemes: LinearLayout? = null
    /**
     * Bound to the activity's main looper and used only to debounce durationOfVideoChange, so
     * removeCallbacks on it cancels the pending rerun.
     */
    private var myHandler = Handler(mainEditorActivity.mainLooper)
    private var popupThemesAdd: PopupThemesAdd? = null

    /**
     * Theme applied during the current popup session but not yet confirmed; nulled by onApply and
     * by onCancel's removal paths.
     */
    var itemThemeDataCurrent: ItemThemeData? = null
    /**
     * Theme confirmed by onApply; durationOfVideoChange reapplies it, and onCancel restores it.
     */
    var itemThemeDataSave: ItemThemeData? = null
    /**
     * Category index and position of the theme last put on the project; applyTheme skips work when
     * asked for this same pair, and (0, 0) is used as the reset value.
     */
    var indexCateThemeLastApply = 0
    var positionInCateThemeLastApply = 0
    /**
     * Pair of the confirmed theme; showPopupAdd copies it into the last-apply pair each time the
     * popup opens.
     */
    var indexCateThemeSave = 0
    var positionInCateThemeSave = 0
    /**
     * Milliseconds to wait after apply or remove before clearing isApplyThemeRunning, and before
     * durationOfVideoChange updates timeline widths.
     */
    val timeDelayWaitTransitionInit = 100L
    var workRunnable: Runnable? = null
    /**
     * True from the start of applyTheme's coroutine or removeTheme until 100 ms after they finish;
     * durationOfVideoChange returns early while it is set, so duration changes made during that
     * work do not queue a reapply.
     */
    var isApplyThemeRunning = false


    /**
     * Resets the companion flags, which are shared by all instances, each time a ManagerThemes is
     * built.
     */
    init {
        isShow = false
        isAllowHideLoading = true
    }

    /**
     * Empty until the fetch started in init completes; index lookups below check its size before
     * use.
     */
    var themesData: EffectData = EffectData()

    private fun fillData() {
    }


    /**
     * Returns the category folder only when the index is below the category count and the position
     * is below that category's totalImage; e.g. with 3 categories and totalImage 10 in category 1,
     * (1, 9) gives its folder while (1, 10) or (3, 0) give null.
     */
    private fun getCateFolderCurrent(indexCateThemeSave: Int, positionInCateThemeSave: Int): String? {
        if (indexCateThemeSave < themesData.listDataEffects.size) {
            if (positionInCateThemeSave < (themesData.listDataEffects[indexCateThemeSave] as ItemDataEffect).totalImage) {
                return (themesData.listDataEffects[indexCateThemeSave] as ItemDataEffect).folder
            }
        }
        return null
    }

    /**
     * Same bounds check as getCateFolderCurrent, returning the position itself when it is in
     * range.
     */
    private fun getPositionCurrent(indexCateThemeSave: Int, positionInCateThemeSave: Int): Int? {
        if (indexCateThemeSave < themesData.listDataEffects.size) {
            if (positionInCateThemeSave < (themesData.listDataEffects[indexCateThemeSave] as ItemDataEffect).totalImage) {
                return positionInCateThemeSave
            }
        }
        return null
    }

    private fun hideLayout() {
        isShow = false
    }

    /**
     * Posts to the UI thread and pauses the preview before the popup opens.
     */
    private fun show(onDone: () -> Unit = {}) {
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.pausePreview(message = "Show ManagerThemes")
            showLayout {
                showPopupAdd()
                onDone()
            }
        }
    }

    /**
     * When isShow is already true, onDone is not called, so a second tap while the layout is open
     * does not reopen the popup.
     */
    private fun showLayout(onDone: () -> Unit) {
        MyLog.d(tag, "showLayout isShow = $isShow")
        if (!isShow) {
            fillData()
            isShow = true
            onDone()
        }
    }


    /**
     * Replaces both popup callbacks on every call, then seeds the last-apply pair from the save
     * pair so that applyTheme treats the saved theme as already on the project.
     */
    fun showPopupAdd() {
        // Cancel picks one of four cases by which of saved and current are null: nothing to undo,
        // drop a trial theme and reset every pair to 0, drop a trial theme and reapply the saved
        // one, or reapply the saved one; the popup is hidden in every case.
        popupThemesAdd?.onCancel = {
            if (itemThemeDataSave == null && itemThemeDataCurrent == null) {
                // Do nothing
                MyLog.d("showPopupAddTheme", "onCancel 1")
            } else if (itemThemeDataSave == null && itemThemeDataCurrent != null) {
                MyLog.d("showPopupAddTheme", "onCancel 2")
                // Remove item current
                mainEditorActivity.pausePreview({
                    // removeTheme calls its callback before returning, so these fields are reset
                    // straight after the effects and music are deleted.
                    removeTheme(itemThemeDataCurrent) {
                        itemThemeDataCurrent = null
                        indexCateThemeLastApply = 0
                        positionInCateThemeLastApply = 0
                        indexCateThemeSave = indexCateThemeLastApply
                        positionInCateThemeSave = positionInCateThemeLastApply
                        MyLog.d("showPopupAddTheme", "onCancel 2: Remove itemThemeDataCurrent")
                    }
                }, "showPopupAddTheme onCancel 2")

            } else if (itemThemeDataSave != null && itemThemeDataSave != itemThemeDataCurrent && itemThemeDataCurrent != null) {
                MyLog.d("showPopupAddTheme", "onCancel 3")
                // Remove item current
                mainEditorActivity.pausePreview({
                    removeTheme(itemThemeDataCurrent) {
                        itemThemeDataCurrent = null
                        indexCateThemeLastApply = 0
                        positionInCateThemeLastApply = 0

                        // The last-apply pair was just zeroed, so applyTheme's same-pair check
                        // does not skip unless the save pair is also (0, 0).
                        applyTheme(themesData.listDataEffects[indexCateThemeSave].folder,
                            indexCateThemeSave,
                            positionInCateThemeSave) {

                        }
                    }

                }, "showPopupAddTheme onCancel 2")

            } else if (itemThemeDataSave != null && itemThemeDataSave != itemThemeDataCurrent && itemThemeDataCurrent == null) {
                MyLog.d("showPopupAddTheme", "onCancel 4")
                // If the last-apply pair still equals the save pair, e.g. both (2, 5) because
                // nothing else was applied since the popup opened, applyTheme returns at once
                // without reloading.
                mainEditorActivity.pausePreview({ // apply item backup
                    applyTheme(themesData.listDataEffects[indexCateThemeSave].folder,
                        indexCateThemeSave,
                        positionInCateThemeSave) {

                    }
                }, "showPopupAddTheme onCancel 4")
            }

            hide()
        }

        // Apply makes the current theme the saved one, then clears current and resets the
        // last-applied pair to 0. In case 4 current is null: the saved theme is kept, unless
        // "none" (position 0) was picked, which took it off the project.
        popupThemesAdd?.onApply = {
            if (itemThemeDataSave == null && itemThemeDataCurrent == null) {
                // Nothing saved and nothing tried: both pairs are reset to 0 so the project is
                // recorded as having no theme.
                MyLog.d("showPopupAddTheme", "onApply 1")
                itemThemeDataSave = itemThemeDataCurrent
                indexCateThemeLastApply = 0
                positionInCateThemeLastApply = 0
                indexCateThemeSave = indexCateThemeLastApply
                positionInCateThemeSave = positionInCateThemeLastApply
            } else if (itemThemeDataSave == null && itemThemeDataCurrent != null) {
                MyLog.d("showPopupAddTheme", "onApply 2")
                // Confirms the trial theme: the last-apply pair becomes the save pair, and the
                // last-apply pair is zeroed for the next session.
                itemThemeDataSave = itemThemeDataCurrent
                indexCateThemeSave = indexCateThemeLastApply
                positionInCateThemeSave = positionInCateThemeLastApply
                indexCateThemeLastApply = 0
                positionInCateThemeLastApply = 0
                itemThemeDataCurrent = null
            } else if (itemThemeDataSave != null && itemThemeDataCurrent != null) {
                MyLog.d("showPopupAddTheme", "onApply 3")
                itemThemeDataSave = itemThemeDataCurrent
                indexCateThemeSave = indexCateThemeLastApply
                positionInCateThemeSave = positionInCateThemeLastApply
                indexCateThemeLastApply = 0
                positionInCateThemeLastApply = 0
                itemThemeDataCurrent = null
            } else if (itemThemeDataSave != null && itemThemeDataCurrent == null) {
                MyLog.d("showPopupAddTheme", "onApply 4")
                if (positionInCateThemeLastApply == 0) itemThemeDataSave = null
                indexCateThemeSave = indexCateThemeLastApply
                positionInCateThemeSave = positionInCateThemeLastApply
                indexCateThemeLastApply = 0
                positionInCateThemeLastApply = 0
                itemThemeDataCurrent = null
            }

            hide()
        }

        // Logging only; no state changes in these branches.
        if (itemThemeDataSave == null && itemThemeDataCurrent == null) {
            MyLog.d("showPopupAddTheme", "show 1")
        } else if (itemThemeDataSave != null && itemThemeDataCurrent == null) {
            MyLog.d("showPopupAddTheme", "show 2")
        } else {
            MyLog.d("showPopupAddTheme", "show 3")
        }

        // Must run before show so that the popup session starts from the confirmed theme's pair.
        indexCateThemeLastApply = indexCateThemeSave
        positionInCateThemeLastApply = positionInCateThemeSave

        popupThemesAdd?.show()
    }

    /**
     * Only btnThemes is matched here; any other view goes to onCustomClick. The analytics event is
     * sent right after show posts its work to the UI thread.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnThemes) {
            show()
            MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_THEMES")
        } else {
            onCustomClick(v)
        }
    }


    /**
     * Final step of the apply in progress; set inside applyTheme's coroutine and replaced with an
     * empty lambda after the music load invokes it.
     */
    var nextDone: () -> Unit = {}

    /**
     * Needs the theme folder Themes/cateFolder/position already on disk; if no theme data can be
     * read from it, nothing is applied and onApplyDone is not called. Otherwise work runs in a
     * coroutine and chains photos, transitions, transforms, effects, music and then nextDone.
     */
    fun applyTheme(cateFolder: String, indexCate: Int, position: Int, onApplyDone: () -> Unit) {
        // e.g. last-apply pair (1, 4) and a call with (1, 4): onApplyDone runs at once and nothing
        // is reloaded.
        if (indexCateThemeLastApply == indexCate && positionInCateThemeLastApply == position) {
            onApplyDone()
            MyLog.d("THEMES", "Is apply theme current")
            return
        }

        val pathFolderSaveTheme =
            PageEffectFragment.createSaveFolderFontDownload(this@ManagerThemes.mainEditorActivity, "Themes")
        // e.g. cateFolder "cate1" and position 3 give <Themes folder>/cate1/3, the same layout
        // downloadTheme uses for its unzip folder.
        val pathFolderTheme = pathFolderSaveTheme + "/" + cateFolder + "/" + position

        val itemThemeData = getItemThemeData(mainEditorActivity, cateFolder, position)

        if (itemThemeData != null) {
            MyLog.d("THEMES", "Apply THEMES")

            mainEditorActivity.showLoading(false, mainEditorActivity.getString(R.string.message_apply_theme))

            isApplyThemeRunning = true

            GlobalScope.launch {
                // All three managers must exist; if any is null the coroutine returns before
                // changing the project.
                val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos ?: return@launch

                val managerEffects = mainEditorActivity.managerEffects ?: return@launch

                val managerMusic = mainEditorActivity.managerMusic ?: return@launch

                MyLog.d("THEMES", "Continue..")

                // Photo properties go first; transitions are applied only after the loop below has
                // filled in their unpacked folder paths.
                controllerPhotos.applyAllPropertyItemPhotoWithThemeData(itemThemeData)

                // Entries with an empty zip path or a zip missing on disk are skipped and keep
                // their existing pathFolderOfTransition.
                for (itemDataTransition in itemThemeData.listTransition) {
                    MyLog.d("THEMES", "itemDataTransition.pathFolderZipOfTransition = ${itemDataTransition.pathFolderZipOfTransition}")
                    if (itemDataTransition.pathFolderZipOfTransition.isEmpty()) {
                        continue
                    }
                    val pathFileZipTransition = AppUtil.getFullPath(pathFolderTheme, itemDataTransition.pathFolderZipOfTransition)
                    if (!File(pathFileZipTransition).exists()) {
                        continue
                    }
                    val md5 = UtilLib.getInstance().md5(itemDataTransition.pathFolderZipOfTransition)
                    // The unpack folder is named by the md5 of the relative zip path, so each
                    // distinct transition zip of this theme gets its own folder.
                    val pathFolder = pathFolderTheme + "/" + md5
                    MyLog.d("THEMES", "pathFileZipTransition = $pathFileZipTransition pathFolder = $pathFolder")
                    val folder = File(pathFolder)

                    // An existing folder counts as already unpacked, so each zip is extracted only
                    // once; the unzip callback only logs.
                    if (!folder.exists()) {
                        folder.mkdirs()
                        ExtractFile {
                            MyLog.d("THEMES", "Unzip done")
                        }.unzip(pathFileZipTransition, pathFolder)
                    }
                    // Points the transition at the subfolder named after the zip inside the md5
                    // folder.
                    itemDataTransition.pathFolderOfTransition = pathFolder + "/" + AppUtil.getNameOfFile(itemDataTransition.pathFolderZipOfTransition)

                    MyLog.d("THEMES", "item.paintModeDraw = ${itemDataTransition.paintModeDraw}")
                    MyLog.d("THEMES", "item.pathFolderOfTransition = ${itemDataTransition.pathFolderOfTransition}")
                }

                controllerPhotos.applyAllTransitionWithThemeData(itemThemeData)

                controllerPhotos.applyAllTransformWithThemeData(itemThemeData)


                // The theme is recorded as current, and its pair as last-apply, only once effects
                // and music have loaded, so the same-pair check and onCancel only see fully
                // applied themes.
                nextDone = {
                    MyLog.d("THEMES", "nextDone...")
                    itemThemeDataCurrent = itemThemeData
                    indexCateThemeLastApply = indexCate
                    positionInCateThemeLastApply = position
                    onApplyDone()

                    val handler = Handler(mainEditorActivity.mainLooper)
                    handler.postDelayed({
                        // Cleared 100 ms after completion rather than at once, so duration changes
                        // arriving just after the apply are still ignored.
                        isApplyThemeRunning = false
                    }, timeDelayWaitTransitionInit)

                    mainEditorActivity.hideLoading()
                }


                // Every music entry is pointed at the same <theme folder>/audio.mp3 when that file
                // exists; otherwise each keeps its own pathSaveFile.
                var nextMusic: () -> Unit = {
                    MyLog.d("THEMES", "convertMp3To320kb nextMusic...")

                    val listItemMusicData = ArrayList(itemThemeData.listItemMusicData)

                    for (itemData in listItemMusicData) {
                        val pathFileMusic = "$pathFolderTheme/audio.mp3"
                        if (File(pathFileMusic).exists()) {
                            itemData.pathSaveFile = pathFileMusic
                            MyLog.d("THEMES", "convertMp3To320kb nextMusic pathSaveFile = $pathFileMusic")
                        }
                    }

                    val t = System.currentTimeMillis()
                    managerMusic.loadProject(listItemMusicData, false) {
                        MyLog.d("THEMES", "convertMp3To320kb nextMusic time = ${System.currentTimeMillis() - t}")
                        nextDone.invoke()
                        nextDone = {}
                    }
                }

                // Resolves each effect uri against the theme folder and gives each effect a folder
                // named by the md5 of the resolved uri, creating it if missing.
                var nextEffect: () -> Unit = {
                    val listItemEffectData = ArrayList(itemThemeData.listItemEffectData)

                    for (itemData in listItemEffectData) {
                        itemData.uri = AppUtil.getFullPath(pathFolderTheme, itemData.uri)
                        val md5 = UtilLib.getInstance().md5(itemData.uri)
                        itemData.pathFolderEffect = pathFolderTheme + "/" + md5
                        val folder = File(itemData.pathFolderEffect)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        MyLog.d("THEMES", " item.pathFolderEffect = ${itemData.pathFolderEffect}")
                    }

                    ManagerEffects.isAllowHideLoading = false

                    managerEffects.saveIndexFrameCurrentOfVideo = 0

                    managerEffects.loadProject(10f, listItemEffectData, {
                        // OnDone
                        MyLog.d("THEMES", "Add effect done, call next music")
                        // Invoked once and then emptied, so a repeated onDone cannot start the
                        // music load again.
                        nextMusic.invoke()
                        nextMusic = {}
                        ManagerEffects.isAllowHideLoading = true
                    }, {
                        // OnProgress
                    })
                }

                // The effect step is posted to the main looper 100 ms later, so the rest of the
                // chain (effects, then music, then nextDone) starts on the main thread.
                val handler = Handler(Looper.getMainLooper())

                handler.postDelayed({
                    nextEffect.invoke()
                    nextEffect = {}
                }, 100)

            }

        }


    }


    /**
     * Downloads Themes/<cateFolder>/<position>.zip and extracts it within the category folder. If
     * that zip already exists, no callback is called at all, neither onDone nor onFail.
     */
    fun downloadTheme(cateFolder: String, position: Int, onDone: (pathFolderUnZip: String) -> Unit, onFail: () -> Unit, onDownloadProgress: (percentage: Int) -> Unit) {
        val pathFolderSaveTheme = PageEffectFragment.createSaveFolderFontDownload(mainEditorActivity, "Themes")
        // The download address is built from the category folder and position and passed through
        // ContentUrl.map.
        val urlDownload = ContentUrl.map("" +
                "https://assets.example/" +
                "Video/Themes/$cateFolder/$position.zip")

        val pathFileZip = pathFolderSaveTheme + "/" + cateFolder + "/" + position + ".zip"

        val pathFolderUnZip = pathFolderSaveTheme + "/" + cateFolder + "/" + position
        // Category folder that holds both the zip and its unzip folder; it is created here if
        // missing.
        val pathFolderSaveFileZip = pathFolderSaveTheme + "/" + cateFolder

        val folderSaveTheme = File(pathFolderSaveFileZip)
        if (!folderSaveTheme.exists()) {
            folderSaveTheme.mkdirs()
        }

        // Check Has exist ?

        var isHasExist = false

        val fileZip = File(pathFileZip)
        if (fileZip.exists()) {
            isHasExist = true
        }

        // The unzip folder is created before the download starts, only when the zip is absent.
        if (!isHasExist) {
            val folderUnZip = File(pathFolderUnZip)
            if (!folderUnZip.exists()) {
                folderUnZip.mkdirs()
            }
        }

        if (!isHasExist) {
            MyLog.d(tag, "Download theme pathFileZip = $pathFileZip")
            // The file is named position + ".zip" inside the category folder, so it matches
            // pathFileZip.
            downloadFile(urlDownload, pathFolderSaveFileZip, position.toString(), ".zip",
                onDownloadSuccess = { filePath ->
                    // Success
                    val extractFile = ExtractFile {
                        // OnDone
                        MyLog.d(tag, "Unzip done pathFolderUnZip = $pathFolderUnZip")
                        // Reports pathFolderUnZip, the folder that applyTheme and getItemThemeData
                        // read from.
                        onDone(pathFolderUnZip)
                    }
                    extractFile.unzip(pathFileZip, pathFolderSaveFileZip)
                },
                onDownloadProgress = { i -> // Progress
                    onDownloadProgress(i)
                },
                onDownLoadFailure = { // Failure
                    onFail()
                })
        }

    }

    /**
     * If the target file already exists, success is reported at once with its path and no network
     * check is made. Otherwise connectivity is checked, and the download or the failure toast runs
     * on the UI thread.
     */
    private fun downloadFile(
        urlTransition: String, folderSave: String, nameSave: String, extension: String, onDownloadSuccess: (String) -> Unit, onDownloadProgress: (percentage: Int) -> Unit, onDownLoadFailure: () -> Unit
    ) {

        val networkConnectivity = NetworkConnectivity(AppExecutors(), this@ManagerThemes.mainEditorActivity)
        val theme = File("$folderSave/$nameSave$extension")
        if (theme.exists()) {
            onDownloadSuccess.invoke(theme.absolutePath)
        } else {
            networkConnectivity.checkInternetConnection({
                mainEditorActivity.runOnUiThread {
                    if (it) {
                        // On success the local file's absolute path is passed on rather than the
                        // value given by the download callback; on failure or no internet a toast
                        // is shown before onDownLoadFailure.
                        TextOnDownloadFile.downloadFileFromServer(urlTransition, folderSave, nameSave, extension, { success -> // Is Success
                            onDownloadSuccess.invoke(theme.absolutePath)
                        }, { percentage -> // Percentage
                            onDownloadProgress.invoke(percentage)
                        }, { // Is Failure
                            Toast.makeText(this@ManagerThemes.mainEditorActivity, mainEditorActivity.resources.getString(R.string.mg_to_text_load_data_error), Toast.LENGTH_SHORT).show()
                            onDownLoadFailure.invoke()
                        })
                    } else {
                        Toast.makeText(this@ManagerThemes.mainEditorActivity, mainEditorActivity.resources.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                        onDownLoadFailure.invoke()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Builds the theme folder from indices into themesData; the index is not bounds-checked
         * here, so callers such as initItemThemeDataSave check it first.
         */
        fun getItemThemeData(mainEditorActivity: Activity, themesData: EffectData, indexCateThemeSave: Int, positionInCateThemeSave: Int): ItemThemeData? {
            val pathFolderSaveTheme =
                PageEffectFragment.createSaveFolderFontDownload(mainEditorActivity, "Themes")
            val pathFolderUnZip =
                pathFolderSaveTheme + "/" + themesData.listDataEffects[indexCateThemeSave].folder + "/" + positionInCateThemeSave
            return DirectUiHomeActivity.getItemThemeData(pathFolderUnZip)
        }

        // ---------------- INSTANCE STATIC --------------------'

        var isShow = false

        /**
         * Set to true by each instance's init block.
         */
        var isAllowHideLoading = true

        /**
         * Same path layout as the overload above, but takes the category folder name directly;
         * applyTheme uses this one.
         */
        fun getItemThemeData(mainEditorActivity: Activity, folder: String, positionInCateThemeSave: Int): ItemThemeData? {
            val pathFolderSaveTheme =
                PageEffectFragment.createSaveFolderFontDownload(mainEditorActivity, "Themes")
            val pathFolderUnZip =
                "$pathFolderSaveTheme/$folder/$positionInCateThemeSave"
            return DirectUiHomeActivity.getItemThemeData(pathFolderUnZip)
        }
    }

    /**
     * Debounces reapplying the saved theme: each call cancels the pending runnable and posts a new
     * one 100 ms later, so calls at 0, 40 and 90 ms give one run at about 190 ms. Only photo
     * properties, transitions and transforms are reapplied, then effect and music timeline widths
     * are updated and the music bitrate is checked.
     */
    fun durationOfVideoChange() {
        if (isApplyThemeRunning) {
            MyLog.d("durationOfVideoChange", "isApplyThemeRunning = $isApplyThemeRunning")
            return
        }

        if (workRunnable != null) {
            myHandler.removeCallbacks(workRunnable!!)
        }

        workRunnable = Runnable {
            if (itemThemeDataSave != null) {
                // The saved theme is read when the runnable runs, not when durationOfVideoChange
                // is called.
                val data = itemThemeDataSave
                mainEditorActivity.pausePreview({
                    MyLog.d("durationOfVideoChange", "durationOfVideoChange")
                    val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos ?: return@pausePreview

                    val managerEffects = mainEditorActivity.managerEffects ?: return@pausePreview

                    val managerMusic = mainEditorActivity.managerMusic ?: return@pausePreview

                    controllerPhotos.applyAllPropertyItemPhotoWithThemeData(data!!)

                    controllerPhotos.applyAllTransitionWithThemeData(data)

                    controllerPhotos.applyAllTransformWithThemeData(data)

                    // Width updates wait timeDelayWaitTransitionInit after the transition changes
                    // above.
                    Handler(mainEditorActivity.mainLooper).postDelayed({
                        managerEffects.managerCustomViewItemInTimeLine?.updateWidthFollowThemeTypeEffect(data)
                        managerMusic.managerCustomViewItemInTimeLine?.updateWidthFollowThemeTypeMusic(data)
                        managerMusic.checkBitrateMusic()
                    }, timeDelayWaitTransitionInit)

                }, "durationOfVideoChange")
            }
        }

        myHandler.postDelayed(workRunnable!!, 100)
    }

    /**
     * Must be called after the activity layout has its btnThemes view; it wires the touch listener
     * and creates the popup, whose fetch fills themesData asynchronously.
     */
    fun init() {
        btnThemes = mainEditorActivity.findViewById(R.id.btnThemes)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnThemes!!, this)
        popupThemesAdd = PopupThemesAdd(mainEditorActivity, this, mainEditorActivity.layoutParentForDetailFunction, R.string.txt_themes, R.layout.layout_themes_add)
        popupThemesAdd?.fetchDataFromUrl {
            themesData = it
        }
    }

    /**
     * Prefers the save pair and falls back to the last-apply pair, treating position 0 as no
     * theme; e.g. save (1, 0) and last-apply (2, 4) give category 2's folder if 4 is below its
     * totalImage.
     */
    val cateFolderCurrent: String? get() {
        if (positionInCateThemeSave != 0) {
            return getCateFolderCurrent(indexCateThemeSave, positionInCateThemeSave)
        } else if (positionInCateThemeLastApply != 0) {
            return getCateFolderCurrent(indexCateThemeLastApply, positionInCateThemeLastApply)
        }
        return null
    }

    /**
     * Same fallback as cateFolderCurrent, returning the position instead of the folder.
     */
    val positionCurrent: Int? get() {
        if (positionInCateThemeSave != 0) {
            return getPositionCurrent(indexCateThemeSave, positionInCateThemeSave)
        } else if (positionInCateThemeLastApply != 0) {
            return getPositionCurrent(indexCateThemeLastApply, positionInCateThemeLastApply)
        }
        return null
    }

    /**
     * Runs on the UI thread, clearing isShow and turning off the preview flag on CustomViewMain.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            CustomViewMain.setPreview(false)
        }
    }

    /**
     * Returns false when the back press is handled here, either by the popup or because the themes
     * layout is open, hiding it in both cases; it requires init to have created the popup.
     */
    fun isBackContinue(): Boolean {
        if (!popupThemesAdd!!.isBackContinue()) {
            hide()
            return false
        }
        if (isShow) {
            hide()
            return false
        }
        return true
    }

    fun onCustomClick(v: View?) {
        when (v?.id) {
        }
    }

    /**
     * Rebuilds itemThemeDataSave from the save pair and leaves it unchanged when any index is
     * negative or out of range; e.g. a category with totalImage 8 and position 8 returns without
     * change.
     */
    fun initItemThemeDataSave() {
        if (indexCateThemeSave < 0 || positionInCateThemeSave < 0) {
            return
        }
        if (indexCateThemeSave >= themesData.listDataEffects.size) {
            return
        }
        // The return in the first branch leaves the function without assigning, so only the
        // in-range branch sets the field.
        itemThemeDataSave = if (positionInCateThemeSave >= (themesData.listDataEffects[indexCateThemeSave] as ItemDataEffect).totalImage) {
            return
        } else {
            getItemThemeData(mainEditorActivity, themesData, indexCateThemeSave, positionInCateThemeSave)
        }

    }


    /**
     * Runs synchronously. It removes all theme transitions and transforms, then deletes this
     * theme's effects and music by keyInHasMap; photo properties are not touched. When any manager
     * is missing, it logs, calls onRemoveDone and returns without removing anything.
     */
    fun removeTheme(themeNeedRemove: ItemThemeData?, onRemoveDone: () -> Unit) {
        if (themeNeedRemove == null) {
            MyLog.e("removeTheme", "themeNeedRemove = null")
            onRemoveDone()
            return
        }
        MyLog.d("removeTheme", "Start")
        val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controllerPhotos == null) {
            MyLog.e("removeTheme", "controllerPhotos == null")
            onRemoveDone()
            return
        }

        val managerEffects = mainEditorActivity.managerEffects
        if (managerEffects == null) {
            MyLog.e("removeTheme", "managerEffects == null")
            onRemoveDone()
            return
        }

        val managerMusic = mainEditorActivity.managerMusic
        if (managerMusic == null) {
            MyLog.e("removeTheme", "managerMusic == null")
            onRemoveDone()
            return
        }

        // Blocks durationOfVideoChange during removal and for 100 ms after it, as in applyTheme.
        isApplyThemeRunning = true

        controllerPhotos.removeAllTransitionWithThemeData()

        controllerPhotos.removeAllTransformWithThemeData()

        MyLog.d("removeTheme", "Start listItemEffectData = ${themeNeedRemove.listItemEffectData.size}")


        for (itemEffectData in themeNeedRemove.listItemEffectData) {
            MyLog.d("removeTheme", "deleteEffectByKeyEffect = ${itemEffectData.keyInHasMap}")
            managerEffects.deleteEffectByKeyEffect(itemEffectData.keyInHasMap)
        }

        MyLog.d("removeTheme", "Start listItemMusicData = ${themeNeedRemove.listItemMusicData.size}")

        for (itemMusicData in themeNeedRemove.listItemMusicData) {
            managerMusic.managerCustomViewItemInTimeLine?.delete(itemMusicData.keyInHasMap)
        }

        Handler(mainEditorActivity.mainLooper).postDelayed({
            isApplyThemeRunning = false
        }, timeDelayWaitTransitionInit)

        // Called before the delayed flag reset runs, so callers such as onCancel can start
        // applyTheme straight away.
        onRemoveDone()
    }

}
