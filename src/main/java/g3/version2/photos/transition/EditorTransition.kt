/*
 * Drives the transition panel of the video editor. It loads a transition library from the server,
 * shows it in two horizontal lists (categories and transitions), and applies the chosen transition
 * to the photo clip that is current in the photo controller. onCreate finds the views and, once
 * the transition list has been measured, builds the adapters, requests the library and attaches
 * the favourite-star listener; fillData then syncs the selection and the seek bar to the current
 * clip. A tap either clears the transition, applies a local one, or downloads and unzips a server
 * one first; the seek bar sets the transition time in milliseconds and reapplies it on release.
 * Favourites are stored through HawkUtils and are inserted right after the blank entry at index 0,
 * and listDataDefault keeps the list without favourites so the shown list can be rebuilt from it.
 */
package g3.version2.photos.transition

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar
import com.orhanobut.hawk.Hawk

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.adapter.TitleTransitionAdapter
import g3.version2.photos.transition.adapter.TransitionDataAdapter
import g3.version2.photos.transition.data.StandardizeData
import g3.version2.photos.transition.entities.FavoriteTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.utils.HawkUtils
import g3.version2.text.font.TextOnDownloadFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity

import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.nio.charset.Charset

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import org.json.JSONObject
import g3.videoeditor.AppConfig

/**
 * Panel controller built on BaseUI; it listens to its own seek bar and handles taps from both
 * adapters.
 */
