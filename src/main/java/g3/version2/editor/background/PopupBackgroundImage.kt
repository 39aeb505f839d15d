/*
 * A popup that sets the background image of the current photo clip, either from a remote library
 * of categorised images or from a picture chosen on the device. Each show() calls fillData, which
 * fetches the library model through APIFactory and then builds the category strip and the item
 * strip. getList flattens the library folders into listDataBg, and every item carries its category
 * index and list position. Tapping an item downloads the image and passes it to applyBackground,
 * which scales it and hands it to controllerPhotos; a gallery pick comes back through
 * resultLauncher and reaches applyBackground by the same route. The two strips are kept in step by
 * the scroll listener, IndexCateChange and the isRecyclerViewOverlayScroll flag.
 */
package g3.version2.editor.background

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.editor.background.adapter.EditorBackgroundAdapter
import g3.version2.editor.background.adapter.TitleLibraryBackgroundAdapter
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.itemData.ItemBackgroundData
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.BackgroundModel
import g3.videoeditor.myenum.TypeBackground
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.T
import g3.module.pickimage.activity.PickImageActivity

/**
 * The popup is its own click listener, and OnCustomClick only reacts to the pick button.
 */
class PopupBackgroundImage(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    var titleLibraryPresetAdapter: TitleLibraryBackgroundAdapter? = null
    var editorBackgroundAdapter: EditorBackgroundAdapter? = null
    var backgroundModel: BackgroundModel? = null
    var apiFactory: APIFactory? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    var isResult:Boolean = false

    /**
     * Starts the picker in single-photo, image-only mode, and the result arrives in the callback
     * registered in init. resultLauncher stays null when mainEditorActivity was null at
     * construction, and in that case this call throws.
     */
    private fun pickImages() {
        val intent = Intent(mainEditorActivity!!, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO")
        intent.putExtra("KEY_PICK_TYPE_MEDIA", PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE)
        resultLauncher!!.launch(intent)
    }

    /**
     * Stores the unscaled bitmap first, then replaces it with a copy capped at
     * AppConfig.MAX_RESOLUTION_BACKGROUND, so the fields and controllerPhotos both receive the
     * scaled image. A null bitmap is stored and forwarded as null. itemBackgroundData is forwarded
     * as it currently stands, so library callers must set it before calling here.
     */
    private fun applyBackground(linkBackgroundImage: String, bitmapBackgroundImage: Bitmap?) {
        this.bitmapBackgroundImage = bitmapBackgroundImage
        this.linkBackgroundImage = linkBackgroundImage
        bitmapBackgroundImage?.let {
            this.bitmapBackgroundImage = ControllerPhotos.scaleBitmapItemPhoto(it, AppConfig.MAX_RESOLUTION_BACKGROUND)
        }
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.setBackgroundImage(linkBackgroundImage,
           this.bitmapBackgroundImage, itemBackgroundData)
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    var btnBackgroundImagePick: LinearLayout? = null
    var recyclerViewBackground: RecyclerView? = null
    var recyclerViewCate: RecyclerView? = null
    var linkBackgroundImage: String = ""
    var bitmapBackgroundImage: Bitmap? = null
    var itemBackgroundData: ItemBackgroundData? = null

    /**
     * Sets itemBackgroundData before applyBackground reads it, so the library item travels with
     * its bitmap.
     */
    fun onDownloadFilterSuccess(linkBackgroundImageParam: String, resource: Bitmap, itemBackgroundData: ItemBackgroundData) {
        this.itemBackgroundData = itemBackgroundData
        applyBackground(linkBackgroundImageParam, resource)
    }


    /**
     * Tries two paths in turn. It first fetches the item through Glide's file cache on a
     * background coroutine and decodes it there. Any exception, a missing file or a null decode
     * falls through to a Glide bitmap load on the main thread, which shows a progress indicator
     * and reports failure with a toast. The adapter check matters because listDataBg is only
     * filled by the step that creates the adapter.
     */
    fun downloadFilter(position: Int) {
        if (editorBackgroundAdapter == null) {
            return
        }
        // The link is read once, but listDataBg[position] is read again inside the callbacks, so
        // the list must not be rebuilt while a download is running.
        val link = listDataBg[position].link
        GlobalScope.launch {
            // The cached-file path is only tried for items that have a folder name and an http
            // link; any other item goes straight to the bitmap load.
            if (listDataBg[position].folder.isNotEmpty() && link.contains("http")) {
                try {
                    val file: File = Glide.with(mainEditorActivity!!).asFile().load(link).submit().get()
                    if (file.exists()) {
                        val bitmap = BitmapFactory.decodeFile(file.path)
                        if (bitmap != null) {
                            withContext(Dispatchers.Main) {
                                onDownloadFilterSuccess(linkBackgroundImageParam = link, resource = bitmap, itemBackgroundData = listDataBg[position])
                            }
                            // Returns so that the fallback load does not run a second time after a
                            // successful file decode.
                            return@launch
                        }
                    }
                }
                catch (e: Exception) {}
            }
            withContext(Dispatchers.Main) {
            mainEditorActivity?.showLoading()
            Glide.with(mainEditorActivity!!).asBitmap().load(link).diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        mainEditorActivity?.hideLoading()
                        onDownloadFilterSuccess(linkBackgroundImageParam = link, resource = resource, itemBackgroundData = listDataBg[position])
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        mainEditorActivity?.hideLoading()
                        T.show(R.string.download_fail)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }
    }

    /**
     * Becomes true once the item strip changes scroll state, and false again after a category tap.
     * While it is true, IndexCateChange leaves the category strip alone and EditorBackgroundScroll
     * moves it instead.
     */
    var isRecyclerViewOverlayScroll: Boolean = false

    /**
     * Assigned only when permission is missing, so the caller that handles the permission grant
     * invokes it later. Reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onRequestPermissionSuccessListener: () -> Unit

    private fun choosePhoto() {
        // The pick is deferred only when READ_EXTERNAL_STORAGE is denied and at least one of
        // READ_MEDIA_IMAGES or READ_MEDIA_VIDEO is denied. It runs at once when the legacy
        // permission is granted or both media permissions are granted.
        if (ContextCompat.checkSelfPermission(mainEditorActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(mainEditorActivity, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mainEditorActivity, Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            onRequestPermissionSuccessListener = {
                AppConfig.initFolder(mainEditorActivity)
                pickImages()
            }
        } else {
            AppConfig.initFolder(mainEditorActivity)
            pickImages()
        }
    }



    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // A null view throws here, before any comparison.
        if (v!! == btnBackgroundImagePick) {
            choosePhoto()
        }
    }
    var itemPhotoCurrent: ItemPhoto? = null
    init {
        // Captured once at construction, so it does not follow later changes of the current clip.
        itemPhotoCurrent = mainEditorActivity?.customTimelineVideo?.managerPhotos
            ?.controllerPhotos?.getItemClipCurrent()

        // AndroidX requires registerForActivityResult before the activity reaches STARTED, so the
        // popup must be constructed early. Only the first returned path is used, and an empty or
        // missing list does nothing.
        resultLauncher = mainEditorActivity?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val listString = it.data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                if (listString!=null && listString.size != 0) {
                    loadBitmapBackground(listString[0]) { bitmap ->
                        setNotifyItem()
                        applyBackground(listString[0], bitmap)
                    }
                }
            }
        }
    }

    private var isOnLayoutChangeOfRecyclerViewOverlay: Boolean = false

    /**
     * Runs after a gallery pick, so the library list is re-bound once an image from outside the
     * library has been applied.
     */
    fun setNotifyItem() {
        editorBackgroundAdapter?.setIndexSelected1(
            0,false
        )
        editorBackgroundAdapter?.notifyDataSetChanged()
    }

    /**
     * On a tap, the category highlight and both strips are brought to the tapped item before the
     * download starts.
     */
    inner class EditorBackgroundItemClick(private val popupBackgroundImage: PopupBackgroundImage) :
        OnItemClickSticker {
        override fun OnItemClick(position: Int) {
            val indexCate = popupBackgroundImage.listDataBg[position].indexCate
            popupBackgroundImage.titleLibraryPresetAdapter?.setIndexSelected1(indexCate)
            popupBackgroundImage.recyclerViewCate?.scrollToPosition(indexCate)
            popupBackgroundImage.recyclerViewBackground?.scrollToPosition(position)
            popupBackgroundImage.downloadFilter(position)
        }
    }

    /**
     * The adapter calls this with a category index. The call is ignored when there is only one
     * category or while the user is scrolling the item strip.
     */
    inner class IndexCateChange(private val popupBackgroundImage: PopupBackgroundImage, cateCount: Int) :
        (Int) -> Unit {
        private val mCateCount: Int = cateCount
        override fun invoke(indexCate: Int) {
            if (mCateCount > 1 && !popupBackgroundImage.isRecyclerViewOverlayScroll) {
                popupBackgroundImage.recyclerViewCate?.smoothScrollToPosition(indexCate)
                popupBackgroundImage.titleLibraryPresetAdapter?.setIndexSelected1(indexCate)
            }
        }
    }

    /**
     * Any state change, whether a drag, a fling or a settle, marks the item strip as user-driven.
     */
    inner class EditorBackgroundScroll(private val popupBackgroundImage: PopupBackgroundImage) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            popupBackgroundImage.isRecyclerViewOverlayScroll = true
        }

        /**
         * Follows the category of the first visible item. getOrNull turns NO_POSITION (-1) into
         * null, so an empty strip does nothing. The category strip is only moved when it is idle,
         * so an ongoing category scroll is not interrupted. The cast relies on the
         * LinearLayoutManager that initEditorBackgroundAdapter installs.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (popupBackgroundImage.editorBackgroundAdapter == null
                || !popupBackgroundImage.isRecyclerViewOverlayScroll) {
                return
            }
            val itemData = popupBackgroundImage.editorBackgroundAdapter?.listData?.getOrNull(
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
            itemData?.let {
                if (popupBackgroundImage.recyclerViewCate?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    popupBackgroundImage.autoScrollPositionTitle(
                        itemData.indexCate, popupBackgroundImage.backgroundModel?.listFolder?.size!!, popupBackgroundImage.recyclerViewCate!!)
                    popupBackgroundImage.titleLibraryPresetAdapter?.setIndexSelected1(itemData.indexCate)
                }
            }
        }
    }

    /**
     * The last category index passed to autoScrollPositionTitle, used to tell whether the next one
     * moves forward or back.
     */
    private var positionState: Int = 0

    /**
     * With listSize 10 and positionState 3, position 5 scrolls to 7 so that two later titles are
     * visible, and position 9 scrolls to 9. Moving back from 5 to 4 scrolls to 3, and position 0
     * or 1 scrolls to 0. An unchanged position takes the backward branch.
     */
    private fun autoScrollPositionTitle(position: Int, listSize: Int, recyclerView: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                recyclerView.scrollToPosition(position + 2)
            } else {
                recyclerView.scrollToPosition(position)
            }
        } else if (position > 1) {
            recyclerView.scrollToPosition(position - 1)
        } else {
            recyclerView.scrollToPosition(0)
        }
        positionState = position
    }

    /**
     * Clearing first keeps repeated shows from adding duplicates. Each folder's index is its
     * category, and file numbers are 1-based. For example, folders of 3 and 2 files give category
     * 0 at positions 0 to 2 and category 1 at positions 3 to 4. A null totalFile or nameFolder
     * throws.
     */
    private fun getList() {
        listDataBg.clear()
        if (backgroundModel == null) {
            return
        }
        backgroundModel?.let {
            val listFolder = backgroundModel!!.listFolder ?: return
            var index = 0
            for (folder in listFolder) {
                for (i in 0 until folder.totalFile!!) {
                    val link = APIFactory.getLinkDownloadLibraryBackground(backgroundModel!!, folder, i + 1)
                    listDataBg.add(
                        ItemBackgroundData(link, index, folder.nameFolder!!, listDataBg.size))
                }
                index++
            }
        }
    }

    var listDataBg: ArrayList<ItemBackgroundData> = ArrayList()

    /**
     * Both adapters are built only after a successful fetch. The title adapter comes first because
     * the restore step in initEditorBackgroundAdapter selects on it.
     */
    override fun fillData() {
        fetchDataFromUrl {
            initAdapterTitle()
            initEditorBackgroundAdapter()
        }
    }

    /**
     * Selects the first category and the first item, and scrolls both strips to their start.
     */
    private fun defaultItem() {
        titleLibraryPresetAdapter?.setIndexSelected1(0)
        editorBackgroundAdapter?.setIndexSelected1(0, false)
        recyclerViewCate?.scrollToPosition(0)
        recyclerViewBackground?.scrollToPosition(0)
    }

    private fun initAdapterTitle() {
        titleLibraryPresetAdapter = TitleLibraryBackgroundAdapter(mainEditorActivity as FragmentActivity, backgroundModel?.listFolder)
        titleLibraryPresetAdapter?.onItemClick = (object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Clearing the flag lets IndexCateChange drive the category strip again after an
                // explicit category choice.
                isRecyclerViewOverlayScroll = false
                showCate(position)
            }

        })
        recyclerViewCate?.adapter = titleLibraryPresetAdapter
        recyclerViewCate?.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun initEditorBackgroundAdapter() {
        recyclerViewBackground?.let {
            getList()
            // The adapter is built once the strip's size is known, because item size depends on
            // its height.
            AppUtil.getWidthHeightView(it) { _, height ->
                val width = height * 4 / 5
                widthHeightItemOverlay = WidthHeight(width, height)
                editorBackgroundAdapter =  EditorBackgroundAdapter(mainEditorActivity!!, listDataBg, widthHeightItemOverlay)
                editorBackgroundAdapter?.setOnItemClick(EditorBackgroundItemClick(this@PopupBackgroundImage))
                editorBackgroundAdapter?.onIndexCateChange =
                    IndexCateChange(popupBackgroundImage = this@PopupBackgroundImage,
                        cateCount = backgroundModel!!.listFolder!!.size)
                recyclerViewBackground?.adapter = editorBackgroundAdapter
                recyclerViewBackground?.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
                // backgroundScrollListener is a single instance, so removing it before adding
                // keeps repeated shows from stacking copies.
                recyclerViewBackground?.removeOnScrollListener(backgroundScrollListener)
                recyclerViewBackground?.addOnScrollListener(backgroundScrollListener)

                // Restores the saved library selection only when the current clip's background
                // type is IMAGE; otherwise the first item is selected.
                val itemBackgroundData = mainEditorActivity?.customTimelineVideo?.managerPhotos
                    ?.controllerPhotos?.getItemClipCurrent()?.itemPhotoData?.itemBackgroundDataEditorBackground
                if (itemBackgroundData != null) {
                    if (mainEditorActivity?.customTimelineVideo?.managerPhotos
                            ?.controllerPhotos?.getItemClipCurrent()?.itemPhotoData?.typeBackground == TypeBackground.IMAGE) {
                        titleLibraryPresetAdapter?.setIndexSelected1(itemBackgroundData.indexCate)
                        editorBackgroundAdapter?.setIndexSelected1(itemBackgroundData.positionInAdapter, false)
                        recyclerViewCate?.scrollToPosition(itemBackgroundData.indexCate)
                        recyclerViewBackground?.scrollToPosition(itemBackgroundData.positionInAdapter)
                    }
                    else {
                        defaultItem()
                    }
                    editorBackgroundAdapter?.notifyDataSetChanged()
                }
                else {
                    defaultItem()
                }
            }
        }
    }

    /**
     * Finds the first item of the chosen category. Moving forward, it scrolls two past that item;
     * moving back, it scrolls one before it, clamped at 0. For a category starting at 12 and
     * reached from a lower one, the call is scrollToPosition(14). A category with no items does
     * nothing.
     */
    private fun showCate(Indexcate: Int) {
        if (editorBackgroundAdapter == null) {
            return
        }
        var position = 0
        for (itemData in editorBackgroundAdapter!!.listData) {
            val index = itemData.indexCate
            if (index == Indexcate) {
                if (editorBackgroundAdapter!!.indexCate < Indexcate) {
                    if (recyclerViewBackground != null) {
                        recyclerViewBackground!!.scrollToPosition(position + 2)
                    }
                } else {
                    recyclerViewBackground?.scrollToPosition(Math.max((position - 1), 0))
                }
                return
            }
            position++
        }
    }

    /**
     * On success the model is stored and the callback runs. The log line and the later cateCount
     * both dereference listFolder, so a null folder list throws there. On failure a toast is
     * shown, loading is hidden and the popup closes.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        mainEditorActivity?.showLoading()
        apiFactory = APIFactory(mainEditorActivity!!)
        apiFactory!!.getLibraryBackground({ list ->
            backgroundModel = list
            Log.d(tag, "size = " + backgroundModel?.listFolder!!.size)
            mainEditorActivity?.hideLoading()
            onFetchSuccess()
        }, {
            T.show(R.string.download_fail)
            mainEditorActivity?.hideLoading()
            hide()
        })
    }


    /**
     * Kept as one instance so the remove-then-add in initEditorBackgroundAdapter can find it.
     */
    private val backgroundScrollListener = EditorBackgroundScroll(this)
    /**
     * A placeholder size until the strip is measured in initEditorBackgroundAdapter.
     */
    var widthHeightItemOverlay: WidthHeight = WidthHeight(1, 1)
    val tag: String = "PopupBackgroundImage"

    /**
     * Refetches the library on every show, so the strips are rebuilt each time the popup opens.
     */
    override fun show() {
        fillData()
        super.show()
    }

    /**
     * An empty path returns without showing loading. The file is decoded at full size here and
     * only scaled later in applyBackground. A failed decode hides loading and skips completed
     * without any message.
     */
    private fun loadBitmapBackground(linkBackgroundImage: String, completed: (Bitmap) -> Unit) {
        if (linkBackgroundImage.isEmpty()) {
            return
        }
        mainEditorActivity?.showLoading()
        GlobalScope.launch {
            // Decode off the main thread, then hand the bitmap back on the main thread
            val bitmap = BitmapFactory.decodeFile(linkBackgroundImage)
            withContext(Dispatchers.Main) {
                mainEditorActivity?.hideLoading()
                if (bitmap != null) {
                    completed(bitmap)
                }
            }
        }
    }

    /**
     * The pick button must exist in the layout, or the !! here throws.
     */
    override fun onCreate() {
        btnBackgroundImagePick = layout?.findViewById(R.id.btnBackgroundImagePick)
        recyclerViewBackground = layout?.findViewById(R.id.recyclerViewBackground)
        recyclerViewCate = layout?.findViewById(R.id.recyclerViewCateBackground)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBackgroundImagePick!!, this)
    }

    /**
     * Applies the current bitmap to every clip, or black when no bitmap has been set, then redraws
     * once and confirms with a toast.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        if (bitmapBackgroundImage != null) {
            mainEditorActivity?.customTimelineVideo?.managerPhotos
                ?.controllerPhotos?.applyAllBackgroundImage(
               linkBackgroundImage,
               bitmapBackgroundImage, itemBackgroundData)

        }
        else {
            mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllBackgroundColor(Color.BLACK)
        }
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        mainEditorActivity?.showToastApplyForAll()
    }
}
