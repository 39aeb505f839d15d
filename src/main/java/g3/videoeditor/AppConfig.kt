/*
 * Holds the editor's fixed limits, remote icon URL patterns and folder names, plus mutable global
 * paths that stay empty strings until initFolder runs, so initFolder must be called with a Context
 * before any path field is read. initFolder first checks whether the external Movies root can be
 * written to, using a probe file, and switches to the app's internal files directory if it cannot.
 * It then takes the gallery save folder from the Hawk-stored setting, creates the music, photo,
 * temp, project and template folders, and builds the hidden-asset paths from whichever root was
 * chosen.
 */
package g3.videoeditor

import android.content.Context
import android.os.Environment

import com.orhanobut.hawk.Hawk

import g3.videov2.module.uihome.entities.SettingModel

import java.io.File
import java.io.IOException

import lib.mylibutils.MyLog

object AppConfig {

    val formatVideo = ".mp4"

    const val MAX_DURATION_OF_PHOTO = 100000f
    const val MIN_DURATION_OF_PHOTO = 200f

    //Thời gian mặc định một ảnh khi đưa vào Time Line
    const val TIME_DEFAULT_A_PHOTO = 3000
    const val MIN_DURATION_OF_TRANSFORM = 200

    //Min frame dùng cho thay đổi speed 1 Photo
    const val MIN_FRAME_OF_SPEED_TRANSFORM = 4

    //Hai hằng số này để xây dựng Time Line
    const val PHOTO_MAX_RESOLUTION = 1080 //Kích thước tối đa của ảnh Photo
    const val PERCENT_HEIGHT_ITEM_PHOTO = 14 // chiếm bao nhiêu phần trăm so với width màn hình

    /**
     * Unlike the const values, these vars can be changed at runtime by any caller, because the
     * object is a single shared instance.
     */
    var minWidthHeightSizeBitmapOutputOfVideo = 480
    var minDurationOfPhotoCurrent = 1000f //Thời gian tối thiểu của 1 ảnh
    /**
     * Starts at 0 and is never assigned in this object, so it stays 0 until other code sets it.
     */
    var widthBitmapBgItemPhoto = 0

    const val MAX_SOLUTION_SUPPORT_BITMAP = 10000

    const val MAX_RESOLUTION_BACKGROUND = 400

    const val DEFAULT_DURATION_TRANSITION = 1000
    const val MAX_DURATION_TRANSITION = 1500

    //Control Template
    const val nameFileDefineJson = "define.json"
    const val nameFileAudioForTemplate = "audio.mp3"

    const val PERCENT_HEIGHT_ITEM_OF_MANAGER_CUSTOM_TIME_LINE = 60f

    const val FPS_FRAME = 30
    /**
     * Duration of one frame in the same unit as the 1000 numerator, here 1000 / 30 = 33.33 per
     * frame.
     */
    const val FPS_TIME = 1000f / FPS_FRAME

    /**
     * At FPS_FRAME = 30 this is 108000 / 30 = 3600 seconds of frames.
     */
    const val MAX_FRAME: Int = 108000

    const val ROOT_FOLDER = "Private"
    const val ROOT_FOLDER_HIDE = "HIDE"
    const val ROOT_FOLDER_SKY = "SKY"
    const val ROOT_FOLDER_STICKER = "STICKER"
    const val ROOT_FOLDER_MUSIC = "MUSIC"
    const val ROOT_FOLDER_MIXER_MUSIC = "MIXER"
    const val ROOT_FOLDER_SKY_ZIP = "ZIP"
    const val ROOT_FOLDER_STICKER_ZIP = "ZIP"
    const val ROOT_FOLDER_SKY_UNZIP = "UNZIP"
    const val ROOT_FOLDER_STICKER_UNZIP = "UNZIP"

    const val MODE_STICKER = "Image"


    const val ROOT_FOLDER_GALLERY = "G3Video"

    var tag = "ConfigCameraG"

    var environment = ""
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

    var fullPathFolderGalleryApp = ""
    var fullPathFolderGalleryAppMusic = ""
    var fullPathFolderGalleryAppPhoto = ""


    var fullPathFolderTemp = ""



    const val ROOT_URL = "https://assets.example/Video/"

    /**
     * Each %s is a String.format placeholder, and the argument is inserted as the file name before
     * the .gif extension.
     */
    const val LINK_ICON_TRANSFORM_IN        = ROOT_URL + "Transform/TransformIn/%s.gif"
    const val LINK_ICON_TRANSFORM_OUT       = ROOT_URL + "Transform/TransformOut/%s.gif"
    const val LINK_ICON_TRANSFORM_COMBO     = ROOT_URL + "Transform/TransformCombo/%s.gif"

    const val LINK_ICON_TRANSITION          = ROOT_URL + "Transitions/%s.gif"

    const val LINK_ICON_STICKER_TRANSFORM_IN     = ROOT_URL + "StickerTransform/TransformIn/%s.gif"
    const val LINK_ICON_STICKER_TRANSFORM_OUT    = ROOT_URL + "StickerTransform/TransformOut/%s.gif"
    const val LINK_ICON_STICKER_TRANSFORM_COMBO  = ROOT_URL + "StickerTransform/TransformCombo/%s.gif"


    val nameFolderSaveProject = "/SaveProject"
    var pathSaveProject = ""
    val nameFolderSaveTemplate = "/SaveTemplate"
    var pathSaveTemplate = ""



    const val KEY_SAVE_EXIT = "KEY_SAVE_EXIT"
    const val KEY_SELECT_TEMPLATE = "KEY_SELECT_TEMPLATE"


    val nameFileVideoTmp = "video_tmp"