@SuppressLint("LogNotTimber")
class EditorTransition(
    val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(
    mainEditorActivity,
    layoutParent,
    idTitle,
    idLayout
), OnCustomClickListener,SeekBar.OnSeekBarChangeListener {

    var recyclerViewCate: RecyclerView? = null
    var recyclerViewListTransition: RecyclerView? = null
    var titleTransitionAdapter: TitleTransitionAdapter? = null
    var transitionDataAdapter: TransitionDataAdapter? = null
    val tag = "EditorTransition"
    /**
     * Placeholder of 1x1 until onCreate measures the transition list; after that the width is four
     * fifths of the measured item width.
     */
    var widthHeightItemOverlay = WidthHeight(1, 1)
    var managerListBitmapTransition: ManagerListBitmapTransition = ManagerListBitmapTransition(mainEditorActivity)
    /**
     * Blank entry plus server items, without favourites; checkFavorite rebuilds listDataTransition
     * from this list each time a star is toggled.
     */
    private val listDataDefault: ArrayList<ItemDataTransition> = ArrayList()
    var viewProgress: CircleProgressBar? = null
    var standardizeData: StandardizeData? = null
    /**
     * The list instance handed to transitionDataAdapter, so it is changed in place and then
     * notified; it stays null until the measure callback in onCreate, and initAdapter relies on
     * that order.
     */
    private var listDataTransition: ArrayList<ItemDataTransition>? = null
    var hawkUtils: HawkUtils<FavoriteTransition>? = null
    /**
     * Last transition applied, or the one read from the clip in fillData; setTransition stores the
     * list item here, and the clip receives clone_2() of it.
     */
    var itemDataTransitionCurrent: ItemDataTransition? = null
    var itemPhotoCurrent: ItemPhoto? = null
    /**
     * Clip index captured in fillData; setTransition uses it to pick the clip whose end frame
     * centres the preview window.
     */
    var indexItemPhotoWhenShowEditTransition:Int? = null
    private var imgFavoriteTransition: ImageView? = null
    /**
     * Last tapped non-blank item; the favourite star and viewFavorite act on it.
     */
    var itemTransition: ItemDataTransition? = null

    /**
     * Category index the title list was last scrolled to; autoScrollPositionTitle compares against
     * it to choose the scroll direction.
     */
    private var positionState = 0
    /**
     * Set on any scroll of the transition list and cleared when a category is tapped; while set,
     * the category highlight follows the transition list.
     */
    var isRecyclerViewOverlayScroll: Boolean = false

    var seekBar: SeekBar? = null
    var txtProgressSeekbar: TextView? = null
    /**
     * True only during a user drag, so programmatic progress changes such as the one in fillData
     * skip the clamp and the text update.
     */
    var isStartTrackingTouch: Boolean = false
    /**
     * Index of the selected entry in listDataTransition; index 0 is the blank entry, so the time
     * row is shown for any other index and hidden for 0, posted to the UI thread.
     */
    private var positionCurrent: Int = 0
        set(position) {
            field = position
            mainEditorActivity.runOnUiThread {
                MyLog.d(
                    "itemDataTransitionCurrent",
                    "itemDataTransitionCurrent = ${itemDataTransitionCurrent}"
                )
                if (positionCurrent != 0) {
                    layoutProgressTimeTransition?.visibility = View.VISIBLE
                } else {
                    layoutProgressTimeTransition?.visibility = View.INVISIBLE
                }
            }
        }
    var layoutProgressTimeTransition: LinearLayout? = null
    var loadingAndTryNow: LoadingAndTryNow? = null
    /**
     * Checked before every download so that an offline tap shows a toast instead of starting a
     * request.
     */
    private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), mainEditorActivity)

    /**
     * Folder paths are static and set in onCreate; downloadTransition builds its zip and extract
     * paths from them.
     */
    companion object {
        const val FOLDER_CACHE_STAR_TRANSITION = "STAR_TRANSITION"
        var mPathFolderDownload = ""
        var mPathFolderExtract = ""
    }

    /**
     * Creates, if missing, the folder under the app's files directory where downloaded zip files
     * are saved, and returns its absolute path.
     */
    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val template = "Folder_transition"
        val dir: File = File(mAct.getFilesDir(), template)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /**
     * Same as above for the folder that downloaded zips are extracted into.
     */
    private fun createSaveFolderStickerExtract(mAct: Activity): String {
        val mNameFiles = "FolderTransitionZip"
        val dir: File = File(mAct.getFilesDir(), mNameFiles)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /**
     * Current seek value in milliseconds; seekBar must have been found in onCreate before any
     * call.
     */
    internal fun getProgress(): Int {
        return seekBar!!.progress
    }

    /**
     * Shows the seek value in seconds through the time_transform format string; e.g. 1500 becomes
     * 1.5.
     */
    private fun updateText() {
        val progressD: Float = getProgress() / 1000.toFloat()
        txtProgressSeekbar?.let {
            val s = mainEditorActivity.resources.getString(R.string.time_transform)
            val text = String.format(s, progressD.toString())
            it.text = text
        }

    }

    /**
     * Creates each adapter once, guarded by its null check. A tap on index 0 clears the clip's
     * transition; any other index applies that item.
     */
    private fun initAdapter() {
        if (transitionDataAdapter == null) {
            val listData = this.listDataTransition!!
            transitionDataAdapter = TransitionDataAdapter(
                listData,
                mainEditorActivity,
                widthHeightItemOverlay,
                { index, item ->
                    positionCurrent = index
                    if (positionCurrent == 0) {
                        setNoneTransition()
                    } else
                        setTransitionWhenItemClick(index, item)
                },
                { viewProgress = it }
            )
            // Maps a transition's category to a title position. Without favourites, indexCate is
            // shifted down by one and clamped at 0; with favourites cached it is used as is. E.g.
            // indexCate 3 gives title 2, or title 3 when favourites exist.
            transitionDataAdapter?.setOnIndexCateChange { item ->
                recyclerViewCate?.let {
                    var indexFinal = item.indexCate - 1
                    if (indexFinal < 0) {
                        indexFinal = 0
                    }
                    // The title list only follows when the user scrolled the transitions; after a
                    // category tap it just records the position so the two lists do not fight.
                    if (isRecyclerViewOverlayScroll) {
                        if (!hawkUtils!!.listAllDataCache.isNullOrEmpty())
                            indexFinal = item.indexCate
                        titleTransitionAdapter?.setIndexSelected1(indexFinal)
                        autoScrollPositionTitle(indexFinal, it.adapter?.itemCount ?: 0, it)
                    } else {
                        positionState = indexFinal
                    }
                }
            }
            recyclerViewListTransition?.let {
                it.adapter = transitionDataAdapter
                it.layoutManager = LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        isRecyclerViewOverlayScroll = true
                    }
                })
            }

            // When a transition is already known, the new adapters start with it highlighted and
            // scrolled into view.
            itemDataTransitionCurrent?.let {
                titleTransitionAdapter?.setIndexSelected1(it.indexCate)
                transitionDataAdapter?.setIndexSelected1(it.positionTransitionInAdapter,false)
                recyclerViewCate?.scrollToPosition(it.indexCate)
                recyclerViewListTransition?.scrollToPosition(it.positionTransitionInAdapter)
            }
        }

        if (titleTransitionAdapter == null) {
            titleTransitionAdapter =
                TitleTransitionAdapter(mainEditorActivity as FragmentActivity)
            // A category tap highlights it, stops the title list from following, and jumps the
            // transition list to that category.
            titleTransitionAdapter?.onItemClick = object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    titleTransitionAdapter?.setIndexSelected1(position)
                    isRecyclerViewOverlayScroll = false
                    showCate(position)
                }
            }

            recyclerViewCate?.let {
                it.adapter = titleTransitionAdapter
                it.layoutManager = LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
            }

        }

    }

    /**
     * Finds the first transition whose mapped category equals indexSelect and scrolls to it.
     * Moving forward it targets i + 2 so the item sits nearer the left; moving back it targets i -
     * 1. E.g. a first item at 10 gives 12 forward or 9 back.
     */
    private fun showCate(indexSelect: Int) {
        if (transitionDataAdapter == null) {
            return
        }
        val listSize = listDataTransition!!.size
        for (i in 0 until listSize) {
            var indexFinal = listDataTransition!![i].indexCate
            indexFinal -= 1
            if (indexFinal < 0) {
                indexFinal = 0
            }
            if(!hawkUtils!!.listAllDataCache.isNullOrEmpty())
                indexFinal = listDataTransition!![i].indexCate
            if (indexFinal == indexSelect) {
                if (transitionDataAdapter!!.indexCate < indexSelect) {
                    recyclerViewListTransition?.scrollToPosition(i + 2)
                } else {
                    recyclerViewListTransition?.scrollToPosition(
                        if (i - 1 < 0) 0 else i - 1
                    )
                }
                break
            }
        }
    }

    /**
     * Keeps a margin around the highlighted title depending on direction. E.g. with positionState
     * 2 and 10 titles, going to 4 scrolls to 6, going to 9 (not below 8) scrolls to 9, and going
     * back to 1 scrolls to 0.
     */
    private fun autoScrollPositionTitle(
        positionBegin: Int,
        listSize: Int,
        rv: RecyclerView
    ) {
        if (positionBegin > positionState) {
            if (positionBegin < listSize - 2) {
                rv.scrollToPosition(positionBegin + 2)
            } else {
                rv.scrollToPosition(positionBegin)
            }
        } else {
            if (positionBegin > 1) {
                rv.scrollToPosition(positionBegin - 1)
            } else {
                rv.scrollToPosition(0)
            }
        }
        positionState = positionBegin
    }

    override fun OnCustomClick(v: View, event: MotionEvent) {

    }


    /**
     * Requires managerPhotos, controllerPhotos and the current clip's transition data to be
     * non-null. The seek maximum starts at MAX_DURATION_TRANSITION, is replaced by the item's
     * maxDurationSeekBar, then capped by the clip duration; e.g. 2000 and a clip of 1500 give
     * 1500.
     */
    override fun fillData() {
        val manager = mainEditorActivity.customViewMain.managerPhotos
        val controllerPhotos = manager!!.controllerPhotos!!
        indexItemPhotoWhenShowEditTransition = controllerPhotos.indexItemClipCurrent
        itemPhotoCurrent = controllerPhotos.itemClipCurrent
        itemPhotoCurrent?.let {
            itemDataTransitionCurrent = it.itemPhotoData?.itemDataTransition
            // The setter also shows or hides the time row for this selection.
            positionCurrent = itemDataTransitionCurrent!!.positionTransitionInAdapter
            titleTransitionAdapter?.setIndexSelected1(itemDataTransitionCurrent!!.indexCate)
            transitionDataAdapter?.setIndexSelected1(itemDataTransitionCurrent!!.positionTransitionInAdapter,false)
            recyclerViewCate?.scrollToPosition(itemDataTransitionCurrent!!.indexCate)
            recyclerViewListTransition?.scrollToPosition(itemDataTransitionCurrent!!.positionTransitionInAdapter)
            var mMaxDuration = AppConfig.MAX_DURATION_TRANSITION // ms

            if (itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition?.maxDurationSeekBar != null) {
                mMaxDuration = itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!.maxDurationSeekBar
            }
            if (itemPhotoCurrent!!.duration < mMaxDuration) {
                mMaxDuration = itemPhotoCurrent!!.duration
            }
            seekBar?.let {
                it.max = mMaxDuration

            }
            seekBar?.let {
                // Set after max so the stored time is not clamped to the previous clip's maximum.
                it.progress = itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!.timeTransitionCurrent
            }

            updateText()

        }

    }

    override fun isBackContinue(): Boolean {

        return super.isBackContinue()
    }

    override fun show() {
        Log.d(tag, "EditorTransition show")
        super.show()
        MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_TRANSITION")
    }

    override fun hide() {
        super.hide()
        // Ends the preview window that setTransition opens.
        CustomViewMain.Companion.setPreview(false)
        Log.d("APPLY_TRANSITION", "hide")
    }

    override fun onBack() {
        super.onBack()
    }

    /**
     * Preview is paused first; the loading view is then shown and the apply-to-all work runs in a
     * coroutine.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity.pausePreview({
            mainEditorActivity.showLoading(true)
            GlobalScope.launch {
                ApplyForAllCallBack(this@EditorTransition).invoke()
            }
        }, "EditTransition Apply for all")
    }




    /**
     * Requests the library; a successful response is standardized by StandardizeData and delivered
     * to LoadDataCallback, while failures go to LoadDataTransitionsNoOpCallback.
     */
    private fun loadDataTransitions() {
        APIFactory(mainEditorActivity).getLibraryTransition(
            {
                standardizeData!!.getListData(it, LoadDataCallback(this))
            },
            LoadDataTransitionsNoOpCallback
        )
    }



    /**
     * Hawk is initialised before HawkUtils is created, because favourites are read through it. The
     * list and adapters are built only after the transition list is measured: listDataTransition
     * must exist before initAdapter, and the adapter before the library request returns data.
     */
    override fun onCreate() {
        Hawk.init(mainEditorActivity).build()
        layoutProgressTimeTransition = layout?.findViewById(R.id.layoutProgressTimeTransition)
        seekBar = layout?.findViewById(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)

        loadingAndTryNow =
            LoadingAndTryNow(mainEditorActivity, layout!!, null, OnCreateNoOpCallback)
        loadingAndTryNow?.startLoad()
        recyclerViewCate = layout?.findViewById(R.id.recyclerViewCate)
        recyclerViewListTransition = layout?.findViewById(R.id.recyclerViewListTransition)
        imgFavoriteTransition = layout?.findViewById(R.id.imgFavoriteTransition)
        mPathFolderDownload = createSaveFolderFontDownload(mainEditorActivity)
        mPathFolderExtract = createSaveFolderStickerExtract(mainEditorActivity)
        standardizeData = StandardizeData(mainEditorActivity)
        hawkUtils = HawkUtils<FavoriteTransition>(FOLDER_CACHE_STAR_TRANSITION)

        // Starts each creation with no transition selected, so the time row is hidden.
        itemDataTransitionCurrent = null
        positionCurrent = 0
        AppUtil.getWidthHeightView(recyclerViewListTransition!!) { _, wItem ->
            val wOverlay = wItem * 4 / 5
            this.listDataTransition = ArrayList<ItemDataTransition>()
            widthHeightItemOverlay = WidthHeight(wOverlay, wItem)
            initAdapter()
            loadDataTransitions()
            listener()
        }
    }

    /**
     * The star toggles the favourite state of the last tapped item; before any tap, itemTransition
     * is null and nothing happens.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            imgFavoriteTransition!!,
            object : OnCustomClickListener {

                override fun OnCustomClick(v: View, event: MotionEvent) {
                    itemTransition?.apply {
                        checkFavorite(this)
                    }
                }
            })
    }

    /**
     * Adding or removing a favourite rebuilds the list as listDataDefault with favourites inserted
     * at 1. Every default entry then moves by one, so the adapter's selection is incremented or
     * decremented to stay on the same item; e.g. 5 becomes 6 after adding. The favourite title is
     * added at 0 with the first favourite and removed with the last.
     */
    private fun checkFavorite(item: ItemDataTransition) {
        val isFav: Boolean = hawkUtils!!.isItemExist(item.nameEn,item.keyItem)
        if (!isFav) {
            item.let {
                val favorite = FavoriteTransition(it.nameEn, it.keyItem)
                hawkUtils?.addCacheItem(favorite)
                listDataTransition?.let {
                    it.clear()
                    it.addAll(listDataDefault)
                }
                listDataTransition?.addAll(
                    1,
                    getListDataCache(hawkUtils!!.listAllDataCache)
                )
                transitionDataAdapter?.also { it.indexSelected++ }?.notifyDataSetChanged()
                if (!hawkUtils!!.listAllDataCache.isNullOrEmpty() && titleTransitionAdapter?.listTitle!![0] != mainEditorActivity.resources.getString(
                        R.string.favorite
                    )
                ) {
                    titleTransitionAdapter?.listTitle?.add(
                        0,
                        mainEditorActivity.resources.getString(R.string.favorite)
                    )
                    titleTransitionAdapter?.notifyDataSetChanged()
                }
            }
        } else {
            hawkUtils?.removeItemItemDataTransition(item.nameEn,item.keyItem)
            listDataTransition?.let {
                it.clear()
                it.addAll(listDataDefault)
            }
            // favorites go after the "none" item at index 0
            listDataTransition?.addAll(
                1,
                getListDataCache(hawkUtils!!.listAllDataCache)
            )
            transitionDataAdapter?.also { it.indexSelected-- }?.notifyDataSetChanged()
            if (hawkUtils!!.listAllDataCache
                    .isNullOrEmpty() && titleTransitionAdapter?.listTitle!![0] == mainEditorActivity.resources.getString(
                    R.string.favorite
                )
            ) {
                titleTransitionAdapter?.listTitle?.removeAt(0)
                titleTransitionAdapter?.notifyDataSetChanged()
            }
        }
        viewFavorite()
    }

    /**
     * Returns default items matching stored favourites by nameEn and keyItem, in the stored order;
     * it is empty when either list is empty, and a default duplicated in the list is returned once
     * per copy.
     */
    private fun getListDataCache(listAllDataCache: ArrayList<FavoriteTransition>): ArrayList<ItemDataTransition> {
        val listReturn: ArrayList<ItemDataTransition> = ArrayList()
        if (listAllDataCache.isNullOrEmpty() || listDataDefault.isNullOrEmpty()) return listReturn
        for (i in listAllDataCache.indices) {
            for (j in listDataDefault.indices) {
                if (listDataDefault[j].nameEn == listAllDataCache[i].name && listDataDefault[j].keyItem == listAllDataCache[i].keyItem) {
                    listReturn.add(listDataDefault[j])
                }
            }
        }
        return listReturn
    }

    /**
     * Builds the shown list as blank entry, then the loaded data, and snapshots it into
     * listDataDefault before favourites are inserted at index 1.
     */
    internal fun addListData(listData:ArrayList<ItemDataTransition>){
        listDataTransition?.clear()
        listDataTransition?.addAll(listData)
        listDataTransition?.add(0, ItemDataTransition())
        listDataDefault.also {
            it.addAll(listDataTransition!!)
        }
        listDataTransition?.let {
            it.addAll(
                1,
                getListDataCache(hawkUtils!!.listAllDataCache)
            )
        }
    }


    /**
     * Records the position on the list item so fillData and initAdapter can restore the selection.
     * Items of the server type are downloaded and extracted before they are applied.
     */
    private fun setTransitionWhenItemClick(position: Int, item: ItemDataTransition) {
        imgFavoriteTransition?.visibility = View.VISIBLE
        itemTransition = item
        viewFavorite()
        listDataTransition!![position].positionTransitionInAdapter = position
        if (item.typeTransition != TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
            setTransition(listDataTransition!![position])
        } else {
            downloadTransition(
                item.linkDownload,
                item.nameEn,
                position,
                item,
                { pathFolder, pathFolderZip ->
                    listDataTransition!![position].pathFolderZipOfTransition =
                        pathFolderZip
                    // After extraction, the item records its folder, whether it contains a Mask
                    // entry, and the Mode read from text.json.
                    listDataTransition!![position].apply {
                        pathFolderOfTransition = pathFolder
                        isMask = isTheMaskInFolder(pathFolder)
                        modeDraw = getModeDraw(pathFolder)
                    }
                    setTransition(listDataTransition!![position])
                    addFileSuccess(position)
                },
                SetTransitionWhenItemClickNoOpCallback
            )
        }
    }

    /**
     * Paths follow the name and index; e.g. name A and index 3 extract to A/3 and download
     * A/3.zip. If the extract folder already exists, no network is used and success receives that
     * folder plus /3. The connectivity result is handled on the UI thread; offline shows a toast
     * and calls onFail.
     */
    private fun downloadTransition(
        linkDownloadFull: String,
        nameFolder: String,
        position: Int,
        item: ItemDataTransition,
        onSuccess: (String, String) -> Unit,
        onFail: () -> Unit
    ) {
        val pathFileUnZip = "$mPathFolderExtract/$nameFolder/${item.indexItem}"
        val pathFileExDown = "$mPathFolderDownload/$nameFolder"
        val pathFileZip = "$pathFileExDown/${item.indexItem}.zip"
        if (File(pathFileUnZip).exists()) {
            onSuccess("$pathFileUnZip/${item.indexItem}", pathFileZip)
            return
        }
        mNetworkConnectivity.checkInternetConnection { isConnected ->
            (mainEditorActivity as Activity).runOnUiThread {
                if (isConnected) {
                    TextOnDownloadFile.downloadFileFromServer(
                        linkDownloadFull,
                        pathFileExDown,
                        item.indexItem.toString(),
                        ".zip",
                        UnzipDownloadCallback(pathFileUnZip, onSuccess, item, pathFileZip),
                        DownloadProgressCallback(this),
                        DownloadFailCallback(this, onFail)
                    )
                } else {
                    Toast.makeText(
                        mainEditorActivity,
                        mainEditorActivity.resources.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                    onFail()
                }
            }
        }
    }

    /**
     * Returns true when no other clip in the scanned range uses the given transition folder,
     * meaning its bitmaps may be freed; it returns false when any holder in the chain is null.
     */
    fun check(pathFolderOfTransition: String): Boolean {
        val custom = mainEditorActivity.customViewMain ?: return false
        val mana = custom.managerPhotos ?: return false
        val controll = mana.controllerPhotos ?: return false
        val listItemPhoto = controll.listItemPhoto ?: return false
        for (i in 0 until listItemPhoto.size - 1) {
            val ite = listItemPhoto[i]
            if(ite != itemPhotoCurrent){
                if (ite.itemPhotoData?.itemDataTransition?.pathFolderOfTransition.equals(pathFolderOfTransition)) {
                    return false
                }
            }

        }
        return true
    }

    /**
     * Before the clip's transition is replaced, the bitmaps of its previous server transition are
     * freed if the folder differs and no other clip shares it. The clip then takes clone_2() of
     * the item, is marked as applied by the user, and stores the seek time.
     */
    private fun setTransition(itemDataTransition: ItemDataTransition) {
        itemPhotoCurrent ?: return
        itemDataTransitionCurrent = itemDataTransition
        updateText()
        if ((itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition?.typeTransition is TypeTransition.SEVER) && itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition?.typeTransition != TypeTransition.NONE(
                TypeTransitionNONE.NONE
            )
        ) {
            if (itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition?.pathFolderOfTransition.equals(
                    itemDataTransitionCurrent?.pathFolderOfTransition
                ) == false
            ) {
                itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition?.pathFolderOfTransition?.let {
                    if (check(it)) {
                       managerListBitmapTransition.removeItemDataTransition(itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!)
                    }
                }

            }
        }
        itemPhotoCurrent?.itemPhotoData?.itemDataTransition = itemDataTransitionCurrent?.clone_2()
        itemPhotoCurrent?.itemPhotoData?.itemDataTransition?.typeUserApplyTransitionFrom =
            TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY
        itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!.timeTransitionCurrent = getProgress()
        Log.d("GIOI_TEST_TRANSITION","setTransition --- ${itemPhotoCurrent!!.itemPhotoData!!.idItemPhoto}")
        ControllerPhotos.initDataTransition(mainEditorActivity,itemPhotoCurrent!!,true,true)

        val controll = mainEditorActivity.customViewMain?.managerPhotos?.controllerPhotos
        if(indexItemPhotoWhenShowEditTransition!=null) {
            val listItemPhoto = controll!!.listItemPhoto
            var item = listItemPhoto[indexItemPhotoWhenShowEditTransition!!]
            // 33.33 ms is one frame at 30 fps
            var durationTransition = (itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!.timeTransitionCurrent / AppConfig.FPS_TIME).toInt()
            val startIndex = item.itemPhotoData.endIndexFrame - (durationTransition/2)
            val endIndex = startIndex + durationTransition
            Log.d("GIOI_TEST_TRANSITION_","start = $startIndex")
            CustomViewMain.Companion.setIndexFrame(startIndex)
            CustomViewMain.Companion.setPreviewEndFrame(endIndex)
            CustomViewMain.Companion.setPreview(true)
            Log.d("GIOI_TEST_TRANSITION_","22 CustomViewMain.indexFrame = ${CustomViewMain.Companion.getIndexFrame()}")
            Log.d("GIOI_TEST_TRANSITION_","22 end=$endIndex")
        }
        Log.d(this.tag,"setTransition itemPhotoCurrent!!.itemDataTransition!!.pathFolderOfTransition = ${itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!.pathFolderOfTransition}")
        // Preview replays only after the transition's bitmaps have loaded.
        managerListBitmapTransition.loadListBitmap(itemPhotoCurrent!!.itemPhotoData!!.itemDataTransition!!,mainEditorActivity,true,true){
            Log.d("GIOI_TEST_TRANSITION_","33 CustomViewMain.indexFrame = ${CustomViewMain.Companion.getIndexFrame()}")
            mainEditorActivity.apply {
                rePlayPreview()
            }
        }

    }



    /**
     * Reads text.json in the folder and returns its Mode value; a missing file, invalid JSON or
     * missing key returns an empty string.
     */
    private fun getModeDraw(path: String): String{
        var str = ""
        try {
            val jsonFile = "$path/text.json"
            str = FileInputStream(File(jsonFile)).use {
                val fileChannel = it.channel
                val mappedByteBuffer =
                    fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size())
                return@use Charset.defaultCharset().decode(mappedByteBuffer).toString()
            }
            val json = JSONObject(str)
            str = json.getString("Mode").toString()
        } catch (e: Exception) {
           return ""
        }

        return str
    }
    private fun isTheMaskInFolder(path: String): Boolean {
        val locationMask = "$path/Mask"
        val file = File(locationMask)
        return if (file.exists()) {
            true
        } else {
            false
        }
    }

    /**
     * Changes the clip's existing transition data in place to NONE instead of replacing it, frees
     * its bitmaps when no other clip shares the folder, then clears the folder path. The folder
     * path must be non-null at this point.
     */
    private fun setNoneTransition() {
        itemPhotoCurrent?.apply {
            val itemDataTransition = itemPhotoData?.itemDataTransition
            itemDataTransition?.let {
                imgFavoriteTransition?.visibility = View.GONE
                transitionDataAdapter?.setIndexSelected1(-1,false)
                it.typeUserApplyTransitionFrom = TypeUserApplyTransitionFrom.SET_FROM_USER_APPLY
                it.typeTransition = TypeTransition.NONE(TypeTransitionNONE.NONE)
                it.positionTransitionInAdapter = 0
                itemPhotoCurrent?.updateStateIconTransition()
                if(check(itemPhotoCurrent?.itemPhotoData?.itemDataTransition?.pathFolderOfTransition!!)){
                    managerListBitmapTransition.removeItemDataTransition(it)
                }
                itemDataTransitionCurrent = it
                itemPhotoCurrent?.itemPhotoData?.itemDataTransition?.pathFolderOfTransition = ""
                mainEditorActivity.refreshDraw()
            }
        }
    }

    /**
     * During a drag the value never drops below 100 ms; e.g. dragging to 40 snaps back to 100.
     */
    override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
        if(isStartTrackingTouch) {
            if (getProgress() < 100) {
                seekBar?.let {
                    it.progress = 100
                }
            }
            updateText()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = true
    }

    /**
     * Releasing the bar reapplies the selected entry so the new time reaches the clip and the
     * preview; an index outside the list is ignored.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = false
        val list = this.listDataTransition
        if(list!=null) {
            if (list.size != 0 && positionCurrent >= 0 && positionCurrent < list.size) {
                val item = list[positionCurrent]
                setTransition(item)
            }
        }
    }
    /**
     * Highlights the downloaded item and redraws the list so its download state refreshes.
     */
    private fun addFileSuccess(position:Int){
        transitionDataAdapter?.setIndexSelected1(position,false)
        transitionDataAdapter?.notifyDataSetChanged()
    }

    /**
     * Needs a tapped item, because both of its keys are read with non-null assertions; the star is
     * light for a favourite and dark otherwise.
     */
    private fun viewFavorite(){
        val isFav: Boolean = hawkUtils!!.isItemExist(itemTransition?.nameEn!!,itemTransition?.keyItem!!)
        if(isFav) {
            imgFavoriteTransition!!.setImageResource(R.drawable.ic_star_light)
        }
        else
            imgFavoriteTransition!!.setImageResource(R.drawable.ic_star_dark)
    }

}
