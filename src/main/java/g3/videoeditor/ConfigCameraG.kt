/*
 * Holds the video editor's shared constants and the folder paths it works with, and builds those
 * paths at startup. initFolder must run before any path field is read, since every path field
 * starts as an empty string. It first probes whether a file can be written under external
 * Movies/Private and falls back to the app's private files directory if not. The hidden subtree is
 * then derived from that root. The gallery output folder comes from settings stored with Hawk,
 * while the music, photo, temp, project and template folders have fixed locations.
 */
package g3.videoeditor

import android.content.Context
import android.os.Environment
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.entities.SettingModel
import java.io.File
import java.io.IOException
import lib.mylibutils.MyLog

object ConfigCameraG {
    var tag = "ConfigCameraG"
    /**
     * Set by initFolder to the external Movies directory path, or to the app's files directory
     * when the writability probe fails.
     */
    var environment = ""

    const val FPS_FRAME = 30
    /**
     * Milliseconds per frame: 1000 / 30 ≈ 33.33.
     */
    const val FPS_TIME = 1000f / FPS_FRAME.toFloat()
    const val MODE_STICKER = "Image"
    const val ROOT_FOLDER = "Private"
    const val ROOT_FOLDER_HIDE = "HIDE"
    const val ROOT_FOLDER_MUSIC = "MUSIC"
    const val ROOT_FOLDER_MIXER_MUSIC = "MIXER"
    const val ROOT_FOLDER_STICKER = "STICKER"
    const val ROOT_FOLDER_STICKER_ZIP = "ZIP"
    /**
     * ZIP and UNZIP names repeat for sky; the two sets stay apart only because initFolder places
     * them under different parents.
     */
    const val ROOT_FOLDER_STICKER_UNZIP = "UNZIP"
    const val ROOT_FOLDER_SKY = "SKY"
    const val ROOT_FOLDER_SKY_ZIP = "ZIP"
    const val ROOT_FOLDER_SKY_UNZIP = "UNZIP"
    val nameFileVideoTmp = "video_tmp"
    val formatVideo = ".mp4"
    var minWidthHeightSizeBitmapOutputOfVideo = 480
    const val PHOTO_MAX_RESOLUTION = 1080
    var widthBitmapBgItemPhoto = 0

    const val MAX_RESOLUTION_BACKGROUND = 400

    const val TIME_DEFAULT_A_PHOTO = 3000
    const val MAX_DURATION_OF_PHOTO = 100000f
    var minDurationOfPhotoCurrent = 1000f
    const val MIN_DURATION_OF_PHOTO = 200f

    const val PERCENT_HEIGHT_ITEM_OF_MANAGER_CUSTOM_TIME_LINE = 60f
    const val PERCENT_HEIGHT_ITEM_PHOTO = 14

    /**
     * Each link template has one %s slot, which must be filled before the link is used.
     */
    const val LINK_ICON_TRANSITION =
        "https://cdn.example/Video/Transitions/%s.gif"

    const val DEFAULT_DURATION_TRANSITION = 1000
    const val MAX_DURATION_TRANSITION = 1500

    const val MIN_FRAME_OF_SPEED_TRANSFORM = 4

    const val LINK_ICON_TRANSFORM_IN =
        "https://cdn.example/Video/Transform/TransformIn/%s.gif"

    const val LINK_ICON_TRANSFORM_COMBO =
        "https://cdn.example/Video/Transform/TransformCombo/%s.gif"

    const val LINK_ICON_TRANSFORM_OUT =
        "https://cdn.example/Video/Transform/TransformOut/%s.gif"
    const val MIN_DURATION_OF_TRANSFORM = 200

    const val LINK_ICON_STICKER_TRANSFORM_IN =
        "https://cdn.example/Video/StickerTransform/TransformIn/%s.gif"

    const val LINK_ICON_STICKER_TRANSFORM_COMBO =
        "https://cdn.example/Video/StickerTransform/TransformCombo/%s.gif"

    const val LINK_ICON_STICKER_TRANSFORM_OUT =
        "https://cdn.example/Video/StickerTransform/TransformOut/%s.gif"

    var pathRootFolder = ""
    var pathFolderHide = ""
    var pathFolderMusic = ""
    var pathFolderMixerMusic = ""
    var pathFolderSticker = ""
    var pathFolderZipSticker = ""
    var pathFolderUnZipSticker = ""
    var pathFolderSky = ""
    var pathFolderZipSky = ""
    var pathFolderUnZipSky = ""
    /**
     * These getters only return the backing field and add no behaviour.
     */
    var fullPathFolderGalleryApp = ""
        get() {
            return field
        }

    var fullPathFolderGalleryAppMusic = ""
        get() {
            return field
        }

    var fullPathFolderGalleryAppPhoto = ""
        get() {
            return field
        }
    var fullPathFolderTemp = ""
        get() {
            return field
        }

    val nameFolderSaveProject = "/SaveProject"
    var pathSaveProject = ""
        get() {
            return field
        }

    val nameFolderSaveTemplate = "/SaveTemplate"
    var pathSaveTemplate = ""
        get() {
            return field
        }

    /**
     * Only sets the field. It neither creates the folder nor stores the path in Hawk, and a later
     * initFolder call replaces it.
     */
    fun setFolderSave(path: String) {
        fullPathFolderGalleryApp = path
    }

