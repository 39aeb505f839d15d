package g3.videoeditor.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import g3.module.cropmagic.ui.view.CropMagicView
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.LockableHorizontalScrollView
import g3.version2.ManagerViewBorderOfItemInTimeLine
import g3.version2.WidthHeight
import g3.version2.editor.ManagerEditor
import g3.version2.editor.customview.ChromaKeyView
import g3.version2.editor.customview.mask.MaskView
import g3.version2.effects.ManagerEffects
import g3.version2.frames.FrameLibraryView
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerLineColor
import g3.version2.popup.PopupCanvas
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.version2.text.font.CustomTextLayoutFont
import g3.version2.themes.ManagerThemes
import g3.version2.tutorial.TutorialMainEditView
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.sticker.LibraryStickerView
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.VideoUtil
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.shouldAskPermissions
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.io.File
import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils
import zensaria.util.T

class MainEditorActivity : FragmentActivity() {

    private var videoData: VideoData? = null
    var managerData: ManagerData? = null
    private val tag: String = ""
    var keyProjectCurrent: String = ""
    private var pathFolderTemplateCurrent: String = ""

    var typeProject: TypeProjectVideo = TypeProjectVideo.NONE

    var isLoadPhoto: Boolean = false

    private lateinit var managerLineColor: ManagerLineColor
    private lateinit var managerEditor: ManagerEditor
    private lateinit var managerMusic: ManagerMusic
    private lateinit var managerText: ManagerText
    private lateinit var managerSticker: ManagerSticker
    private lateinit var managerFrames: ManagerFrames
    private lateinit var managerThemes: ManagerThemes
    private lateinit var managerEffects: ManagerEffects
    private lateinit var managerUiMainTemplate: ManagerUiMainTemplate
    private lateinit var managerViewBorderOfItemInTimeLine: ManagerViewBorderOfItemInTimeLine


    lateinit var imgIconPlayPause: ImageView
    lateinit var viewTouch: CustomViewTouch
    lateinit var btnPlay: LinearLayout
    lateinit var btnSave: LinearLayout
    lateinit var btnCanvas: LinearLayout
    lateinit var btnBack: LinearLayout
    lateinit var layoutBottom: FrameLayout
    lateinit var btnConvertTemToProject: LinearLayout
    lateinit var btnExportTemplate: LinearLayout
    lateinit var btnExportThemes: LinearLayout
    lateinit var layoutDurationVideoAndBtnPlay: FrameLayout
    lateinit var layoutParentForDetailFunction: FrameLayout
    lateinit var layoutAds: LinearLayout
    lateinit var customViewMain: CustomViewMain
    private lateinit var customViewMainReferent: CustomViewMain

    lateinit var cameraGSurfaceView: CameraGSurfaceView
    private var cameraGSurfaceViewTest: CameraGSurfaceView? = null
    lateinit var txtDeltaTime: TextView

    lateinit var layoutCenter: FrameLayout
    lateinit var editorMaskView: MaskView
    lateinit var editorChromaKeyView: ChromaKeyView
    lateinit var cropMagicView: CropMagicView
    lateinit var libraryStickerView: LibraryStickerView
    lateinit var frameLibraryView: FrameLibraryView
    lateinit var layoutRecorder: LinearLayout

    lateinit var layoutParentMainFunctionBottomLayer1: FrameLayout
    lateinit var controlTest: LinearLayout

    lateinit var layoutAddMusic: CardView
    lateinit var layoutListButtonFunctionBottom: LinearLayout

    lateinit var viewParentMainEditor: RelativeLayout


    lateinit var horizontalScrollView: LockableHorizontalScrollView
    lateinit var layoutContainerLockableScrollView: LinearLayout

    lateinit var viewSpaceEnd: View

    lateinit var tutorialMainEditView: TutorialMainEditView

    lateinit var viewLineTime: View

    lateinit var customTextLayoutFont: CustomTextLayoutFont

    lateinit var llViewChangePositionImage: LinearLayout

