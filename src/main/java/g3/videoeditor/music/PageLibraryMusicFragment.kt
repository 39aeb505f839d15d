/*
 * Shows one page of library music in a RecyclerView and lets the user preview, download and pick a
 * track, handing the pick back through the host activity's result. init must supply the model,
 * moods and page index before the view is created; onViewCreated then fills itemAudioData through
 * loadData, builds PageMusicAdapter over that list and wires its click, required and favourite
 * callbacks. Item clicks drive the shared ControllerMusicPlayerForLibrary player and rebind the
 * host's required button. That button and the adapter's required callback both go through
 * downloadMusic and, once the file sits in AppConfig.pathFolderMusic under the item's keyId, end
 * in finishAndResult.
 */
package g3.videoeditor.music

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk
import g3.module.cropmagic.utils.BaseRx
import g3.version2.music.event.FavoriteListener
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.ItemMood
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.LinearLayoutManagerWrapper
import io.reactivex.ObservableEmitter
import java.io.File
import org.greenrobot.eventbus.EventBus

class PageLibraryMusicFragment : Fragment(R.layout.fragment_library_music) {
    companion object {
        /**
         * Maps a download link to the row progress bar showing it; it lives in the companion, so
         * all pages share it. downloadMusic only reports progress for links that have an entry
         * here.
         */
        val managerDownload: HashMap<String, CircleProgressBar> = HashMap()
        /**
         * Intent extra keys that finishAndResult fills: the link, the saved file path and the
         * name, which callers pass as the item's keyId.
         */
        const val KEY_DOWNLOAD_MP3 = "KEY_DOWNLOAD_MP3"
        const val KEY_PATH_SAVE_MP3 = "KEY_PATH_SAVE_MP3"
        const val KEY_PATH_NAME_MP3 = "KEY_PATH_NAME_MP3"
    }

    /**
     * Set only through init; if any of these three is still null when the view is created, the
     * page stays empty.
     */
    private var libraryMusicModel: LibraryMusicModel? = null
    private var listMoodS: List<ItemMood>? = null
    private var positionPage: Int? = null
    var listMoodData: List<ItemMood>? = null
    /**
     * Rows shown by the adapter, ad placeholders included; the same list object is handed to
     * PageMusicAdapter and to loadAllData, so it is refilled in place rather than replaced.
     */
    var itemAudioData: ArrayList<ItemAudio>? = null
    /**
     * Adapter index of the last clicked row, later read by the host's required button and by
     * downloadMusic; -1 until a row is clicked.
     */
    var position = -1
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    var pageMusicAdapter: PageMusicAdapter? = null
    /**
     * Last clicked item; its keyId names the local file the required button checks.
     */
    var itemAudio: ItemAudio? = null
    var TAG = "CMPFL"

    private fun isPropertyNull(): Boolean {
        if (libraryMusicModel == null) return true
        if (listMoodS == null) return true
        return positionPage == null
    }

    /**
     * Must run before the view is created, because onViewCreated returns early while any argument
     * is missing.
     */
    fun init(
        libraryMusicModel: LibraryMusicModel?,
        listMoodS: List<ItemMood>?,
        positionPage: Int?,
    ) {
        this.libraryMusicModel = libraryMusicModel
        this.listMoodS = listMoodS
        this.positionPage = positionPage
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (isPropertyNull() || activity == null) return
        // Starting from an empty list sends loadData to its mood-flattening branch, or to the
        // favourites branch on page 0 when favourites exist.
        itemAudioData = ArrayList()
        // The adapter does not exist yet, so any loadAllData call made now is skipped and the
        // adapter picks up the filled list when it is constructed; an asynchronous result that
        // arrives later reaches it through loadAllData.
        loadData() //Load Data
        // The trailing callback fires on a favourite change: it reloads the list (page 0 re-reads
        // favourites, other pages refresh rows whose favourite flag went stale) and posts
        // FavoriteListener so other pages can react.
        pageMusicAdapter = PageMusicAdapter(
            requireActivity(),
            libraryMusicModel,
            itemAudioData
        ) { _, _ ->
            loadData()
            val favoriteListener = FavoriteListener()
            EventBus.getDefault().post(favoriteListener)
        }
        pageMusicAdapter?.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Rebinding the required button on each click makes it act on this item; position
                // is stored on the next lines for the same reason.
                itemAudio = itemAudioData!![position]
                listener()
                this@PageLibraryMusicFragment.position = position
                var link = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)
                // The player's url keeps the remote link even when a local copy is played; the
                // download code compares against this remote form to find the track shown in the
                // player.
                ControllerMusicPlayerForLibrary.url = link