    // get file path -> F Private -> f HIDE -> f MUSIC
    //                                      -> f MIXER
    //                                      -> f STICKER -> f ZIP
    //                                                   -> f UNZIP
    //                                      -> f SKY -> f ZIP
    //                                               -> f UNZIP
    fun initFolder(context: Context) {
        // The also block records the Movies path in environment before /Private is appended. For
        // example, with external storage at /storage/emulated/0 the root becomes
        // /storage/emulated/0/Movies/Private.
        pathRootFolder = run { "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_MOVIES}".also { environment = it } } + "/$ROOT_FOLDER"
        val rootFolder = File(pathRootFolder)
        // Probe file used to test whether the chosen root can actually be written.
        val test = File(pathRootFolder, "NameTest.txt")
        if (!rootFolder.exists()) {
            try {
                rootFolder.mkdirs()
            } catch (e: IOException) {
            } finally {
            }
        }
        // Removes any leftover probe first, because createNewFile returns false for an existing
        // file and would wrongly trigger the fallback.
        test.delete()
        try {
            rootFolder.mkdirs()
            // A false result or an IOException moves both environment and the root to the app's
            // files directory. After a successful probe, the file is left in place.
            if (!test.createNewFile()) {
                environment = context.filesDir.path
                pathRootFolder = "${context.filesDir.path}/$ROOT_FOLDER"
            }
        } catch (e: IOException) {
            environment = context.filesDir.path
            pathRootFolder = "${context.filesDir.path}/$ROOT_FOLDER"
        } finally {

        }

        // Passed as the default, so Hawk.get returns this fresh model when HAWK_SETTING is not
        // stored.
        val setting = SettingModel(context)
        // Hawk has to be initialised before the get and put calls below.
        Hawk.init(context).build()
        val it = Hawk.get(
            "HAWK_SETTING",
            setting
        )
        if (it != null) {
            MyLog.e(tag, "it.mPathSave = ${it.mPathSave}")
            // An empty saved path selects Movies/G3Video. The default is written back only when
            // that folder did not exist yet, so if it already exists the setting stays empty and
            // the next run takes this branch again.
            if (it.mPathSave.isNullOrEmpty()) {
                fullPathFolderGalleryApp =
                    "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_MOVIES}/G3Video"
                val folder = File(fullPathFolderGalleryApp)
                if (!folder.exists()) {
                    MyLog.e(tag, "fullPathFolderGalleryApp = $fullPathFolderGalleryApp")
                    try {
                        folder.mkdirs()
                    } catch (e: IOException) {
                        MyLog.e(tag, "it.mPathSave create err = $e")
                    } finally {

                    }
                    it.mPathSave = fullPathFolderGalleryApp
                    Hawk.put("HAWK_SETTING", it)
                }

            } else fullPathFolderGalleryApp = it.mPathSave!!
        }
        // The music and photo folders ignore settings and always sit under the public Music and
        // Pictures directories.
        fullPathFolderGalleryAppMusic =
            "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_MUSIC}/G3Video"
        val folderMusic = File(fullPathFolderGalleryAppMusic)
        if (!folderMusic.exists()) {
            try {
                folderMusic.mkdirs()
            } catch (e: IOException) {
            } finally {

            }
        }
        fullPathFolderGalleryAppPhoto =
            "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_PICTURES}/G3Video"
        val folderPhoto = File(fullPathFolderGalleryAppPhoto)
        if (!folderPhoto.exists()) {
            try {
                folderPhoto.mkdirs()
            } catch (e: IOException) {
            } finally {

            }
        }

        // The temp folder is always in app-private storage, whatever root the probe chose.
        fullPathFolderTemp =
            "${context.filesDir.path}/G3Video"
        val folderTemp = File(fullPathFolderTemp)
        if (!folderTemp.exists()) {
            try {
                folderTemp.mkdirs()
            } catch (e: IOException) {
            } finally {

            }
        }

        // Every hidden path is built from pathRootFolder, so it follows the fallback when one
        // happens. Only the HIDE folder itself is created below; MUSIC, MIXER, STICKER, SKY and
        // their ZIP/UNZIP children are only named here.
        pathFolderHide = "$pathRootFolder/$ROOT_FOLDER_HIDE"
        //MUSIC
        pathFolderMusic = "$pathFolderHide/$ROOT_FOLDER_MUSIC"
        pathFolderMixerMusic = "$pathFolderHide/$ROOT_FOLDER_MIXER_MUSIC"
        //STICKER
        pathFolderSticker = "$pathFolderHide/$ROOT_FOLDER_STICKER"
        pathFolderZipSticker = "$pathFolderSticker/$ROOT_FOLDER_STICKER_ZIP"
        pathFolderUnZipSticker = "$pathFolderSticker/$ROOT_FOLDER_STICKER_UNZIP"
        //SKY
        pathFolderSky = "$pathFolderHide/$ROOT_FOLDER_SKY"
        pathFolderZipSky = "$pathFolderSky/$ROOT_FOLDER_SKY_ZIP"
        pathFolderUnZipSky = "$pathFolderSky/$ROOT_FOLDER_SKY_UNZIP"
        File(pathFolderHide).mkdirs()
        // Project and template folders always live under the app's files directory.
        // nameFolderSaveProject already starts with a slash, so no separator is added.
        pathSaveProject = "${context.filesDir.path}$nameFolderSaveProject"
        File(pathSaveProject).apply {
            if (!exists()) {
                mkdirs()
            }
        }

        pathSaveTemplate = "${context.filesDir.path}$nameFolderSaveTemplate"
        File(pathSaveTemplate).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    const val ROOT_FOLDER_GALLERY = "G3Video"
    const val MAX_FRAME = 108000
    const val nameFileDefineJson = "define.json"
    const val nameFileAudioForTemplate = "audio.mp3"

    const val KEY_SELECT_TEMPLATE = "KEY_SELECT_TEMPLATE"
    const val KEY_SAVE_EXIT = "KEY_SAVE_EXIT"
}
