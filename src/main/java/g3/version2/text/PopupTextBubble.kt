/*
 * Shows a grid of text bubble styles in an editor panel and applies the chosen one to the current
 * text sticker. On creation it makes two folders under the app's files directory, fetches the
 * bubble list through the activity's API factory and, once that arrives, builds a five-column
 * grid. Picking an item reads that bubble's JSON and applies it, downloads and unzips its font
 * unless it is already extracted, and loads the background and mask bitmaps with Glide. The bubble
 * is set only once both bitmaps have arrived, and the shared bubble model must be fetched before
 * the adapter or any item click uses it.
 */
package g3.version2.text

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.module.pickimage.utils.AppDoAsync
import g3.version2.BaseUI
import g3.version2.text.font.FontDataFactory
import g3.version2.text.font.TextOnDownloadFile
import g3.version2.text.font.TextOnExtractFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.apdapter.BubbleTextStickerAdapter
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.BubbleModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener

class PopupTextBubble : BaseUI, OnItemClickSticker, () -> Unit, OnCustomClickListener {

    private val mainEditorActivity: MainEditorActivity

    var loadingAndTryNow: LoadingAndTryNow? = null

    constructor(mainEditorActivity: MainEditorActivity, layoutParent: FrameLayout,
                idTitle: Int, idLayout: Int) : super(
            mainEditorActivity, layoutParent, idTitle, idLayout
    ) {
        this.mainEditorActivity = mainEditorActivity
        // Built here so that it is ready before onCreate starts any font download.
        mNetworkConnectivity = NetworkConnectivity(AppExecutors(), mainEditorActivity)
    }

    val tag = "PopupTextColor"
    /**
     * Set in onCreate; fonts are unzipped under this folder in one subfolder per item position.
     */
    var mPathFolderExtract = ""
    private val mNetworkConnectivity: NetworkConnectivity
    var mPathFolderDownload = ""