    private lateinit var popupBackMainEditor: PopupBackMainEditor
    var mPopupArchiveProject: PopupArchiveProject? = null
    var popupSettingCanvas: PopupCanvas? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() does not stop onCreate, so setup goes on even when storage permission is still
        // missing.
        if (shouldAskPermissions(this, PermissionConstants.listPermissionsStorage)) {
            finish()
        }

        // Video.reset() runs before any view is bound or any project is loaded, so the new session
        // starts without state left over from an earlier editor.
        Video.reset()

        // requestWindowFeature must be called before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main_editor)

        customViewMain = findViewById(R.id.customViewMain)

        btnConvertTemToProject = findViewById(R.id.btnConvertTemToProject)
        btnExportTemplate = findViewById(R.id.btnExportTemplate)
        btnExportThemes = findViewById(R.id.btnExportThemes)
        layoutAds = findViewById(R.id.layoutAds)
        controlTest = findViewById(R.id.controlTest)
        controlTest.visibility = View.GONE

        layoutBottom = findViewById(R.id.layoutBottom)
        layoutDurationVideoAndBtnPlay = findViewById(R.id.layoutDurationVideoAndBtnPlay)
        layoutParentForDetailFunction = findViewById(R.id.layoutParentForDetailFunction)

        btnCanvas = findViewById(R.id.btnCanvas)

        layoutCenter = findViewById(R.id.layoutCenter)
        viewTouch = findViewById(R.id.viewTouch)

        layoutListButtonFunctionBottom = findViewById(R.id.layoutListButtonFunctionBottom)
        btnBack = findViewById(R.id.btnBack)
        btnSave = findViewById(R.id.btnSave)
        btnPlay = findViewById(R.id.btnPlay)
        cameraGSurfaceView = findViewById(R.id.cameraGSurfaceView)
        imgIconPlayPause = findViewById(R.id.imgIconPlayPause)
        editorChromaKeyView = findViewById(R.id.editorChromaKeyView)
        editorMaskView = findViewById(R.id.editorMaskView)
        txtDeltaTime = findViewById(R.id.txtDeltaTime)

        layoutAddMusic = findViewById(R.id.layoutAddMusic)
        cropMagicView = findViewById(R.id.cropMagicView)

        layoutContainerLockableScrollView = findViewById(R.id.layoutContainerLockableScrollView)

        layoutParentMainFunctionBottomLayer1 = findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        frameLibraryView = findViewById(R.id.frameLibraryView)
        libraryStickerView = findViewById(R.id.libraryStickerView)
        layoutRecorder = findViewById(R.id.layoutRecorder)
        viewSpaceEnd = findViewById(R.id.viewSpaceEnd)
        horizontalScrollView = findViewById(R.id.horizontalScrollView)

        viewLineTime = findViewById(R.id.viewLineTime)
        llViewChangePositionImage = findViewById(R.id.llViewChangePositionImage)

        viewParentMainEditor = findViewById(R.id.viewParentMainEditor)
        customTextLayoutFont = findViewById(R.id.customTextLayoutFont)

        tutorialMainEditView = findViewById(R.id.tutorialMainEditView)

        initBgPopupWindowManageViewBorderTimeLine()

