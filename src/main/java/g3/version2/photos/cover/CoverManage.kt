/*
 * Runs the cover-picking panel of the editor, where the user sets the video's cover either from
 * the current canvas frame or from a photo picked from storage. Opening the panel with show(true)
 * changes the toolbar and moves the timeline's photo strip into a scrollable row inside the panel;
 * the scroll offset redraws the timeline. Picked photos flow through resultLauncher,
 * loadBitmapBackground, rotation and scaling into the shared bitmap field. saveBitmapCover then
 * pushes that bitmap to customViewMain and closes the panel with show(false), which restores the
 * toolbar and puts the strip back in its original container.
 */
package g3.version2.photos.cover

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.github.florent37.viewanimator.ViewAnimator
import com.makeramen.roundedimageview.RoundedImageView

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils
import g3.module.pickimage.activity.PickImageActivity

/**
 * Every lateinit view is bound in init from the activity's layout, so the activity must have set
 * its content view before this object is built.
 */
class CoverManage(private  val mainEditorActivity: MainEditorActivity) {
    /**
     * Snapshot of CustomViewMain.indexFrame, taken when the panel opens and written back to it on
     * save.
     */
    var indexFrame = 0
    /**
     * Original parent of the photo strip, kept so show(false) can return the strip there.
     */
    var layoutParentContainerListPhoto :ViewGroup? = null
    /**
     * Placeholder that takes the strip's measured size in the original container while the strip
     * is shown in the panel.
     */
    var viewTmp: LinearLayout? = null
    /**
     * Visibilities of btnConvertTemToProject and btnExportTemplate, saved before checkTypeToolbar
     * hides them and used by show(false) to restore them.
     */
    private var pair = Pair(0, 0)
    var bitmap: Bitmap? = null
    /**
     * True after a save that used the canvas frame, false after one that used a picked photo;
     * checkTab uses it to choose the tab shown when the panel opens.
     */
    var isSaveBitmapVideo = true
    /**
     * Path of the first picked image. It stays empty until a pick succeeds, and
     * loadBitmapBackground answers null for an empty path.
     */
    var pathStorage = ""
    private var controllerPhotos: ControllerPhotos? = null
    lateinit var imgPreviewCoverStorage: ImageView
    lateinit var rootCover: LinearLayout
    lateinit var btnPickPhotoForCoverVideo: TextView
    lateinit var viewPickFromImage: LinearLayout
    lateinit var imgItemPickImage: RoundedImageView
    lateinit var viewPickFromVideo: RelativeLayout
    lateinit var imgCoverVideo: ImageView
    lateinit var horizontalScrollViewCover: HorizontalScrollView
    lateinit var titleBtnSave: TextView
    lateinit var txtDeltaCover: TextView
    lateinit var imgViewItemPhoto: LinearLayout
    lateinit var btnPickFromVideo: TextView
    lateinit var btnTapToChoose: LinearLayout
    lateinit var viewLinePickImage: View
    /**
     * Once set, the photo tab button switches tabs instead of opening the picker again.
     */
    var isPickImage = false
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    init {
        controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        imgPreviewCoverStorage = mainEditorActivity.findViewById(R.id.imgPreviewCoverStorage)
        rootCover = mainEditorActivity.findViewById(R.id.rootCover)
       btnPickPhotoForCoverVideo = mainEditorActivity.findViewById(R.id.btnPickPhotoForCoverVideo)
        viewPickFromImage = mainEditorActivity.findViewById(R.id.viewPickFromImage)
        imgItemPickImage = mainEditorActivity.findViewById(R.id.imgItemPickImage)
        viewPickFromVideo = mainEditorActivity.findViewById(R.id.viewPickFromVideo)
        imgCoverVideo = mainEditorActivity.findViewById(R.id.imgCoverVideo)
        horizontalScrollViewCover = mainEditorActivity.findViewById(R.id.horizontalScrollViewCover)
        titleBtnSave = mainEditorActivity.findViewById(R.id.titleBtnSave)
        txtDeltaCover = mainEditorActivity.findViewById(R.id.txtDeltaCover)
        imgViewItemPhoto = mainEditorActivity.findViewById(R.id.imgViewItemPhoto)
        btnPickFromVideo = mainEditorActivity.findViewById(R.id.btnPickFromVideo)
        btnTapToChoose = mainEditorActivity.findViewById(R.id.btnTapToChoose)
        viewLinePickImage = mainEditorActivity.findViewById(R.id.viewLinePickImage)
        // The AndroidX result API only accepts registration before the activity reaches STARTED,
        // so this object must be built during activity setup.
        resultLauncher = mainEditorActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // Only the first path of the returned list is used.
                val image = data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                if (image != null && image.isNotEmpty()) {
                    pathStorage = image[0]
                    loadBitmapBackground(image[0]) { bitmapDecod ->
                        if (bitmapDecod != null) {
                            bitmap =
                                ExtraUtils.autoRotateBitmapNoHandle(bitmapDecod, image[0])
                            bitmap =
                                ControllerPhotos.scaleBitmapItemPhoto(bitmap!!)
                            // The decode callback runs off the main thread, so view updates and
                            // the isPickImage flag are posted to the UI thread.
                            imgPreviewCoverStorage?.post {
                                imgPreviewCoverStorage?.visibility = View.VISIBLE
                                showPickFromImageView()
                                isPickImage = true
                            }
                        }
                    }
                }
            }
        }
        // With a click listener attached, rootCover becomes clickable and consumes taps, so they
        // do not reach views under the panel.
        rootCover.setOnClickListener{ print(false) }
        listener()
    }

    private fun changeToolbar() {
        txtDeltaCover.visibility = View.VISIBLE
        txtDeltaCover.text = mainEditorActivity.resources.getString(R.string.title_pick_cover_video)
        titleBtnSave.text = mainEditorActivity.resources.getString(R.string.title_btn_save_cover_video)
        mainEditorActivity.txtDeltaTime.visibility = View.GONE
    }

    private fun checkTab() {
        MyLog.d("LOC_VP_VIEW", "view=" + isSaveBitmapVideo)
        if (isSaveBitmapVideo) {
            setSelect(btnPickFromVideo)
            imgPreviewCoverStorage.visibility = View.GONE
            showTabView(viewPickFromVideo, viewPickFromImage)
        } else {
            setSelect(btnPickPhotoForCoverVideo)
            showTabView(viewPickFromImage, viewPickFromVideo)
            imgPreviewCoverStorage?.visibility = View.VISIBLE
        }
    }

    private fun checkTypeToolbar() {
        // Saves the visibilities here, before they are forced to GONE, so closing can restore
        // them. For that reason this must run once per opening, before any other hide.
        pair = Pair(mainEditorActivity.btnConvertTemToProject.visibility, mainEditorActivity.btnExportTemplate.visibility)
        mainEditorActivity.btnConvertTemToProject.visibility = View.GONE
        mainEditorActivity.btnExportTemplate.visibility = View.GONE
        mainEditorActivity.btnExportThemes.visibility = View.GONE
    }

    private fun fillData() {
        mainEditorActivity.pausePreview(
            null,
            javaClass.simpleName + " Fill data"
        )
        // The strip is measured with MeasureSpec 0 (UNSPECIFIED) so the placeholder gets the
        // strip's natural size.
        indexFrame = CustomViewMain.indexFrame
        controllerPhotos =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        val layoutParentListPhoto =
            mainEditorActivity.customTimelineVideo?.managerPhotos?.layoutParentListPhoto
        // Move the photo strip into the cover panel and leave a same-sized placeholder behind
        layoutParentContainerListPhoto = layoutParentListPhoto?.parent as ViewGroup
        // addView throws if the child still has a parent, so the strip is removed first.
        layoutParentContainerListPhoto?.removeView(layoutParentListPhoto)
        imgViewItemPhoto.addView(layoutParentListPhoto)
        layoutParentListPhoto!!.measure(0, 0)
        viewTmp = LinearLayout(mainEditorActivity)
        val params = FrameLayout.LayoutParams(
            layoutParentListPhoto.measuredWidth,
            layoutParentListPhoto.measuredHeight
        )
        viewTmp?.layoutParams = params
        if (viewTmp != null) layoutParentContainerListPhoto?.addView(viewTmp)
        // Half-screen padding on both sides lets scrollX 0 place the strip's start at the screen
        // centre. On a 1081 px screen this gives left 540 and right 1081 - 540 = 541, so odd
        // widths still add up.
        val widthPadding = AppUtil.getWidthScreen(mainEditorActivity) / 2
        horizontalScrollViewCover?.scrollX = 0
        horizontalScrollViewCover.setPadding(
            widthPadding,
            0,
            AppUtil.getWidthScreen(mainEditorActivity) - AppUtil.getWidthScreen(
                mainEditorActivity
            ) / 2,
            0
        )
        // Without clipToPadding false, the strip would be clipped inside the padded area instead
        // of drawing under it.
        horizontalScrollViewCover.clipToPadding = false
        horizontalScrollViewCover.requestLayout()
    }

    /**
     * Fills bitmap from the tab that is visible, then always calls success, even when no new
     * bitmap could be made, in which case bitmap keeps its earlier value.
     */
    private fun getBitmapCover(success: () -> Unit) {
        if (viewPickFromVideo.visibility == View.VISIBLE) {
            val bitmapFinal = mainEditorActivity.customViewMain.managerCanvas?.bitmapFinal
            if (bitmapFinal != null) {
                isSaveBitmapVideo = true
                // Takes a mutable copy, so the cover no longer follows later redraws of
                // bitmapFinal.
                bitmap = bitmapFinal.copy(bitmapFinal.config, true)
                success.invoke()
            } else {
                success.invoke()
            }
        } else {
            loadBitmapBackground(pathStorage) {
               // The loader calls back on a background thread, or on the caller's thread when
               // pathStorage is empty, so both branches hop to the UI thread before touching
               // bitmap.
               if(it != null) mainEditorActivity.runOnUiThread {
                   bitmap = ExtraUtils.autoRotateBitmapNoHandle(it, pathStorage)
                   bitmap = ControllerPhotos.scaleBitmapItemPhoto(bitmap!!)
                   isSaveBitmapVideo = false
                   success.invoke()}
               else mainEditorActivity.runOnUiThread { success.invoke() }
            }
        }
    }

    private fun listener() {
        // A tap on the cover thumbnail hides the text and sticker tools and opens the panel.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(imgCoverVideo, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_COVER")
                mainEditorActivity.managerText?.hide()
                mainEditorActivity.managerSticker?.hide()
                show(true)
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnPickFromVideo, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                setSelect(btnPickFromVideo)
                imgPreviewCoverStorage.visibility = View.GONE
                showTabView(viewPickFromVideo, viewPickFromImage)
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnPickPhotoForCoverVideo, object :
            OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                // The first tap opens the picker. Once a photo is loaded, taps only switch to the
                // photo tab.
                if (!isPickImage) pickImages()
                else {
                    setSelect(btnPickPhotoForCoverVideo)
                    showTabView(viewPickFromImage, viewPickFromVideo)
                    imgPreviewCoverStorage?.visibility = View.VISIBLE
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTapToChoose, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                pickImages()
            }
        })
        // The horizontal scroll offset i (scrollX) drives the timeline redraw, so scrolling the
        // strip moves the previewed frame.
        horizontalScrollViewCover.setOnScrollChangeListener(View.OnScrollChangeListener { view, i, i1, i2, i3 ->
            mainEditorActivity.customTimelineVideo?.updateAndDraw(i, false, null, true)
        })
    }

    /**
     * Decodes the file on GlobalScope's default dispatcher, between showLoading and hideLoading.
     * onSuccess gets null for an empty path, without a loader or coroutine, or when BitmapFactory
     * cannot decode the file. It runs on the background thread, so callers must move UI work to
     * the main thread.
     */
    private fun loadBitmapBackground(
        path: String,
        onSuccess: (Bitmap?) -> Unit
    ) {
        if (path.isEmpty()) {
            onSuccess.invoke(null)
            return
        }
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(path)
            mainEditorActivity.hideLoading()
            onSuccess.invoke(bitmap)
        }
    }

    /**
     * The result comes back through resultLauncher, which init registered, so the !! relies on
     * init having run.
     */
    private fun pickImages() {
        val intent = Intent(mainEditorActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO")
        intent.putExtra("KEY_PICK_TYPE_MEDIA", PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE)
        resultLauncher!!.launch(intent)
    }

    private fun resizeView() {
        // Height scales with screen width plus a fixed 26 dp. For example, a 1080 px screen gives
        // 150 px before the dp part is added.
        val height: Int = (AppUtil.getWidthScreen(mainEditorActivity) * 0.1388889f).toInt()
        viewLinePickImage.layoutParams?.height = (height + ExtraUtils.convertDpToPixel(26f, mainEditorActivity)).toInt()
        viewLinePickImage.requestLayout()
    }

    private fun showPickFromImageView() {
        imgPreviewCoverStorage?.setImageBitmap(bitmap)
        setSelect(btnPickPhotoForCoverVideo)
        imgItemPickImage?.setImageBitmap(bitmap)
        showTabView(viewPickFromImage, viewPickFromVideo)
    }

    /**
     * Resets both tab labels to white_50, then highlights the given one, so exactly one label is
     * white.
     */
    private fun setSelect(view: TextView) {
        btnPickPhotoForCoverVideo.setTextColor(mainEditorActivity.resources.getColor(R.color.white_50, null))
        btnPickFromVideo.setTextColor(mainEditorActivity.resources.getColor(R.color.white_50, null))
        view.setTextColor(mainEditorActivity.resources.getColor(R.color.white, null))
    }

    /**
     * First argument is shown, second is set to GONE.
     */
    private fun showTabView(viewSelect: View, view: View) {
        view.visibility = View.GONE
        viewSelect.visibility = View.VISIBLE
    }

    /**
     * Slides the view 700 px vertically in 200 ms. It becomes VISIBLE before showing, and GONE
     * only once the hide animation stops.
     */
    fun animation(view: View, isShow: Boolean) {
        if (isShow) {
            view.visibility = View.VISIBLE
            ViewAnimator.animate(view).translationY(700f, 0f).duration(200).start()
        } else {
            ViewAnimator.animate(view).translationY(0f, 700f).duration(200)
                .onStop { view.visibility = View.GONE }.start()
        }
    }

    /**
     * While the panel is open, back only closes it. Otherwise the caller's back handling runs.
     */
    fun backCover(onBack: (() -> Unit)) {
        if (rootCover.visibility == View.VISIBLE) show(false)
        else onBack.invoke()
    }

    /**
     * With the panel open, applies the chosen cover, copies indexFrame back to CustomViewMain,
     * redraws and closes. The UI steps wait on getBitmapCover's callback, which can arrive after a
     * background decode. With the panel closed, the caller's save runs instead.
     */
    fun saveBitmapCover (saveCover: (() -> Unit)) {
        if (rootCover.visibility == View.VISIBLE) {
            getBitmapCover {
                imgCoverVideo?.setImageBitmap(bitmap)
                mainEditorActivity.customViewMain.setBitmapImageCoverVideo(bitmap)
                mainEditorActivity.customViewMain.applyCover = true
                CustomViewMain.indexFrame = indexFrame
                mainEditorActivity.refreshDraw()
                txtDeltaCover.visibility = View.GONE
                imgPreviewCoverStorage.visibility = View.GONE
                show(false)
            }
        } else saveCover()
    }

    /**
     * Safe to call from any thread, because both view updates are posted to the UI thread.
     */
    fun setImageBitmap(bitmapImageCoverVideo: Bitmap){
        mainEditorActivity.runOnUiThread {
            imgCoverVideo.setImageBitmap(bitmapImageCoverVideo)
            mainEditorActivity.customViewMain.setBitmapImageCoverVideo(bitmapImageCoverVideo)
        }
    }

    fun show(isShow: Boolean) {
        // Order matters here. checkTypeToolbar saves the button visibilities before hiding them,
        // and fillData moves the strip in before checkTab picks the tab.
        if(isShow) {
            animation(rootCover, true)
            changeToolbar()
            checkTypeToolbar()
            resizeView()
            fillData()
            checkTab()
        }else{
            titleBtnSave.text = mainEditorActivity.resources.getString(R.string.save)
            mainEditorActivity.txtDeltaTime.visibility = View.VISIBLE
            mainEditorActivity.btnConvertTemToProject.visibility = pair.first
            mainEditorActivity.btnExportTemplate.visibility = pair.second
            mainEditorActivity.btnExportThemes.visibility = pair.second
            txtDeltaCover.visibility = View.GONE
            imgPreviewCoverStorage.visibility = View.GONE
            // Return the photo strip to its original container and drop the placeholder
            val view = mainEditorActivity.customTimelineVideo?.managerPhotos?.layoutParentListPhoto
            imgViewItemPhoto.removeView(view)
            val parent = view?.parent
            parent?.let{
                (it as ViewGroup).removeView(view)
            }
            // Index 0 places the strip first in its original container. The placeholder is removed
            // afterwards.
            layoutParentContainerListPhoto?.addView(view, 0)

            layoutParentContainerListPhoto?.removeView(viewTmp)
            animation(rootCover, false)
        }
    }
}