    /**
     * Creates the folder if it is missing and returns its absolute path, so the download target
     * exists before any zip is written.
     */
    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val mFolderFont = File(mAct.filesDir, "TEXT_BUBBLE")
        if (!mFolderFont.exists()) {
            mFolderFont.mkdirs()
        }
        return mFolderFont.absolutePath
    }

    private fun createSaveFolderStickerExtract(mAct: Activity): String {
        val mFolderCinematic = File(mAct.filesDir, "UN_ZIP_TEXT_BUBBLE")
        if (!mFolderCinematic.exists()) {
            mFolderCinematic.mkdirs()
        }
        return mFolderCinematic.absolutePath
    }


    /**
     * Stays null until the fetch succeeds; initAdapter and onItemClick both dereference it with
     * !!.
     */
    private var bubbleModel: BubbleModel? = null

    /**
     * Calls exactly one of onSuccess or onFail, on the UI thread, except when the download reports
     * completion but the unzip never calls back.
     */
    private fun downloadFont(linkDownloadFull: String, nameFolder: String, position: Int
                             , onSuccess: (pathEx: String) -> Unit, onFail: () -> Unit) {
        // This is the path of an earlier extraction, for example folder /x, position 3 and name
        // Roboto give /x/3/Roboto/Roboto; if it exists, the network is skipped entirely.
        var pathEx: String = mPathFolderExtract + "/" + position + "/" + nameFolder + "/" + nameFolder
        MyLog.d("LOC_VP", "linkDownloadFull =" + linkDownloadFull)
        MyLog.d("LOC_VP", "pathEx =" +pathEx)
        if (File(pathEx).exists()) {
            onSuccess.invoke(pathEx)
            return
        }
        MyLog.d("LOC_VP", "continue")
        // Reused as the unzip destination, for example /x/3/, so that the unzip can recreate the
        // cached path checked above.
        pathEx = mPathFolderExtract + "/" + position + "/"

        // The check's result is handled on the UI thread, where the toasts are shown and the
        // download is started.
        mNetworkConnectivity.checkInternetConnection {
            (mainEditorActivity as Activity).runOnUiThread {
                if (it) {
//                  download
                    TextOnDownloadFile.downloadFileFromServer(linkDownloadFull, mPathFolderDownload, nameFolder, ".zip"
                            , {
                        //                  extract
                        AppDoAsync {
                            // The unzip runs inside AppDoAsync, and each outcome is posted back to
                            // the UI thread before the caller's callback runs.
                            TextOnExtractFile(object : (String) -> Unit {
                                override fun invoke(pathExtractSuccess: String) {
                                    (mainEditorActivity as Activity).runOnUiThread { onSuccess.invoke(pathExtractSuccess) }
                                }
                            }, object : () -> Unit {
                                override fun invoke() {
                                    (mainEditorActivity as Activity).runOnUiThread {
                                        Toast.makeText(mainEditorActivity, mainEditorActivity.resources.getString(R.string.mg_to_text_load_data_error), Toast.LENGTH_SHORT).show()
                                        onFail.invoke()
                                    }
                                }
                            }).unzip(it + ".zip", pathEx, nameFolder, nameFolder)
                        }
                    }, { },
                    {
                        // A failed download shows the same error toast as a failed unzip and ends
                        // with onFail.
                        Toast.makeText(mainEditorActivity, mainEditorActivity.resources.getString(R.string.mg_to_text_load_data_error), Toast.LENGTH_SHORT).show()
                        onFail.invoke()
                    })
                } else {
                    // With no connection, nothing is downloaded and the caller is told to fail
                    // right away.
                    Toast.makeText(mainEditorActivity, mainEditorActivity.resources.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT).show()
                    onFail.invoke()
                }
            }
        }
    }

    /**
     * loadingAndTryNow must already exist; onCreate creates it before its first call here.
     */
    private fun fetchDataFromUrl(onFetchSuccess: (() -> Unit)) {
        loadingAndTryNow!!.startLoad()
        mainEditorActivity?.apiFactory?.getBubble({
            // Stored before onFetchSuccess runs, because initAdapter reads it.
            this.bubbleModel = it
            onFetchSuccess.invoke()

            loadingAndTryNow!!.loadDone()
        },
                {

                    // Failure leaves bubbleModel unchanged; the retry action set in onCreate
                    // fetches again.
                    loadingAndTryNow!!.loadFail()
                })
    }


    private var bubbleTextStickerAdapter: BubbleTextStickerAdapter? = null

    private var recyclerViewListBubbleTextSticker: RecyclerView? = null

    fun initAdapter() {
        // Each cell is a fixed fraction of the screen width, for example 1080 px gives 165 px, and
        // it is used for both width and height.
        val widthItem = (AppUtil.getWidthScreen(mainEditorActivity as Activity) * 0.15277778f).toInt()
        bubbleTextStickerAdapter = BubbleTextStickerAdapter(mainEditorActivity as Activity, bubbleModel!!, widthItem, widthItem
                , {
            // Preview playback is paused before the bubble is applied.
            mainEditorActivity?.pausePreview(
                null,
                this@PopupTextBubble.javaClass.name + " Item bubble click"
            )
            onItemClick(it)
                })
        recyclerViewListBubbleTextSticker?.layoutManager = GridLayoutManager(mainEditorActivity as Context, 5)
        recyclerViewListBubbleTextSticker?.adapter = bubbleTextStickerAdapter
    }

    /**
     * Resizes the rootView child; requestLayout makes the new size take effect, and invalidate
     * redraws it.
     */
    private fun updateWidthHeight(view: View, widthItem: Int, heightView: Int){
        val parentView = view.findViewById<FrameLayout>(R.id.rootView)
        parentView.layoutParams.width = widthItem
        parentView.layoutParams.height = heightView
        parentView.invalidate()
        parentView.requestLayout()
    }

    /**
     * No-op; item clicks reach onItemClick through the adapter's lambda instead.
     */
    override fun OnItemClick(position: Int) {
    }

    override fun OnCustomClick(v: View, event: MotionEvent) {
    }


    /**
     * Empty, so show only delegates to BaseUI.
     */
    override fun fillData() {

    }

    /**
     * The order matters: the folders are made before any download, and loadingAndTryNow is set
     * before the fetch uses it.
     */
    final override fun onCreate() {
        // INVISIBLE hides the button but keeps its space in the layout.
        btnApplyForAll?.visibility = View.INVISIBLE
        recyclerViewListBubbleTextSticker = layout?.findViewById(R.id.recyclerViewListBubbleTextSticker)
        mPathFolderDownload = createSaveFolderFontDownload(mainEditorActivity as Activity)
        mPathFolderExtract = createSaveFolderStickerExtract(mainEditorActivity as Activity)

        // The retry action repeats the same fetch and builds the adapter again.
        loadingAndTryNow = LoadingAndTryNow(mainEditorActivity, layout!!, null) { fetchDataFromUrl { initAdapter() } }
        fetchDataFromUrl { initAdapter() }
    }


    fun onItemClick(position: Int) {
        // Position 0 removes the bubble from the sticker instead of loading one.
        if (position == 0) {
            mainEditorActivity!!.customViewMain!!.controllerTextSticker!!.noneBubble()
            mainEditorActivity.refreshDraw()
            return
        }

        mainEditorActivity?.showLoading(true)
        val linkDownloadBg = APIFactory.getLinkDownloadBgBubble(bubbleModel!!, position)
        val linkDownloadMask = APIFactory.getLinkDownloadMaskBubble(bubbleModel!!, position)
        var bitmapBg: Bitmap? = null
        var bitmapMask: Bitmap? = null
        val disposablesFactory = CompositeDisposable()
        // For example folderFrame "frames/", position 2 and nameJson "data.json" give
        // "frames/2/data.json".
        val pathJson = bubbleModel!!.folderFrame + position + "/" + bubbleModel!!.nameJson

        FontDataFactory().readBubble(
            disposablesFactory, bubbleModel!!.start_link + "", pathJson,
                {
            mainEditorActivity?.customViewMain?.controllerTextSticker?.setTextJson(it)
            // The part before the first dot names both the font folder and its link, for example
            // "Roboto.ttf" gives "Roboto"; a name without a dot is used whole.
            val listNameFont = it.font!!.split(".")
            downloadFont(APIFactory.getLinkDownloadLinkFont(bubbleModel!!, listNameFont[0]), listNameFont[0], position
                    , { pathEx ->
                // the extracted font folder holds the typeface file
                val path = File(pathEx).listFiles()?.firstOrNull()?.path
                if (path != null && path.isNotEmpty()) {
                    mainEditorActivity?.customViewMain?.controllerTextSticker?.setTypeFace(path)
                }
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                mainEditorActivity?.hideLoading()
            }, { mainEditorActivity?.hideLoading() })

                // The bitmaps are requested only after the JSON has been read, and both requests
                // start together.
                mainEditorActivity?.runOnUiThread {
                // Each Glide callback stores its bitmap and calls this function; only the second
                // bitmap to arrive passes the null check, so setBubble runs once.
                fun onSuccess(linkBubble: String, linkMask: String){
                    if(bitmapBg != null && bitmapMask != null) {
                        mainEditorActivity
                                .customViewMain!!
                                .controllerTextSticker
                                .setBubble(linkBubble, linkMask, bitmapBg!!, bitmapMask!!)
                        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                    }
                }
                // Kept on disk but skipped in the memory cache, so repeat picks read the bitmap
                // from disk rather than from memory.
                Glide
                    .with(mainEditorActivity as FragmentActivity)
                    .asBitmap()
                    .load(linkDownloadBg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object: CustomTarget<Bitmap>() {
                        // Nothing to release, since the bitmap is handed to the sticker
                        // controller.
                        override fun onLoadCleared(placeholder: Drawable?) { }
                        // On failure the bitmap stays null, so setBubble is not called for this
                        // pick.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            bitmapBg = resource
                            onSuccess(linkDownloadBg, linkDownloadMask)
                        }
                    })

                    Glide
                        .with(mainEditorActivity as FragmentActivity)
                        .asBitmap()
                        .load(linkDownloadMask)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(object: CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) { }
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                bitmapMask = resource
                                onSuccess(linkDownloadBg, linkDownloadMask)
                            }
                        })
            }
        }, {
            // A failed JSON read only hides the loading indicator.
            mainEditorActivity?.hideLoading()
        })
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    /**
     * fillData runs before the panel is shown.
     */
    override fun show() {
        fillData()
        super.show()
    }

    /**
     * No-op implementation of the function type this class implements.
     */
    override fun invoke() {

    }
}