    fun initFolder(context: Context) {
        environment = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES
        pathRootFolder = "$environment/$ROOT_FOLDER"
        val rootMain = File(pathRootFolder)
        // Probe file used only to test write access to the chosen root.
        val mFile = File(pathRootFolder, "NameTest.txt")
        if (!rootMain.exists()) {
            try {
                rootMain.mkdirs()
            } catch (e: IOException) {

            }
        }
        // Deleting any leftover probe first means a false result from createNewFile below signals
        // a failed write rather than a file that already exists.
        mFile.delete()
        // Fall back to internal storage when the external folder is not writable
        try {
            rootMain.mkdirs()
            // On failure, environment and pathRootFolder are moved to internal storage, and every
            // hide-folder path built later inherits this choice.
            if (!mFile.createNewFile()) {
                environment = context.filesDir.path
                pathRootFolder = "$environment/$ROOT_FOLDER"
            }
        } catch (e: IOException) {
            environment = context.filesDir.path
            pathRootFolder = "$environment/$ROOT_FOLDER"
        }

        val mSettingModel = SettingModel(context)
        Hawk.init(context).build()
        // The freshly built SettingModel is the default, so a missing HAWK_SETTING key still
        // yields a model whose mPathSave is examined below.
        var newSetting = Hawk.get("HAWK_SETTING", mSettingModel)
        newSetting?.let {
            MyLog.e(tag, "it.mPathSave = " + it.mPathSave)
            // A non-empty saved path wins as it is, without checking that the folder exists.
            if (!it.mPathSave.isNullOrEmpty()) {
                fullPathFolderGalleryApp = it.mPathSave!!
            } else {
                // Always on external Movies storage, even when the probe above fell back to
                // internal storage.
                fullPathFolderGalleryApp = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES + "/" + ROOT_FOLDER_GALLERY

                val mFolderPathMain = File(fullPathFolderGalleryApp)
                if (!mFolderPathMain.exists()) {
                    MyLog.e(tag, "fullPathFolderGalleryApp = $fullPathFolderGalleryApp")
                    try {
                        mFolderPathMain.mkdirs()
                    } catch (e: IOException) {
                        MyLog.e(tag, "it.mPathSave create err = $e")
                    }

                    // The computed path is saved to Hawk only when the folder had to be created.
                    // If it already existed, mPathSave stays empty and this branch runs again on
                    // the next start.
                    newSetting.mPathSave = fullPathFolderGalleryApp
                    Hawk.put("HAWK_SETTING", newSetting)
                }
            }
        }

        // Music and photo gallery folders are always placed under external storage, whatever the
        // probe decided.
        fullPathFolderGalleryAppMusic = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MUSIC + "/" + ROOT_FOLDER_GALLERY
        val mFolderPathAudio = File(fullPathFolderGalleryAppMusic)
        if (!mFolderPathAudio.exists()) {
            try {
                mFolderPathAudio.mkdirs()
            } catch (e: IOException) {
            }
        }

        fullPathFolderGalleryAppPhoto = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_PICTURES + "/" + ROOT_FOLDER_GALLERY
        val mFolderPathPhoto = File(fullPathFolderGalleryAppPhoto)
        if (!mFolderPathPhoto.exists()) {
            try {
                mFolderPathPhoto.mkdirs()
            } catch (e: IOException) {
            }
        }


        // Temp work goes under internal storage, so it needs no external write access.
        fullPathFolderTemp = context.filesDir.path + "/" + ROOT_FOLDER_GALLERY
        val mFolderPathTmp = File(fullPathFolderTemp)
        if (!mFolderPathTmp.exists()) {
            try {
                mFolderPathTmp.mkdirs()
            } catch (e: IOException) {
            }
        }


        // Built from pathRootFolder after the fallback, so for example a failed probe puts HIDE
        // under filesDir/Private/HIDE.
        pathFolderHide = pathRootFolder + "/" + ROOT_FOLDER_HIDE
        pathFolderMusic = pathFolderHide + "/" + ROOT_FOLDER_MUSIC
        pathFolderMixerMusic = pathFolderHide + "/" + ROOT_FOLDER_MIXER_MUSIC
        pathFolderSticker = pathFolderHide + "/" + ROOT_FOLDER_STICKER
        pathFolderZipSticker = pathFolderSticker + "/" + ROOT_FOLDER_SKY_ZIP
        pathFolderUnZipSticker = pathFolderSticker + "/" + ROOT_FOLDER_SKY_UNZIP
        pathFolderSky = pathFolderHide + "/" + ROOT_FOLDER_SKY
        pathFolderZipSky = pathFolderSky + "/" + ROOT_FOLDER_SKY_ZIP
        pathFolderUnZipSky = pathFolderSky + "/" + ROOT_FOLDER_SKY_UNZIP


        // Only HIDE itself is created here, and its MUSIC, MIXER, STICKER and SKY subfolders are
        // left for the code that uses them.
        File(pathFolderHide).mkdirs()

        // Project and template saves live in internal storage, each created once if missing.
        pathSaveProject = context.filesDir.path + nameFolderSaveProject
        val projectSave = File(pathSaveProject)
        if (!projectSave.exists()) {
            projectSave.mkdirs()
        }


        pathSaveTemplate = context.filesDir.path + nameFolderSaveTemplate
        val templateSave = File(pathSaveTemplate)
        if (!templateSave.exists()) {
            templateSave.mkdirs()
        }

    }

    /**
     * Changes only the in-memory value. Hawk is not updated and no folder is created, so the next
     * initFolder call reads the stored setting again.
     */
    fun setFolderSave(path: String) {
        fullPathFolderGalleryApp = path
    }

}