        btnConvertTemToProject.visibility = View.GONE
        btnExportTemplate.visibility = View.GONE
        btnExportThemes.visibility = View.GONE

        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_small_layout,
            layoutAds,
            InstanceConnectLibWithAds.nativeSmall
        )

        managerData = ManagerData(this)

        // getStringExtra returns null when the extra is absent, and toString() turns that null
        // into the text "null", which is not empty. Because of that, this branch can be taken even
        // when no project key was passed.
        keyProjectCurrent = intent.getStringExtra("KEY_PROJECT").toString()
        pathFolderTemplateCurrent = intent.getStringExtra("KEY_TEMPLATE").toString()
        // A project key takes priority over a template path. If both extras are set, only the
        // project is loaded and typeProject becomes PROJECT.
        if (keyProjectCurrent.isNotEmpty()) {// -> = load project
            videoData = managerData?.getVideoData(keyProjectCurrent)
            typeProject = TypeProjectVideo.PROJECT
            MyLog.d(tag, "Load Project")
        } else if (pathFolderTemplateCurrent.isNotEmpty()) {// -> = load template
            typeProject = TypeProjectVideo.TEMPLATE
            MyLog.d(tag, "Load Template pathFolderTemplate = $pathFolderTemplateCurrent")
            var listTemplateModel: ListTemplateModel? = null
            val jsonPickPhoto =
                Hawk.get("KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE", "")
            if (jsonPickPhoto.isNotEmpty()) {
                MyLog.d(tag, "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE json = $jsonPickPhoto")
                listTemplateModel = Gson().fromJson(jsonPickPhoto, ListTemplateModel::class.java)
            }
            videoData = DirectUiHomeActivity.getVideoData(pathFolderTemplateCurrent)
            // finish() only schedules the activity to close; it does not return. The lines below
            // still run, so listTemplateModel!! and videoData!! throw if either value is null
            // here.
            if (videoData == null || listTemplateModel == null) {
                T.show(R.string.message_load_template_fail)
                finish()
            }
            videoData?.setListTemplateModel(listTemplateModel!!)

            // count is not reset after the photo loop. The sticker loop below picks up from the
            // first list entry that no photo item used.
            var count = 0
            videoData!!.editor.listItemPhotoData.forEach {
                // count starts at 0 and goes up once per photo item, so photo i takes entry i of
                // listTemplateModel.list. If the list has fewer entries than there are photo
                // items, this call throws an index error.
                videoData?.editor?.listItemPhotoData?.get(count)?.itemTemplateModel =
                    videoData!!.listTemplateModel.list[count] as ItemTemplateModel
                count++
            }

            videoData!!.sticker.listItemStickerData.forEach {
                // Only local, non-GIF stickers take a picked photo and move count forward.
                // Stickers whose path starts with "http" or ends with "gif" keep their own path
                // and use up no entry.
                if (!it.pathFolder.startsWith("http") && !it.pathFolder.endsWith("gif")) {
                    it.pathFolder =
                            (videoData!!.listTemplateModel.list[count] as ItemTemplateModel).pathFile
                    it.rectCrop =
                            (videoData!!.listTemplateModel.list[count] as ItemTemplateModel).rect
                    count += 1
                }
            }

            // Template layout: fixed bottom height, transparent duration bar
            layoutBottom.layoutParams.height = ExtraUtils.convertDpToPixel(200f, this).toInt()
            layoutDurationVideoAndBtnPlay.setBackgroundColor(Color.TRANSPARENT)

            MyFirebase.sendEvent(this, true, "LOAD_PROJECT_TEMPLATE")
        } else if (keyProjectCurrent.isEmpty()) {
            keyProjectCurrent = System.currentTimeMillis().toString()
        }

        // When an item is new, its resolutionWhenCreateItem is set to the project quality.
        // Stickers and text items get the same treatment. setting.quality!! throws if the quality
        // has not been set.
        videoData?.apply {
            sticker.listItemStickerData.forEach {
                if (it.isNewData) {
                    it.resolutionWhenCreateItem = setting.quality!!
                }
            }

            text.listItemStickerData.forEach {
                if (it.isNewData) {
                    it.resolutionWhenCreateItem = setting.quality!!
                }
            }
        }

        popupBackMainEditor = PopupBackMainEditor(this, {
            pausePreview({ btnSave.performClick() }, "popupBackMainEditor")
        }, {
            pausePreview(null, "popupBackMainEditor 2")
            // Discard follows the project type. Plain and saved projects open the archive popup,
            // which lets the user keep or drop the work, while templates just close.
            when(typeProject){
                TypeProjectVideo.NONE, TypeProjectVideo.PROJECT -> mPopupArchiveProject?.show()
                TypeProjectVideo.TEMPLATE -> finish()
            }
        }, {
            try {
                // The ad view goes in only while layoutAds is empty, so two popups never add an ad
                // twice. IllegalStateException, which is thrown when the view already has a
                // parent, is caught and ignored.
                if (layoutAds != null && layoutAds.childCount == 0) {
                    layoutAds.addView(it)
                }
            } catch (e: IllegalStateException) {
            }
        })

        mPopupArchiveProject = PopupArchiveProject(this, {
            MyFirebase.sendEvent(this, true, "CLICK_BUTTON_SAVE_PROJECT")
            // The first callback runs after a successful save and closes the editor. The second
            // only closes the popup, so the user stays in the editor.
            saveProject(true, {
                mPopupArchiveProject?.dismiss()
                finish()
            }, {
                mPopupArchiveProject?.dismiss()
            })
        }, {
            if (keyProjectCurrent.isNotEmpty()) {
                val pathFolderProject = VideoUtil.getPathFolder(keyProjectCurrent)
                val videoData = managerData?.getVideoData(keyProjectCurrent)
                val file = File(pathFolderProject)
                // The folder is deleted only when it exists and no saved VideoData is found under
                // this key. That removes files left by a project that was never saved, while a
                // project saved earlier is kept.
                if (file.exists() && videoData == null) {
                    ToolsVideoUtils.deleteFolder(file)
                }
            }

            mPopupArchiveProject?.dismiss()
            finish()
        }, {
            try {
                layoutAds.addView(it)
            } catch (e: IllegalStateException) {
            }
        })

        customViewMainReferent = customViewMain
        cameraGSurfaceViewTest = findViewById(R.id.cameraGSurfaceView)

        // The loading view is shown before the managers are built. Each manager is given this
        // activity and may read the views bound above, so the findViewById calls have to come
        // first.
        showLoading()
        initBase()
        initListenerForButtonMain()

        managerLineColor = ManagerLineColor(this)

        managerViewBorderOfItemInTimeLine = ManagerViewBorderOfItemInTimeLine(this)

        managerEditor = ManagerEditor(this)
        managerEditor.init()

        managerMusic = ManagerMusic(this)
        managerMusic.init()

        managerText = ManagerText(this)
        managerText.init()

        managerSticker = ManagerSticker(this)
        managerSticker.init()

        managerFrames = ManagerFrames(this)
        managerFrames.init()

        managerThemes = ManagerThemes(this)
        managerThemes.init()
        // load index cate theme, position editor theme
        videoData?.apply {
            managerThemes.indexCateThemeSave = this.themesDataSaveProject.indexCateThemeSave
            managerThemes.positionInCateThemeSave = this.themesDataSaveProject.positionInCateThemeSave
            managerThemes.initItemThemeDataSave()
        }

        managerEffects = ManagerEffects(this)
        managerEffects.init()

        managerUiMainTemplate = ManagerUiMainTemplate(this)

        popupSettingCanvas = PopupCanvas(
            this,
            layoutParentForDetailFunction,
            R.string.txt_canvas,
            R.layout.layout_setting_canvas
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnCanvas,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    MyFirebase.sendEvent(
                        this@MainEditorActivity,
                        true,
                        "CLICK_BUTTON_CANVAS"
                    )
                    popupSettingCanvas?.show()
                }
            })

        // The size callback can fire more than once. isLoadPhoto makes sure the layout size is
        // recorded and loadPhoto runs only on the first call, once layoutCenter has a real
        // measured size.
        AppUtil.getWidthHeightView(layoutCenter, { width, height ->
            if (isLoadPhoto == false) {
                isLoadPhoto = true

                widthViewLayoutCenter = width
                heightViewLayoutCenter = height

                Video.setWidthHeightLayoutCenter(
                    WidthHeight(
                        widthViewLayoutCenter,
                        heightViewLayoutCenter
                    )
                )

                loadPhoto()
            }
        })

        // initManage runs last, after every manager has been created.
        initManage()
    }

}
