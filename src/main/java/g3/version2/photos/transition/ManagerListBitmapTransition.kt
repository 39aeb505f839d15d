/*
 * Loads the frame images of a transition from disk into a BitmapPoolPro, keyed by folder path, and
 * removes them again. The public loadListBitmap works out the folder, extracting a zip first for
 * TEMPLATE projects. It skips loading when the key is already cached, and otherwise runs the
 * private loader either in a GlobalScope coroutine or on the calling thread. It calls onLoadDone
 * on each path that returns. getListBitmap reads from the same pool, release and
 * removeItemDataTransition drop entries, and updateTransitionWhenRatioVideoChange clears the pool
 * and reloads SEVER transitions synchronously.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.util.Log

import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.utils.ExtractFile
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil.getFullPath
import g3.videoeditor.util.AppUtil.getNameOfFile
import g3.videoeditor.util.AppUtil.loadAllPhoto
import g3.videoeditor.util.AppUtil.scaleListBitmap
import g3.videoeditor.util.BitmapPoolPro

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.MyLog

import zensaria.util.UtilLib

class ManagerListBitmapTransition(val mainEditorActivity: MainEditorActivity) {
    /**
     * The one pool shared by every load, read and release in this class; the keys are folder path
     * strings.
     */
    var bitmapPoolPro = BitmapPoolPro()
    var tag = "ManagerListBitmapTransition"

    /**
     * An empty path returns false without asking the pool, so an empty key is never looked up.
     */
    private fun isCache(pathFolder: String): Boolean {
        if (pathFolder.isEmpty()) return false;
        return bitmapPoolPro.isCache(pathFolder)
    }

    /**
     * Returns null when the path is empty, is not cached, or the pool gives back null; callers
     * must handle that before drawing.
     */
    fun getListBitmap(pathFolder: String): ArrayList<Bitmap>? {
        if (isCache(pathFolder)) {
            var listBitmap = bitmapPoolPro.getList(pathFolder)
            if (listBitmap != null) return listBitmap
        }
        return null
    }

    /**
     * The branch is chosen by isMask and modeDraw. No mask and an empty modeDraw reads png frames.
     * A mask reads png masks plus jpg frames. No mask and a non-empty modeDraw reads jpg frames.
     */
    private fun loadListBitmap(
        pathFolder: String,
        itemDataTransition: ItemDataTransition,
        mainEditorActivity: MainEditorActivity
    ) {
        var listBitmap = ArrayList<Bitmap>()
        if (!itemDataTransition.isMask && itemDataTransition.modeDraw.isEmpty()) {
            listBitmap = loadAllPhoto(pathFolder, "png")
        } else if (itemDataTransition.isMask) {
            var listBitmapMask = ArrayList<Bitmap>()
            var pathFolderMask = itemDataTransition.pathFolderMask
            if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
                pathFolderMask = "$pathFolder/Mask"
            }
            listBitmapMask = loadAllPhoto(pathFolderMask, "png")
            // An empty mask list is not stored, so that key stays uncached.
            if (listBitmapMask.size != 0) {
                listBitmapMask = scaleListBitmap(listBitmapMask)
                bitmapPoolPro.putList(itemDataTransition.pathFolderMask, listBitmapMask)
            }
            listBitmap = loadAllPhoto(pathFolder, "jpg")
        } else if (!itemDataTransition.isMask && itemDataTransition.modeDraw.length > 0) {
            listBitmap = loadAllPhoto(pathFolder, "jpg")
        }

        // Only a non-empty list is stored, so a folder with no matching files stays uncached and
        // is read again on the next call.
        if (listBitmap.size != 0) {
            listBitmap = scaleListBitmap(listBitmap)
            // The key is pathFolderOfTransition, not the resolved pathFolder: TransitionSever reads
            // the frames and release frees them by that key, and isCache checks it before loading.
            bitmapPoolPro.putList(itemDataTransition.pathFolderOfTransition, listBitmap)
        }
    }


    fun loadListBitmap(
        itemDataTransition: ItemDataTransition,
        mainEditorActivity: MainEditorActivity,
        isShowLoading: Boolean = true,
        isRunDoBackground: Boolean = true,
        onLoadDone: (() -> Unit)? = null
    ) {
        // Other project types use pathFolderOfTransition as the folder; only TEMPLATE replaces it
        // below.
        var pathFolder: String = itemDataTransition.pathFolderOfTransition

        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
            MyLog.d(
                tag,
                "itemDataTransition.pathFolderZipOfTransition = ${itemDataTransition.pathFolderZipOfTransition}"
            )
            if (itemDataTransition.pathFolderZipOfTransition.isNotEmpty()) {
                var pathFileZipTransition: String = getFullPath(
                    mainEditorActivity.pathFolderTemplateCurrent,
                    itemDataTransition.pathFolderZipOfTransition
                )
                // A TEMPLATE transition whose zip is missing counts as done.
                if (!File(pathFileZipTransition).exists()) {
                    onLoadDone?.invoke()
                    return
                }

                // The zip is extracted into a folder named by the md5 of its path
                pathFolder =
                    "${mainEditorActivity.pathFolderTemplateCurrent}/${UtilLib.getInstance()
                        .md5(itemDataTransition.pathFolderZipOfTransition)}"
                MyLog.d(tag, "pathFileZipTransition = $pathFileZipTransition pathFolder = $pathFolder")
                // Extraction runs only when the md5 folder is missing, so later calls reuse the
                // files already unpacked.
                var file = File(pathFolder)
                if (!file.exists()) {
                    file.mkdirs()
                    val extractFile = ExtractFile {
                        MyLog.d(tag, "Unzip done")
                    }
                    extractFile.unzip(pathFileZipTransition, pathFolder)
                }

                // Frames are read from a subfolder of the extraction folder, named by
                // getNameOfFile applied to the zip path.
                pathFolder = "$pathFolder/${getNameOfFile(itemDataTransition.pathFolderZipOfTransition)}"
            } else {
                // A TEMPLATE transition with no zip path also counts as done.
                onLoadDone?.invoke()
                return
            }
        }
        MyLog.d(tag, "Check pathFolder = $pathFolder")
        // An empty folder path has nothing to load, so the callback fires at once.
        if (pathFolder.isEmpty()) {
            onLoadDone?.invoke()
            return
        }

        // The check uses pathFolderOfTransition, the same key the private loader stores under, not
        // the resolved pathFolder.
        if (!isCache(itemDataTransition.pathFolderOfTransition)) {
            if (isShowLoading) mainEditorActivity.showLoading(true)
            if (isRunDoBackground) {
                // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so
                // hideLoading and onLoadDone run off the main thread here.
                GlobalScope.launch {
                    loadListBitmap(pathFolder, itemDataTransition, mainEditorActivity)
                    if (isShowLoading) mainEditorActivity.hideLoading()
                    onLoadDone?.invoke()
                }
            } else {
                // The synchronous path returns only after the frames are decoded, scaled and
                // stored.
                loadListBitmap(pathFolder, itemDataTransition, mainEditorActivity)
                if (isShowLoading) mainEditorActivity.hideLoading()
                onLoadDone?.invoke()
            }
        } else {
            // Already cached: nothing is reloaded and the callback fires at once.
            onLoadDone?.invoke()
        }
    }

    fun release(pathFolder:String)  {
        bitmapPoolPro.removeList(pathFolder)
    }

    fun removeItemDataTransition(itemDataTransition: ItemDataTransition) {
        Log.d(
            tag,
            "removeItemDataTransition itemDataTransition.pathFolderOfTransition = ${itemDataTransition.pathFolderOfTransition}"
        )
        release(itemDataTransition.pathFolderOfTransition)
        // The mask list is stored under its own key, so it has to be released separately.
        release(itemDataTransition.pathFolderMask)
    }

    fun updateTransitionWhenRatioVideoChange() {
        // Every cached list is dropped first, masks included, so each SEVER transition below is
        // decoded and scaled again.
        bitmapPoolPro.release()
        val listItemPhoto = mainEditorActivity.customViewMain?.managerPhotos?.controllerPhotos?.listItemPhoto
        listItemPhoto?.let {
            // The last photo is skipped; with 4 photos the loop reads indexes 0 to 2, and with an
            // empty list it does not run.
            for (index in 0 until it.size - 1) {
                var itemDataTransition = it[index].itemPhotoData.itemDataTransition
                if (itemDataTransition?.typeTransition is TypeTransition.SEVER &&
                    itemDataTransition.typeTransition != TypeTransition.NONE(TypeTransitionNONE.NONE)
                ) {
                    // No loading UI and no background coroutine, so this method returns only after
                    // all reloads finish; no callback is passed.
                    loadListBitmap(itemDataTransition, mainEditorActivity, false, false)
                }
            }
        }

    }
}
