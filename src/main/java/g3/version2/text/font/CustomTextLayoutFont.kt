/*
 * Shows a panel of downloadable fonts, loads the font catalog from a Hawk cache or a server, and
 * downloads and unzips a chosen font into app-private storage. createView sets up the folders and
 * the back button once, then checkGetData loads the catalog. readDataFont keeps only fonts whose
 * extract folder is missing, and the adapter shows them from the shared mListFontOnline. A tap in
 * the adapter builds a zip link and calls downloadFont, which checks connectivity, downloads,
 * unzips on a background task and then removes the font from the list on the UI thread. The static
 * managerDownload map lets progress updates find the progress bar for a cover URL, and createView
 * must run before any download so the folder paths are set.
 */
package g3.version2.text.font

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar
import com.orhanobut.hawk.Hawk

import g3.module.pickimage.utils.AppDoAsync
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.util.StickerAppUtils
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import lib.contentserver.ContentUrl

import lib.mylibutils.MyLog

/**
 * The constructor needs a non-null AttributeSet, so the view is built from XML. The context is
 * cast to Activity in several places, so it must be an Activity.
 */
class CustomTextLayoutFont @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0)
    : RelativeLayout(context,
    attrs, defStyleAttr) {
    /**
     * Consulted before the catalog fetch and before each download; its callbacks are wrapped in
     * runOnUiThread before they touch views.
     */
    private val mNetworkConnectivity: NetworkConnectivity
    /**
     * Last catalog response, from the cache or the server; readDataFont hands it to the adapter
     * with !!, and both callers set it first.
     */
    private var fontResponseModel: FontResponseModel?=null
    var isDownloadFile:Boolean = false
    val BASE_URL_FONT = ContentUrl.map("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/")
    var mFontOnlineAdapter: FontOnlineAdapter? = null
    var mIsViewCreated = false
    var urlFont = "font.json"
    /**
     * Built once at construction from urlFont, so changing urlFont later does not change this
     * value.
     */
    val URL_FONT_ONLINE = APIFactory(context).getFullUrl(urlFont)

    /**
     * A font's zip link is BASE_URL_FONT_ZIP + nameZip + URL_FONT_ONLINE_ZIP; for nameZip "Abc" it
     * ends in "Abc.zip".
     */
    val BASE_URL_FONT_ZIP = ContentUrl.map("https://fonts.example/Fonts/")
    val URL_FONT_ONLINE_ZIP = ".zip"
    /**
     * Fonts still offered for download; the adapter holds this same instance, so every change here
     * is followed by a notify call.
     */
    var mListFontOnline = ArrayList<FontItemModel>()

    /**
     * Both paths stay empty until the first createView call fills them.
     */
    var mPathFolderDownload = ""
    var mPathFolderExtract = ""
    private val mDisposable = CompositeDisposable()


    var toFontLayoutRoot: RelativeLayout
    var toFontLayoutBtnBack: RelativeLayout
    var toFontRv: RecyclerView
    var toFontLayoutLoading: RelativeLayout
    var toFontLayoutNoData: LinearLayout




    companion object {
        /**
         * Shared by every instance; maps a cover URL to the progress bar that shows that download.
         */
        val managerDownload = HashMap<String, CircleProgressBar>()

        val INTERNAL_FONT_FOLDER_ZIP = "/INTERNAL_FONT_FOLDER_ZIP/"
        /**
         * Relative to filesDir; the back button also passes this name to onCloseView.
         */
        val INTERNAL_FONT_FOLDER_UNZIP = "/INTERNAL_FONT_FOLDER_UNZIP/"
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.mg_text_on_layout_font, this, true)
        toFontLayoutRoot = findViewById<RelativeLayout>(R.id.toFontLayoutRoot)
        toFontLayoutBtnBack = findViewById<RelativeLayout>(R.id.toFontLayoutBtnBack)
        toFontRv = findViewById<RecyclerView>(R.id.toFontRv)
        toFontLayoutLoading = findViewById<RelativeLayout>(R.id.toFontLayoutLoading)
        toFontLayoutNoData = findViewById<LinearLayout>(R.id.toFontLayoutNoData)


        // Hawk is initialised here because the cache and the load counter are read from it later.
        Hawk.init(context).build()

        val appExecutors = AppExecutors()
        mNetworkConnectivity = NetworkConnectivity(appExecutors,context)
    }


    /**
     * A font counts as installed when filesDir + INTERNAL_FONT_FOLDER_UNZIP + name exists; the
     * folder's contents are not checked.
     */
    private fun checkFolderDownloaded(nameFolder: String): Boolean {
        val folderCopyAssetToInternal = File(context.filesDir, INTERNAL_FONT_FOLDER_UNZIP + nameFolder)
        return folderCopyAssetToInternal.exists()
    }

    /**
     * Loads only when the list is empty, so reopening a panel that still has items does not
     * reload.
     */
    private fun checkGetData() {
        if (mListFontOnline.isEmpty()) {
            getDataFromServerOrHawk()
        }
    }


    private fun checkViewNoData() {
        if (mListFontOnline.isEmpty()) {
            toFontLayoutNoData.visibility= View.VISIBLE
        } else {
            toFontLayoutNoData.visibility= View.GONE
        }
    }


    /**
     * Returns the absolute path whether the folder was just made or already existed.
     */
    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val folder = File(mAct.filesDir, INTERNAL_FONT_FOLDER_ZIP)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder.absolutePath;
    }

    private fun createSaveFolderStickerExtract(mAct: Activity): String {
        val folder = File(mAct.filesDir, INTERNAL_FONT_FOLDER_UNZIP)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder.absolutePath
    }

    private fun downloadFont(
        linkDownloadFull: String,
        nameFolder: String,
        position: Int,
        itemFont: FontItemModel,
        circleProgressBar: CircleProgressBar,
        urlCover: String
    ) {
        // Nothing is downloaded when offline; a no-internet toast is shown instead.
        mNetworkConnectivity.checkInternetConnection { isOnline ->
            (context as Activity).runOnUiThread {
                if (isOnline) {
                    // Marks the row as started so the adapter can show its progress.
                    itemFont.isStartDownload = true
                    mFontOnlineAdapter?.notify(position)
                    TextOnDownloadFile.downloadFileFromServer(
                        linkDownloadFull,
                        mPathFolderDownload,
                        nameFolder,
                        ".zip",
                        { pathDownload ->
                            // Extract the downloaded archive off the UI thread
                            AppDoAsync {
                                val fileExtract = TextOnExtractFile({ pathExtractSuccess ->
                                    (context as Activity).runOnUiThread {
                                        // The index is found again by nameZip instead of using the
                                        // captured position, because the list may have shrunk
                                        // since the tap. A missing font gives -1, which
                                        // processWhenExtractFontSuccess ignores.
                                        processWhenExtractFontSuccess(mListFontOnline.indexOfFirst { it.nameZip == nameFolder })
                                    }
                                }, {
                                    (context as Activity).runOnUiThread {
                                        Toast.makeText(
                                            context,
                                            context.resources.getString(
                                                R.string.mg_to_text_load_data_error
                                            ),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                                // Unzips pathDownload + ".zip" into mPathFolderExtract under a
                                // folder named after the font, the same folder
                                // checkFolderDownloaded looks for.
                                fileExtract.unzip(
                                    pathDownload + ".zip",
                                    mPathFolderExtract,
                                    nameFolder,
                                    nameFolder
                                )
                            }
                        },
                        { progress ->
                            if (managerDownload.size > 0) {
                                // The bar is found by urlCover in the shared map and is updated
                                // only while it is attached to a window.
                                if (managerDownload.containsKey(urlCover)) {
                                    val circleProgressBar: CircleProgressBar? =
                                        managerDownload[urlCover]
                                    if (circleProgressBar!!.isAttachedToWindow) {
                                        circleProgressBar.progress = progress
                                    }
                                }
                            }
                            // At 100 the item is marked downloaded; extraction may still be
                            // running.
                            if (progress >= 100) {
                                itemFont.isDownloaded = true
                                mFontOnlineAdapter?.notifyDataSetChanged()
                            }
                        },
                        {
                            Toast.makeText(
                                context,
                                context.resources.getString(
                                    R.string.mg_to_text_load_data_error
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    )
                } else {
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }



    private fun getDataFromServer() {
        if (mListFontOnline.isEmpty()) {
            // The loading view is shown only when there is nothing on screen yet.
            StickerAppUtils().fadeInView(toFontLayoutLoading)
        }
        val disposable = mDisposable
        FontDataFactory().getDataFont(disposable, BASE_URL_FONT,URL_FONT_ONLINE,
            { response ->
                fontResponseModel = response

                MyLog.d("LOC_VP","urlCover="+response.arrayFont)
                // Cached so later loads can show the catalog without a request.
                Hawk.put("HAWK_CACHE_DATA_FONT",response)
                // If cached data already filled the list, the new response is stored but shown
                // only on a later load.
                if (mListFontOnline.isEmpty()) {
                    readDataFont(response)
                }
            }, { error ->
                MyLog.d("LOC_VP","urlCover="+error)
                if (mListFontOnline.isEmpty()) {
                    // On failure with an empty list the loader is hidden, and nothing else is
                    // shown.
                    StickerAppUtils().fadeOutView(toFontLayoutLoading)

                }
            })
    }

    /**
     * With a cache and a counter of 1 to 8, only the cache is used and the counter goes up; at 9,
     * 9+1 equals 10, so it resets to 0. With a counter of 0 or no cache, the server is asked when
     * online and the counter is set to count+1. With a cache, this gives one server request in
     * every ten loads.
     */
    private fun getDataFromServerOrHawk() {
        val mCountLoadDataFont = Hawk.get("HAWK_KEY_COUNT_LOAD_DATA_FONT",0)
        val mResponseDataFromHawk = Hawk.get<FontResponseModel>("HAWK_CACHE_DATA_FONT",null)
        if (mResponseDataFromHawk!=null) {
            fontResponseModel = mResponseDataFromHawk
            // Cached data is shown at once, even when a server request follows.
            readDataFont(mResponseDataFromHawk)
        }

        // Cached data is reused; the server is asked again once the load counter wraps to 0
        if (mCountLoadDataFont!=0&&mResponseDataFromHawk!=null) {
            if (mCountLoadDataFont+1==10) {
                Hawk.put("HAWK_KEY_COUNT_LOAD_DATA_FONT",0)
            } else {
                Hawk.put("HAWK_KEY_COUNT_LOAD_DATA_FONT",(mCountLoadDataFont+1))
            }
        } else {
            mNetworkConnectivity.checkInternetConnection { isOnline ->
                (context as Activity).runOnUiThread {
                    if (isOnline) {
                        getDataFromServer()
                        Hawk.put("HAWK_KEY_COUNT_LOAD_DATA_FONT",(mCountLoadDataFont+1))
                    } else {
                        if (mListFontOnline.isEmpty()) {
                            Toast.makeText(
                                    context,
                                    context.resources.getString(R.string.general_util_no_internet),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    private fun initAdapter() {
        // Each tap builds the zip link for the tapped font and starts its download.
        mFontOnlineAdapter = FontOnlineAdapter(mListFontOnline, {
            itemFont,position,circleProgressBar,urlCover ->
            val linkDownloadZipOnServerFont = BASE_URL_FONT_ZIP+itemFont.nameZip + URL_FONT_ONLINE_ZIP
            downloadFont(linkDownloadZipOnServerFont,itemFont.nameZip, position,itemFont,circleProgressBar,urlCover)
        })
        toFontRv.adapter = mFontOnlineAdapter
    }

    /**
     * Called on the UI thread once a font has been extracted.
     */
    internal fun processWhenExtractFontSuccess(position: Int) {
        try {
            // The downloaded font leaves the list by its position when extraction ends. A
            // position outside the list removes nothing.
            if (position in mListFontOnline.indices) {
                mListFontOnline.removeAt(position)
            }
            mFontOnlineAdapter?.notifyDataSetChanged()
            // Shows the empty-state view if that was the last font.
            Toast.makeText(context, context.resources.getString(R.string.download_success), Toast.LENGTH_SHORT).show()
            checkViewNoData()
        } catch (e: Exception) {
        }
    }

    private fun readDataFont(data: FontResponseModel) {
        // The list is cleared and refilled, so fonts extracted since the last load drop out.
        FontDataFactory().readDataFont(data,{ dataOneline ->
            // Only fonts that have not been extracted yet are listed
            val mListSticker2 = ArrayList<FontItemModel>()
            dataOneline.forEach {
                if (!checkFolderDownloaded(it.nameZip)) {
                    mListSticker2.add(it)
                }
            }
            MyLog.d("LOC_VP","urlCover="+data.arrayFont)

            mListFontOnline.clear()
            mListFontOnline.addAll(mListSticker2)
            // The adapter gets the full response as well as the filtered list.
            mFontOnlineAdapter?.let {
                mFontOnlineAdapter?.setData(fontResponseModel!!)
            }

            mFontOnlineAdapter?.notifyDataSetChanged()

            checkViewNoData()

            // The loader is hidden after every read, whether the data came from the cache or the
            // server.
            StickerAppUtils().fadeOutView(toFontLayoutLoading)
        })
    }


    /**
     * Used when createView runs again: the panel is shown and data is loaded only if the list is
     * empty.
     */
    private fun recallLayoutFontViewWhenInitSuccess() {
        toFontLayoutRoot.visibility= View.VISIBLE
        checkGetData()
    }

    fun checkViewVisible():Boolean {
        return toFontLayoutRoot.visibility== View.VISIBLE
    }

    /**
     * The first call makes the folders, wires the back button and builds the adapter; later calls
     * only show the panel again.
     */
    fun createView(onCloseView: (String) -> Unit) {
        if (!mIsViewCreated) {
            mIsViewCreated = true
            mPathFolderDownload = createSaveFolderFontDownload(context as Activity)
            mPathFolderExtract = createSaveFolderStickerExtract(context as Activity)

            toFontLayoutRoot.visibility= View.VISIBLE
            // An empty click listener makes the root consume taps so they do not reach views
            // behind the panel.
            toFontLayoutRoot.setOnClickListener {

            }

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toFontLayoutBtnBack,object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // The panel is hidden before onCloseView is told which extract folder is used.
                    hideViewFont()
                    onCloseView(INTERNAL_FONT_FOLDER_UNZIP)
                }
            })


            initAdapter()
            checkGetData()
        } else {
            recallLayoutFontViewWhenInitSuccess()
        }
    }

    fun hideViewFont() {
        toFontLayoutRoot.visibility= View.GONE
    }

    override fun onDetachedFromWindow() {
        // Clearing disposes the catalog request, so its callbacks do not touch views after detach.
        mDisposable.clear()
        super.onDetachedFromWindow()
    }

}