                Log.d("LOC_VP_LINK", "link=$link")
                //  file
                val file = File("${AppConfig.pathFolderMusic}/${itemAudioData!![position].keyId}")
                //  check exist file
                if (file.exists()) {
                    // A downloaded copy is played from disk, and the required icon switches to
                    // "add" because no download is needed.
                    link = file.absolutePath
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                } else {
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                }
                ControllerMusicPlayerForLibrary.displayName = "${itemAudioData!![position].audioName}"
                ControllerMusicPlayerForLibrary.idResIcon = itemAudioData!![position].idResIcon
                // The cast requires the host to be LibraryMusicActivity; any other host throws
                // here.
                val activityLibrary = activity as LibraryMusicActivity
                activityLibrary.showViewPlayOnline()
                // The player remembers the source it is playing in pathFile, so a matching link
                // means the same track was clicked again and only play/pause toggles.
                if (link != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d(TAG, "New play")
                    // pathFile is cleared before the previously playing row at positionInAdapter
                    // is redrawn; the clicked row is redrawn once setDataSource calls back.
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(activity!!, link) {
                        Log.d(TAG, "Notifi")
                        pageMusicAdapter?.notifyItemChanged(position)
                    }
                } else {
                    if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                        Log.d(TAG, "Pause")
                        ControllerMusicPlayerForLibrary.onPause()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
                    } else {
                        Log.d(TAG, "Resume")
                        ControllerMusicPlayerForLibrary.onResume()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
                    }
                }
            }
        })

        // Adapter's required action for a row: when the file is missing it is downloaded and the
        // icons are updated; when it already exists, the page and row are remembered and the track
        // is returned at once.
        pageMusicAdapter?.setRequiredListener { position, linkMp3 ->
            val pathFile = AppConfig.pathFolderMusic + "/" + itemAudioData!![position].keyId
            val file = File(pathFile)

            val progressRequired = activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
            // Icons are only switched to "add" when this row is the track currently loaded in the
            // player, so a row action does not change the player bar for another track.
            if (file.exists() && ControllerMusicPlayerForLibrary.url == linkMp3) {
                progressRequired?.visibility = View.GONE
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                pageMusicAdapter?.notifyItemChanged(position)
            } else {
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
            }
            if (!file.exists()) {
                downloadMusic(position) { link ->
                    pageMusicAdapter?.notifyItemChanged(position)

                    // The callback also runs after an error; checking that the file exists tells a
                    // finished download from a failed one.
                    if (file.exists() && ControllerMusicPlayerForLibrary.url == link) {
                        progressRequired?.visibility = View.GONE
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                        pageMusicAdapter?.notifyItemChanged(position)
                    } else {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                    }
                }
            } else {
                // Read back by onViewCreated to scroll to this row the next time this page opens.
                LibraryMusicActivity.positionOld = position
                finishAndResult(linkMp3, pathFile, itemAudioData!![position].keyId!!)
                return@setRequiredListener
            }
        }

        // Set Adapter

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPageMusic)
        recyclerView.adapter = pageMusicAdapter
        // Vertical, not reversed, so row 0 is at the top.
        val layoutManager = LinearLayoutManagerWrapper(activity as Context?, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // // Move into The song last time
        val pageOld = LibraryMusicActivity.pageOld
        // Restores the scroll only on the page that was open last, then resets positionOld to -1
        // so it happens once.
        if (positionPage != null && pageOld == positionPage && LibraryMusicActivity.positionOld != -1) {
            recyclerView.scrollToPosition(LibraryMusicActivity.positionOld)
            LibraryMusicActivity.positionOld = -1
        }
        // // Set Ads on header
        loadAds()
    }

    /**
     * Both views are set together by setViewAds; calling this from onViewCreated and from
     * setViewAds means the ads reach the adapter whichever of the two runs first.
     */
    private fun loadAds() {
        if (viewAds1 != null) {
            pageMusicAdapter?.setViewAds(viewAds1 as ViewGroup, viewAds2 as ViewGroup)
            pageMusicAdapter?.notifyDataSetChanged()
        }
    }

    fun setViewAds(ads1: LinearLayout, ads2: LinearLayout) {
        viewAds1 = ads1
        viewAds2 = ads2
        loadAds()
    }

    fun loadData() {
        // Page 0 shows favourites when any exist. It copies the saved favourites with ad rows removed, so
        // no ad shows on this page.
        if (LibraryMusicActivity.listFavorite.isNotEmpty() && positionPage != null && positionPage == 0) {
            itemAudioData?.clear()
            itemAudioData?.addAll(LibraryMusicActivity.cachedFavorites)
            var listItems2 = ArrayList<ItemAudio>()
            if (itemAudioData != null) {
                for (i in itemAudioData!!.indices) {
                    if (itemAudioData!![i].typeAudio != ItemAudio.TypeAudio.TYPE_ADS) listItems2.add(
                        itemAudioData!![i]
                    )
                }
            }
            itemAudioData?.clear()
            itemAudioData?.addAll(listItems2)
            pageMusicAdapter?.loadAllData(itemAudioData)
        } else if (itemAudioData != null && itemAudioData!!.isNotEmpty() && positionPage != 0) {
            val baseRx = BaseRx()
            baseRx.observableCreate(
                { _: ObservableEmitter<Int> ->
                    val size = itemAudioData!!.size
                    for (i in 0 until size) {
                        val audio = itemAudioData!![i]
                        if (audio.isFavorite && !LibraryMusicActivity.isFavorite("${audio.audioUrl}")) {
                            (context as Activity).runOnUiThread {
                                pageMusicAdapter?.notifyItemChanged(i)
                            }
                        }
                    }
                },
                {

                },
                {

                }
            )
        } else {
            val baseRx = BaseRx()
            // Flattens every mood's audio list into one list off the main thread and emits it
            // once; the second lambda then replaces itemAudioData with the result.
            baseRx.observableCreate(
                { emitter: ObservableEmitter<ArrayList<ItemAudio>> ->
                    listMoodData = listMoodS
                    val listAll = ArrayList<ItemAudio>()
                    listMoodS?.forEach {
                        val listAudio = it.listAudio
                        // A mood whose listAudio is null throws here.
                        listAll.addAll(listAudio!!)
                    }
                    // Insert an ad item before the third item, then one after every 13 items

                    var listItems1 = ArrayList<ItemAudio>()
                    listItems1.clear()
                    var firstAds = false
                    var secondAds = 0
                    for (i in listAll.indices) {
                        if (i == 2) {
                            val itemAds = ItemAudio()
                            itemAds.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                            listItems1.add(itemAds)
                            firstAds = true
                        }
                        // secondAds counts items from the first ad onward; it reaches 14 after 13
                        // more items, adds an ad and restarts at 1. With 30 songs, ads come before
                        // song indices 2, 15 and 28, giving 33 rows; with fewer than 3 songs no ad
                        // is added.
                        if (firstAds) secondAds++
                        if (secondAds == 14) {
                            val itemAds = ItemAudio()
                            itemAds.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                            listItems1.add(itemAds)
                            secondAds = 1
                        }
                        listItems1.add(listAll[i])
                    }
                    emitter.onNext(listItems1)
                },

                {
                    itemAudioData?.clear()
                    itemAudioData?.addAll(it)
                    pageMusicAdapter?.loadAllData(itemAudioData)
                },
                {

                }
            )
        }
    }

    /**
     * Replaces the host's required-button handler, so only the latest clicked item is acted on. An
     * existing file finishes at once with its local path as both link and save path; otherwise the
     * icon gives way to the progress ring until downloadMusic calls back.
     */
    private fun listener() {
        activity?.findViewById<FrameLayout>(R.id.btnRequiredHome)?.setOnClickListener {
            val progressRequired = activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            val file = File("${AppConfig.pathFolderMusic}/${itemAudio?.keyId}")
            if (file.exists()) {
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                val path =
                    "${AppConfig.pathFolderMusic}/${itemAudio?.keyId}"
                // Reads keyId from the row at position rather than from itemAudio; both are set by
                // the same click, so they name the same item.
                val keyId = itemAudioData!![position].keyId!!
                finishAndResult(path, path, keyId)
                return@setOnClickListener
            } else {
                progressRequired?.visibility = View.VISIBLE
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE
                downloadMusic(position) { link ->
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                    // The "add" icon is shown only if the file now exists and the player still
                    // holds this link; on a failed download or a different track, the download
                    // icon returns.
                    if (file.exists() && ControllerMusicPlayerForLibrary.url == link) {
                        progressRequired?.visibility = View.GONE
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                        pageMusicAdapter?.notifyItemChanged(position)
                    } else {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                    }
                }
            }
        }
    }

    // Download File MP3
    private fun downloadMusic(
        position: Int,
        onDownloadSuccess: (String) -> Unit,
    ) {
        // An empty list or a negative position calls back with the text "null" instead of a link,
        // so callers' url comparison fails unless url holds that same text.
        if (itemAudioData?.isEmpty()!! || position < 0) {
            onDownloadSuccess("null")
            return
        }
        val link = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)
        val file = File("${AppConfig.pathFolderMusic}/${itemAudioData!![position].keyId}")
        // An already downloaded file calls back at once and starts no new download.
        if (file.exists()) {
            onDownloadSuccess(link)
            return
        }
        // Sets the row's download flag and redraws the row; the flag is cleared in both the
        // completion and error callbacks.
        itemAudioData!![position].isStartDownload = true
        pageMusicAdapter?.notifyItemChanged(position)
        val progressRequired = activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
        val linkDownloadItemMusic = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)
        AppUtil.downloadFile(link, AppConfig.pathFolderMusic, itemAudioData!![position].keyId!!, { process ->
            if (managerDownload.size <= 0 || !managerDownload.containsKey(link)) return@downloadFile
            val circleProgressBar = managerDownload[link]
            // The host's ring only follows this download while the player holds the same link; the
            // row's own bar updates only while it is attached to a window.
            if (link == linkDownloadItemMusic && ControllerMusicPlayerForLibrary.url == link) {
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE
                progressRequired?.visibility = View.VISIBLE
                progressRequired?.setProgress(process)
            }
            if (circleProgressBar?.isAttachedToWindow == true) circleProgressBar.setProgress(process)
        }, object : OnDownloadListener {
            // onDownloadSuccess runs on the UI thread because callers touch views.
            override fun onDownloadComplete() {
                activity?.runOnUiThread {
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                    onDownloadSuccess(link)
                }
                // isStartDownload is cleared whether the download succeeds or fails.
                itemAudioData!![position].isStartDownload = false
            }

            // A failure calls the same callback with the link; the callers' file.exists() check
            // then sends them to the download icon.
            override fun onError(error: com.downloader.Error?) {
                itemAudioData!![position].isStartDownload = false
                activity?.runOnUiThread {
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                    if (ControllerMusicPlayerForLibrary.url == link) progressRequired?.visibility = View.GONE
                    pageMusicAdapter?.notifyItemChanged(position)
                    onDownloadSuccess(link)
                }
            }
        })
    }

    /**
     * Saves the favourites list with Hawk when Hawk is built, clears the player url, and finishes
     * the host with RESULT_OK and the three extras. requireActivity throws IllegalStateException
     * when the fragment is detached; that is caught, so no result is set.
     */
    private fun finishAndResult(link: String?, savePathMp3: String?, nameMp3: String?) {
        try {
            if (activity == null) return
            if (Hawk.isBuilt()) Hawk.put("KEY_CACHE_FAVORITE_LIBRARY_MUSIC", LibraryMusicActivity.listFavorite)
            ControllerMusicPlayerForLibrary.url = ""
            val returnIntent = Intent()
            returnIntent.putExtra(KEY_DOWNLOAD_MP3, link)
            returnIntent.putExtra(KEY_PATH_SAVE_MP3, savePathMp3)
            returnIntent.putExtra(KEY_PATH_NAME_MP3, nameMp3)
            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
            requireActivity().finish()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
