/*
 * Lets the user pick a music track, either from an online library loaded through APIFactory or
 * from audio on the device, and returns its link, saved path and name as an OK activity result.
 * onCreate binds the views, shows a loading popup and asks for audio permissions. Once they are
 * granted, whenPermissionGranted uses the KEY_SHOW_LIB extra to choose the online branch
 * (loadDataApi, genre pages, search list, streaming and download) or the device branch
 * (getDataLibrary). Favorites and the mood filter selection are kept in Hawk through companion
 * state shared by every instance. While the activity is started, FavoriteListener events from
 * EventBus rebuild the pager pages through addPage.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.dinuscxj.progressbar.CircleProgressBar
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.music.FileAudioHandle
import g3.version2.music.adapter.DeviceMusicAdapter
import g3.version2.music.entities.DeviceMusicModel
import g3.version2.music.event.FavoriteListener
import g3.version2.music.utils.KeyboardUtils
import g3.version2.music.utils.RxSearchObservable
import g3.videoeditor.AppConfig
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageLibraryMusicFragment
import g3.videoeditor.music.PageMusicAdapter
import g3.videoeditor.music.TitleLibraryMusicAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupFilterMood
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.UtilActivity
import g3.videov2.module.medialoader.bean.AudioResult
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity

import java.io.File
import kotlin.jvm.internal.Ref

import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.T

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnCustomClickListener so that the scale-on-touch helper set up in onCreate can send
 * back and filter taps to OnCustomClick.
 */
class LibraryMusicActivity : FragmentActivity(), OnCustomClickListener {
    /**
     * Handles the two views registered in onCreate and tells them apart by view id.
     */
    override fun OnCustomClick(v: View, event: MotionEvent?) {
        when (v.id) {
            R.id.btnBackLibraryMusic -> {
                onBackPressed()
            }
            R.id.btnFilterMood -> {
                // Needs libraryMusicModel and its listMoodEn, which are only set in loadDataApi's
                // success callback. Tapping the filter earlier makes the !! throw.
                PopupFilterMood(this, libraryMusicModel!!.listMoodEn!!) {
                    // When the popup's callback runs, this saves whatever listFilterMoodSelect
                    // holds at that moment to Hawk, using the cachedFilterMoodSelect setter.
                    cachedFilterMoodSelect = listFilterMoodSelect
                    // Replacing the adapter with a new one over the same listItem makes the pager
                    // bind its pages again. The pager then jumps, without animation, back to
                    // positionState, the last tab recorded by autoScrollPositionTitle.
                    pagerAdapter =
                        MusicViewPagerAdapter(supportFragmentManager, listItem)
                    viewPagerMusic.adapter = (pagerAdapter)
                    viewPagerMusic.setCurrentItem(positionState, false)
                }.show()
            }
        }
    }

    /**
     * Holds the Hawk keys, the favorite and mood-filter state, and the launch helpers. They are
     * shared across instances and reachable without an activity.
     */
    companion object {
        const val TAG = "LibraryMusicActivity"

        /** Favorite */
        const val KEY_CACHE_FAVORITE = "KEY_CACHE_FAVORITE_LIBRARY_MUSIC"

        /**
         * Reads Hawk again on every access. When the key has never been written it returns a new
         * empty list.
         */
        val cachedFavorites: ArrayList<ItemAudio>
            get() = if (Hawk.contains(KEY_CACHE_FAVORITE)) Hawk.get(KEY_CACHE_FAVORITE) else ArrayList()

        /** Filter Mood Select */
        const val KEY_CACHE_LIST_FILTER_MOOD = "KEY_CACHE_LIST_FILTER_MOOD"
        /**
         * Intent extra read by whenPermissionGranted. Only the value KEY_ONLINE selects the online
         * branch; KEY_OFFLINE, any other value or a missing extra gives the device-music branch.
         */
        const val KEY_SHOW_LIB = "KEY_SHOW_LIB"
        const val KEY_ONLINE = "KEY_ONLINE"
        const val KEY_OFFLINE = "KEY_OFFLINE"
        /**
         * In-memory mood selection. loadDataApi loads it from cachedFilterMoodSelect, and the
         * filter popup callback writes it back.
         */
        var listFilterMoodSelect: ArrayList<String> = ArrayList()

        /**
         * The setter's parameter has the same name as the companion field and shadows it, so the
         * value stored is the one passed in.
         */
        var cachedFilterMoodSelect: ArrayList<String>
            get() = if (Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) Hawk.get(KEY_CACHE_LIST_FILTER_MOOD) else ArrayList()
            set(listFilterMoodSelect) {
                Hawk.put(KEY_CACHE_LIST_FILTER_MOOD, listFilterMoodSelect)
            }

        /**
         * Seeds the cache only when no selection is stored yet, so a saved selection survives
         * later loads. After clearCache deletes the key, the next call seeds it again.
         */
        fun initListFilterMoodSelect(listFilterMoodSelect: ArrayList<String>) {
            if (!Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) {
                cachedFilterMoodSelect = listFilterMoodSelect
            }
        }

        /** Favorite */
        var listFavorite: ArrayList<ItemAudio> = ArrayList()

        /**
         * Reloads listFavorite from Hawk, then removes the first entry whose audioUrl matches. It
         * iterates over a toList copy so that removing does not disturb the loop. Because of the
         * break, duplicates after the first stay. The list is written back even when nothing
         * matched.
         */
        fun removeFavorite(linkMp3: String) {
            listFavorite.clear()
            listFavorite.addAll(cachedFavorites)
            for (itemAudio in listFavorite.toList()) {
                if (itemAudio.audioUrl == linkMp3) {
                    listFavorite.remove(itemAudio)
                    break // Exit the loop after removing one item
                }
            }

            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }

        /**
         * Ad rows are never stored. The item is flagged as favorite and put at index 0, so the
         * newest favorite comes first. There is no check for an existing entry: adding the same
         * track twice stores it twice, and removeFavorite then drops one entry per call.
         */
        fun addFavorite(itemFavoriteLibraryMusic: ItemAudio) {
            if (itemFavoriteLibraryMusic.typeAudio == ItemAudio.TypeAudio.TYPE_ADS) return
            itemFavoriteLibraryMusic.isFavorite = true
            listFavorite.clear()
            listFavorite.addAll(cachedFavorites)
            listFavorite.add(0, itemFavoriteLibraryMusic)
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }

        /**
         * As a side effect, refreshes listFavorite from Hawk before a linear scan comparing
         * audioUrl against linkMp3.
         */
        fun isFavorite(linkMp3: String): Boolean {
            listFavorite.clear()
            listFavorite.addAll(cachedFavorites)
            for (itemFavoriteLibraryMusic in listFavorite) {
                if (itemFavoriteLibraryMusic.audioUrl == linkMp3) {
                    return true
                }
            }
            return false
        }

        /**
         * Does not start the activity here. It passes a LibraryMusicStartLauncher holding the
         * activity, key and launcher to whatever handler MainEditorActivity.onStartLibrary holds.
         */
        fun startActivityLibraryMusic(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
            key: String,
        ) {
            MainEditorActivity.onStartLibrary.invoke(
                LibraryMusicStartLauncher(activity, key, resultActivity)
            )
        }

        /**
         * Launches this activity directly through the result launcher. The caller receives the
         * extras set in finishAndResult.
         */
        fun startActivityLibraryMusicFromHome(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
            key: String,
        ) {
            val intent = Intent(activity, LibraryMusicActivity::class.java)
            intent.putExtra(KEY_SHOW_LIB, key)
            resultActivity.launch(intent)
        }

        /** Download */
        var pageOld = 0
        /**
         * positionOld is -1 while no track has been chosen. It is set to the chosen row just
         * before finishAndResult. clearCache resets both values and deletes only the mood filter
         * cache; favorites stay stored.
         */
        var positionOld = -1
        fun clearCache() {
            pageOld = 0
            positionOld = -1
            Hawk.delete(KEY_CACHE_LIST_FILTER_MOOD)
        }
    }

    /**
     * Runs at construction, before onCreate, and replaces the shared listFavorite with a fresh
     * read from Hawk.
     */
    init {
        listFavorite = cachedFavorites
    }

    /**
     * Plain holder for a download link, the path the file is saved to, and a track name.
     */
    class ItemFavoriteLibraryMusic(
        var linkDownloadMp3: String,
        var pathSaveFile: String,
        var nameMp3: String,
    )

    //region: key Data
    lateinit var cgMusicLayoutOffline: RelativeLayout
    /**
     * These lateinit views are bound in onCreate. Touching any of them before setContentView has
     * run throws.
     */
    lateinit var playerOnlineView: RelativeLayout

    lateinit var imgCloseSearch: ImageView
    lateinit var btnFilterMood: RelativeLayout
    lateinit var cgDeviceMusicLayoutBack: RelativeLayout
    lateinit var viewPagerMusic: ViewPager2
    lateinit var recyclerViewTitleLibraryMusic: RecyclerView
    lateinit var btnBackLibraryMusic: RelativeLayout
    lateinit var cgDeviceMusicTvNoMusic: TextView
    lateinit var cgDeviceMusicRvMusic: RecyclerView
    lateinit var cgMusicLayoutOnline: RelativeLayout
    lateinit var rlNotMusic: LinearLayout


    lateinit var edtSearchHd: EditText
    lateinit var rcViewSearch: RecyclerView
    lateinit var rlListViewSearch: RelativeLayout

    /**
     * The device adapter is created in addItemToListSong; the pager adapter is created in
     * loadDataApi and again after a mood filter change.
     */
    var deviceMusicAdapter: DeviceMusicAdapter? = null
    var pagerAdapter: MusicViewPagerAdapter? = null

    /**
     * itemAudio and position describe the search row tapped last; listenerAudio's button acts on
     * them. Each tap resets isDownload to false, and that button finishes with a result only while
     * it is false.
     */
    var itemAudio: ItemAudio? = null
    var position = -1
    var isDownload = false

    /**
     * libraryMusicModel stays null until the API call succeeds. Every method that dereferences it
     * with !! must run after that.
     */
    var apiFactory: APIFactory? = null
    var libraryMusicModel: LibraryMusicModel? = null
    var pageMusicAdapter: PageMusicAdapter? = null
    var titleLibraryMusicAdapter: TitleLibraryMusicAdapter? = null

    /**
     * itemAudioData is every track of every mood of every genre, flattened; it is the search
     * source. listSearchOnline is the same list object given to PageMusicAdapter. Search results
     * refill it in place before the adapter is notified.
     */
    var itemAudioData: ArrayList<ItemAudio>? = null
    var listSearchOnline: ArrayList<ItemAudio>? = null

    /**
     * Filled by loadAdsFragment only for users who are not VIP; otherwise they stay null.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    var popupLoading: PopupLoading? = null

    private var keyboardUtils: KeyboardUtils? = KeyboardUtils()
    /**
     * Created in searchView and watches edtSearchHd.
     */
    private var rxSearchObservable: RxSearchObservable? = null

    /**
     * Passed both to requestPermissionsActivity and to handleOnRequestPermissionResult, so the
     * result callback can match the request.
     */
    val requestPermissionCodeCurrent: Int = 10010

    /**
     * Called from loadDataApi's success callback once libraryMusicModel is set. Example: 2 genres,
     * each with 3 moods of 10 tracks, gives itemAudioData 60 items. searchView must run after this
     * flattening, because it hands itemAudioData to the search observer.
     */
    private fun createAdapter() {
        itemAudioData = ArrayList()
        listSearchOnline = ArrayList()
        for (i in 0 until libraryMusicModel!!.data!!.listGenre!!.size) {
            for (moodItem in libraryMusicModel!!.data!!.listGenre!![i].listMood!!) {
                itemAudioData!!.addAll(moodItem.listAudio!!)
            }
        }

        searchView()

        AppUtil.getWidthScreen(this)

        pageMusicAdapter = PageMusicAdapter(
            this,
            libraryMusicModel,
            listSearchOnline!!,
            LibraryMusicCreateAdapterCallback
        )
        // A tap on a search row either starts that row's track or toggles pause and resume when
        // the row is already loaded.
        pageMusicAdapter?.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Starts as the remote link. It is replaced below by the local file path when the
                // track was already downloaded.
                var linkMusic = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listSearchOnline!!, position)
                isDownload = false

                // Rebinds the required button on every tap, so it acts on the row that was just
                // tapped.
                listenerAudio()

                itemAudio = listSearchOnline!![position]

                this@LibraryMusicActivity.position = position
                // The player's name, icon and url are set before the player layout is shown.
                ControllerMusicPlayerForLibrary.displayName = listSearchOnline!![position].audioName.toString()
                ControllerMusicPlayerForLibrary.idResIcon = listSearchOnline!![position].idResIcon
                ControllerMusicPlayerForLibrary.url = linkMusic
                showViewPlayOnline()

                // Downloads are stored under AppConfig.pathFolderMusic, named by keyId. Whether
                // that file exists decides between the add icon and the download icon.
                val pathFolderMusic = AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId
                val fileMusic = File(pathFolderMusic)
                if (fileMusic.exists()) {
                    linkMusic = fileMusic.absolutePath
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                } else {
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                }
                // Compares the resolved link with the player's current pathFile. Example: the
                // first tap on row 3 differs, so the row loads as a new source. A second tap on
                // row 3 matches, so the track pauses if playing and resumes otherwise.
                if (linkMusic != ControllerMusicPlayerForLibrary.pathFile) {

                    Log.d(TAG, "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    // pathFile is cleared and the row at the player's previous positionInAdapter
                    // is redrawn before the new source is set.
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(
                        this@LibraryMusicActivity,
                        linkMusic,
                        NotifyPageMusicItemChanged(this@LibraryMusicActivity, position)
                    )
                } else {
                    if (ControllerMusicPlayerForLibrary.mediaPlayer?.isPlaying == true) {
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
        // Vertical list used for the search results in rcViewSearch.
        val layoutManager1 = LinearLayoutManager(this)
        layoutManager1.orientation = LinearLayoutManager.VERTICAL
        // Required button inside a search row. If the file is already saved, it records
        // positionOld and returns the result at once; otherwise DownloadUrlCallback receives the
        // download's outcome.
        pageMusicAdapter?.setRequiredListener { position, linkMp3 ->
            val pathFolderMusic = AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId
            val fileMusic = File(pathFolderMusic)

            val progressDownloadFileMusicHome =
                findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            // The add icon is shown only when the file exists and the player's url is this row's
            // link. In every other case the download icon is shown.
            findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
            if (fileMusic.exists()) {
                if (ControllerMusicPlayerForLibrary.url == linkMp3) {
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                    pageMusicAdapter?.notifyItemChanged(position)
                } else {
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                }
            } else {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
            }

            // The file's existence is checked again here, and that check decides between finishing
            // with a result and downloading.
            if (fileMusic.exists()) {
                positionOld = position
                finishAndResult(linkMp3, pathFolderMusic, listSearchOnline!![position].keyId!!)
            } else {

                downloadMusic(
                    position,
                    DownloadUrlCallback(this, position, fileMusic, progressDownloadFileMusicHome)
                )
            }
        }
        rcViewSearch.layoutManager = layoutManager1
        rcViewSearch.adapter = pageMusicAdapter
        pageMusicAdapter?.notifyDataSetChanged()
    }

    /**
     * If the file already exists, the callback gets the remote link and nothing is downloaded.
     * Otherwise the row is marked isStartDownload and redrawn, and AppUtil.downloadFile saves into
     * AppConfig.pathFolderMusic under keyId. DownloadPercentCallback receives the link through a
     * Ref.ObjectRef.
     */
    private fun downloadMusic(position: Int, onDownloadSuccess: (String) -> Unit) {
        val linkDownloadMusic =
            APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listSearchOnline!!, position)
        val pathFolderMusic = AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId
        val fileMusic = File(pathFolderMusic)
        if (fileMusic.exists()) {
            onDownloadSuccess(linkDownloadMusic)
            return
        }
        Log.d(TAG, "Music linkDownloadMusic = $linkDownloadMusic")
        Log.d(TAG, "Music pathSaveFile = $pathFolderMusic")
        listSearchOnline!![position].isStartDownload = true
        // Keeps the item itself rather than the index, because search results may replace
        // listSearchOnline before the download ends.
        val itemDownload = listSearchOnline!![position]
        pageMusicAdapter?.notifyItemChanged(position)

        val progressDownloadFileMusicHome =
            findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
        AppUtil.downloadFile(linkDownloadMusic,
            AppConfig.pathFolderMusic,
            listSearchOnline!![position].keyId!!,
            DownloadPercentCallback(
                this,
                Ref.ObjectRef<String>().apply { element = linkDownloadMusic },
                progressDownloadFileMusicHome
            ),
            object : OnDownloadListener {
                // The success callback is posted to the UI thread. isStartDownload is cleared
                // after that post, outside the posted block.
                override fun onDownloadComplete() {
                    this@LibraryMusicActivity.runOnUiThread {
                        findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                        onDownloadSuccess(linkDownloadMusic)
                    }
                    itemDownload.isStartDownload = false
                }

                // Clears the row's download flag and redraws the row if indexOf still finds it.
                // indexOf returns -1 when a new search has removed the item, and then no redraw is
                // made. A failure message is shown.
                override fun onError(error: com.downloader.Error) {
                    Log.e(TAG, "Music onError error = $error")
                    this@LibraryMusicActivity.runOnUiThread {
                        itemDownload.isStartDownload = false
                        val index = listSearchOnline!!.indexOf(itemDownload)
                        if (index >= 0) pageMusicAdapter?.notifyItemChanged(index)
                        T.show(R.string.download_fail)
                    }
                }
            })
    }

    /**
     * Saves favorites only if Hawk has been built. It puts the three extras and sets RESULT_OK
     * before finish, so the launcher that started this activity receives them.
     */
    private fun finishAndResult(link: String, pathSave: String, nameMp3: String) {
        if (Hawk.isBuilt()) {
            Hawk.put(
                KEY_CACHE_FAVORITE,
                listFavorite
            )
        }

        val returnIntent = Intent()
        returnIntent.putExtra("KEY_DOWNLOAD_MP3", link)
        returnIntent.putExtra("KEY_PATH_SAVE_MP3", pathSave)
        returnIntent.putExtra("KEY_PATH_NAME_MP3", nameMp3)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Full-screen mode is requested before super.onCreate, and a RuntimeException from that
     * request is only printed. The loading popup shown here is dismissed later by
     * addItemToListSong, checkDataAudioResult or loadDataApi.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            UtilActivity.requestFullScreen(this)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_music_activity)
        playerOnlineView = findViewById(R.id.playerOnlineView)


        //region: Find View Id
        btnBackLibraryMusic = findViewById(R.id.btnBackLibraryMusic)!!
        btnFilterMood = findViewById(R.id.btnFilterMood)!!
        imgCloseSearch = findViewById(R.id.imgCloseSearch)!!
        edtSearchHd = findViewById(R.id.edtSearchHd)!!

        cgDeviceMusicLayoutBack = findViewById(R.id.cgDeviceMusicLayoutBack)!!
        viewPagerMusic = findViewById(R.id.viewPagerMusic)!!
        recyclerViewTitleLibraryMusic = findViewById(R.id.recyclerViewTitleLibraryMusic)!!

        cgDeviceMusicTvNoMusic = findViewById(R.id.cgDeviceMusicTvNoMusic)!!
        cgDeviceMusicRvMusic = findViewById(R.id.cgDeviceMusicRvMusic)!!
        cgMusicLayoutOnline = findViewById(R.id.cgMusicLayoutOnline)!!
        rlNotMusic = findViewById(R.id.rlNotMusic)
        rcViewSearch = findViewById(R.id.rcViewSearch)
        rlListViewSearch = findViewById(R.id.rlListViewSearch)

        cgMusicLayoutOffline = findViewById(R.id.cgMusicLayoutOffline)!!
        //endregion

        //region: Init Listener
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBackLibraryMusic, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnFilterMood, this)
        //endregion

        popupLoading = PopupLoading(this) {}
        showLoadingData()

        listener()
        requestMultiplePermissionWithListener(
            requestPermissionCodeCurrent, PermissionConstants.listPermissionsAudio
        )
    }

    /**
     * Routes the three outcomes of the permission request: granted loads the data, permanently
     * denied shows the settings dialog, and rationale shows the allow dialog.
     */
    private fun requestMultiplePermissionWithListener(
        requestCode: Int, typePermissions: Array<String>
    ) {
        requestPermissionsActivity(
            this, typePermissions, requestCode, object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    MyLog.d(
                        "requestMultiplePermissionWithListener",
                        "requestMultiplePermissionWithListener onPermissionGranted"
                    )
                    whenPermissionGranted()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    MyLog.d(
                        "requestMultiplePermissionWithListener",
                        "onPermissionPermanentlyDenied"
                    )
                    // Two actions are given for the denied dialog: one that can open the app
                    // settings through openAppSetting, and one for the other choice.
                    PermissionAppUtils.showDialogDenied(
                        this@LibraryMusicActivity,
                        OpenSettingsDeniedAction(openAppSetting, this@LibraryMusicActivity),
                        PermissionPermanentlyDeniedAction(this@LibraryMusicActivity)
                    )
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    MyLog.d(
                        "requestMultiplePermissionWithListener",
                        "onPermissionRationaleShouldBeShown"
                    )
                    // The allow action holds requestPermission so the request can be made again.
                    PermissionAppUtils.showDialogAllow(
                        this@LibraryMusicActivity,
                        PermissionRationaleAllowedAction(requestPermission),
                        PermissionRationaleCancelledAction(this@LibraryMusicActivity)
                    )
                }
            }
        )
    }

    /**
     * Can be reached both from the request listener and from onRequestPermissionsResult. The work
     * is posted to the UI thread either way. On the online branch, ads are requested before the
     * layout switches and the API call starts.
     */
    fun whenPermissionGranted() {
        this@LibraryMusicActivity.runOnUiThread {
            if (intent.getStringExtra(KEY_SHOW_LIB) == KEY_ONLINE) {

                loadAdsFragment()

                hideOffline()
                loadDataApi()
            } else {
                showViewOffline()
                getDataLibrary()
            }
        }
    }

    /**
     * Forwards the system result to handleOnRequestPermissionResult along with this activity's
     * request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this, requestPermissionCodeCurrent, requestCode, permissions, grantResults,
            object : PermissionResultListener {
                override fun onPermissionGranted() {
                    MyLog.d(
                        "requestMultiplePermissionWithListener",
                        "onRequestPermissionsResult onPermissionGranted"
                    )
                    whenPermissionGranted()
                }

                // Shows a short toast and closes the activity without setting a result.
                override fun onPermissionPermanentlyDenied() {
                    MyLog.d(
                        "requestMultiplePermissionWithListener",
                        "onRequestPermissionsResult onPermissionPermanentlyDenied"
                    )
                    this@LibraryMusicActivity.runOnUiThread {
                        Toast.makeText(
                            this@LibraryMusicActivity,
                            resources.getString(R.string.message_permission_cancel),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    finish()
                }

                override fun onPermissionRationaleShouldBeShown() {
                    MyLog.d(
                        "requestMultiplePermissionWithListener",
                        "onRequestPermissionsResult onPermissionRationaleShouldBeShown"
                    )
                    PermissionAppUtils.showDialogAllow(this@LibraryMusicActivity,
                        ShowDialogAllowAction(this@LibraryMusicActivity),
                        ShowDialogCancelAction(this@LibraryMusicActivity)
                    )
                }
            })
    }

    /**
     * Pages for viewPagerMusic. The same list object is given to MusicViewPagerAdapter, so addPage
     * changes it in place and then notifies the adapter.
     */
    var listItem: ArrayList<Fragment> = ArrayList()

    /**
     * With a null or empty list, only the no-music text is shown. Thumbnail size is 15% of the
     * screen width, for example 1080 px gives 162f. loadAds must run after the adapter exists,
     * because it hands the ad views to it. The loading popup is hidden on both paths.
     */
    private fun addItemToListSong(listMusic: ArrayList<DeviceMusicModel>?) {
        if (listMusic != null && listMusic.size > 0) {
            cgDeviceMusicTvNoMusic.visibility = View.GONE
            val width = AppUtil.getWidthScreen(this)
            val s = (width / 100f) * 15
            deviceMusicAdapter = DeviceMusicAdapter(this, listMusic, s, s)
            loadAds()
            deviceMusicAdapter?.setOnItemClick(SongItemClickListener(listMusic, this))
            // Picking a device track returns at once, with its folder path and title.
            deviceMusicAdapter?.setRequiredListener { position, linkMp3, pathFolderMusic, title ->
                positionOld = position
                finishAndResult(linkMp3, pathFolderMusic, title)
            }

            cgDeviceMusicRvMusic.adapter = deviceMusicAdapter
            cgDeviceMusicRvMusic.layoutManager = GridLayoutManager(this, 1)
        } else {
            cgDeviceMusicTvNoMusic.visibility = View.VISIBLE
        }
        hideLoadingData()
    }

    /**
     * Returns the duration metadata parsed as an Int. It returns 0 when the key is absent or when
     * anything throws, including text that is not a number.
     */
    private fun getDuration(path: String): Int {
        try {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(path)
            val duration =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (duration != null) {
                return duration.toInt()
            }
        } catch (e: Exception) {
            return 0
        }
        return 0
    }

    /**
     * Rebinds the required button to return a device file, passing its path as both link and save
     * path. If the file no longer exists, the tap does nothing.
     */
    fun clickDevice(pathSaveFile: String, nameMp3: String) {
        findViewById<FrameLayout>(R.id.btnRequiredHome)?.setOnClickListener {
            val fileMusic = File(pathSaveFile)

            if (fileMusic.exists()) {
                positionOld = position
                finishAndResult(pathSaveFile,pathSaveFile, nameMp3)
            }
        }
    }

    /**
     * Required button under the online player. An existing file finishes with its local path used
     * as both link and save path, and keyId as the name. A missing file starts downloadMusic for
     * the activity's current position.
     */
    private fun listenerAudio() {
        findViewById<FrameLayout>(R.id.btnRequiredHome)?.setOnClickListener {
            val progressDownloadFileMusicHome =
                findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            val pathFolderMusic = AppConfig.pathFolderMusic + "/" + itemAudio?.keyId
            val fileMusic = File(pathFolderMusic)

            if (fileMusic.exists()) {
                positionOld = position
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                if (!isDownload) {
                    Log.d("LOC_VP_MUSIC", "finishAndResult")
                    finishAndResult(pathFolderMusic,pathFolderMusic, itemAudio!!.keyId!!)
                }
            } else {
                downloadMusic(
                    position,
                    DownloadCompleteCallback(this, progressDownloadFileMusicHome, fileMusic)
                )
            }
        }
    }

    /**
     * Reuses the loaded AudioResult when FileAudioHandle already has one. Otherwise it shows the
     * no-music text first and loads; addItemToListSong hides that text once tracks arrive.
     */
    private fun getDataLibrary() {
        showLoadingData()
        val audioResult = FileAudioHandle.instance.getAudioResult()
        if (audioResult == null) {
            cgDeviceMusicTvNoMusic.visibility = View.VISIBLE
            FileAudioHandle.instance
                .loadAudioOnDevices(this, object : FileAudioHandle.IOnAudioLoaderCallback {
                    override fun onResult(result: ArrayList<DeviceMusicModel>?) {
                        addItemToListSong(result)
                    }
                })
        } else {
            checkDataAudioResult(audioResult)
        }
    }

    /**
     * An empty result hides the loader and keeps the no-music text. Otherwise the song list is
     * built from FileAudioHandle.instance.listMusic, not from result.items.
     */
    private fun checkDataAudioResult(result: AudioResult) {
        if (result.items.isEmpty()) {
            cgDeviceMusicTvNoMusic.visibility = View.VISIBLE
            hideLoadingData()
        } else {
            cgDeviceMusicTvNoMusic.visibility = View.GONE
            addItemToListSong(FileAudioHandle.instance.listMusic)
        }
    }

    /**
     * VIP users get no ads. Otherwise two containers each get a loading placeholder, a small
     * native ad is requested into each, and both containers go to the device adapter.
     */
    private fun loadAds() {
        if (!InApp.isVip()) {
            // Layout 1
            val viewADS1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewADS1.addView(
                View.inflate(
                    this, R.layout.layout_loading_ads_small_90dp, null
                )
            )

            InstanceConnectLibWithAds.loadAdsNative(
                R.layout.admob_native_ad_small_music_layout,
                viewADS1,
                InstanceConnectLibWithAds.nativeSmall
            )
            // Layout 2
            val viewADS2 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewADS2.addView(
                View.inflate(
                    this, R.layout.layout_loading_ads_small_90dp, null
                )
            )
            InstanceConnectLibWithAds.loadAdsNative(
                R.layout.admob_native_ad_small_music_layout,
                viewADS2,
                InstanceConnectLibWithAds.nativeSmall
            )
            deviceMusicAdapter?.setViewAds(viewADS1, viewADS2)
        }
    }

    /**
     * Same pattern as loadAds with the 180dp layouts, but the two containers are kept in viewAds1
     * and viewAds2 instead of being handed to an adapter.
     */
    private fun loadAdsFragment() {
        if (!InApp.isVip()) {
            // Layout 1
            val viewADS1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewADS1.addView(
                View.inflate(
                    this, R.layout.layout_loading_ads_180dp, null
                )
            )

            InstanceConnectLibWithAds.loadAdsNative(
                R.layout.admob_native_ad_180_layout,
                viewADS1,
                InstanceConnectLibWithAds.native180
            )
            // Layout 2
            val viewADS2 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewADS2.addView(
                View.inflate(
                    this, R.layout.layout_loading_ads_180dp, null
                )
            )
            InstanceConnectLibWithAds.loadAdsNative(
                R.layout.admob_native_ad_180_layout,
                viewADS2,
                InstanceConnectLibWithAds.native180
            )
            viewAds1 = viewADS1
            viewAds2 = viewADS2
        }
    }

    private fun hideLoadingData() {
        popupLoading?.dismiss()
    }

    private fun showLoadingData() {
        popupLoading?.show()
    }

    /**
     * Needs titleLibraryMusicAdapter with at least one title. Case one: favorites are stored but
     * no Favorite tab exists. The pages are rebuilt with the favorites page at 0 and genre i-1 at
     * page i, and the current item moves by one. Example: 5 genres give 6 pages, and a user on
     * page 2 stays on the same genre, now at page 3.
     */
    fun addPage() {
        MyLog.d("FavoriteListener_1", "addPage")
        if (cachedFavorites.isNotEmpty() && titleLibraryMusicAdapter?.listData!![0] != this.resources.getString(
                R.string.music_Favorite
            )
        ) {
            // The page count adds one for the favorites page when listFavorite is not empty.
            var size = libraryMusicModel!!.listGenreEn!!.size

            if (listFavorite.isNotEmpty()) size++

            listItem.clear()

            for (i in 0 until size) {

                if (i == 0) {
                    val mView =
                        PageLibraryMusicFragment()
                    mView.init(
                        libraryMusicModel = libraryMusicModel, listMoodS = null, 0
                    )

                    listItem.add(mView)
                } else {
                    val listMood =
                        libraryMusicModel!!.data!!.listGenre!![i - 1].listMood
                    val mView =
                        PageLibraryMusicFragment()
                    // Genre pages receive the activity's position field as positionPage.
                    mView.init(libraryMusicModel, listMood, positionPage = position)

                    listItem.add(mView)
                }
            }

            titleLibraryMusicAdapter?.listData?.add(0, getString(R.string.music_Favorite))
            titleLibraryMusicAdapter?.notifyDataSetChanged()
            pagerAdapter?.notifyDataSetChanged()
            viewPagerMusic.setCurrentItem(viewPagerMusic.currentItem + 1, false)
        } else if (cachedFavorites.isEmpty() && titleLibraryMusicAdapter!!.listData!![0] == this.resources.getString(
                R.string.music_Favorite
            )
        ) {
            titleLibraryMusicAdapter?.listData?.removeAt(0)
            listItem.removeAt(0)
            pagerAdapter?.notifyDataSetChanged()
            viewPagerMusic.setCurrentItem(viewPagerMusic.currentItem - 1, false)
            titleLibraryMusicAdapter?.notifyDataSetChanged()
            (pagerAdapter?.getItem(viewPagerMusic.currentItem) as PageLibraryMusicFragment).loadData()
        } else if (cachedFavorites.isEmpty()) {
            listItem.clear()
            for (i in 0 until libraryMusicModel!!.listGenreEn!!.size) {
                val listMood = libraryMusicModel!!.data!!.listGenre!![i].listMood
                val mView =
                    PageLibraryMusicFragment()
                mView.init(libraryMusicModel, listMood, positionPage = position)

                listItem.add(mView)
            }
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Releases the shared player, so playback does not outlive the screen.
     */
    override fun onDestroy() {
        ControllerMusicPlayerForLibrary.releaseMusic()
        super.onDestroy()
    }

    /**
     * Pauses the shared player whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        ControllerMusicPlayerForLibrary.onPause()
    }

    /**
     * Saves favorites and releases the player before the default back handling closes the activity
     * without a result.
     */
    override fun onBackPressed() {
        if (Hawk.isBuilt()) {
            Hawk.put(
                KEY_CACHE_FAVORITE, listFavorite
            )
        }
        ControllerMusicPlayerForLibrary.releaseMusic()
        Log.d(TAG, "onDestroy")
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        keyboardUtils?.hideKeyboard(this)
    }

    /**
     * Registered only between onStart and onStop, so FavoriteListener events posted while the
     * activity is stopped do not reach it.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so addPage may touch the adapters and the pager directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(favoriteListener: FavoriteListener) {
        addPage()
    }

    /**
     * Uses each fragment's hashCode as its stable item id. containsItem must agree with getItemId,
     * so that FragmentStateAdapter can tell after notifyDataSetChanged which fragments are still
     * present and which to drop.
     */
    inner class MusicViewPagerAdapter(
        fragmentManager: FragmentManager, fragments: List<Fragment>,
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        var fragments: List<Fragment>

        init {
            this.fragments = fragments
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Returns the fragment object held in the list at that index, and throws if the index is
         * out of range.
         */
        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.stream()
                .anyMatch { fragment: Fragment -> fragment.hashCode().toLong() == itemId }
        }

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }
    }

    /**
     * Success path, in order: store the model, seed and then load the mood selection, build the
     * title tabs, fill listItem through addPage, attach the pager adapter and the page callback,
     * build the search list, and dismiss the loader. On failure the loader is dismissed, a message
     * is shown and the activity closes.
     */
    private fun loadDataApi() {
        apiFactory = APIFactory(this)
        apiFactory?.getLibraryMusic({
            libraryMusicModel = it
            initListFilterMoodSelect(libraryMusicModel!!.listMoodEn!!)
            listFilterMoodSelect = cachedFilterMoodSelect
            titleLibraryMusicAdapter = TitleLibraryMusicAdapter(this, libraryMusicModel!!)
            titleLibraryMusicAdapter?.setOnItemClick(ViewPagerItemClickListener(this))
            recyclerViewTitleLibraryMusic.adapter = titleLibraryMusicAdapter

            recyclerViewTitleLibraryMusic.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

            addPage()
            pagerAdapter = MusicViewPagerAdapter(supportFragmentManager, listItem)
            viewPagerMusic.adapter = pagerAdapter
            viewPagerMusic.registerOnPageChangeCallback(PageChangeListener(this))
            createAdapter()
            popupLoading?.dismiss()
        }, {
            popupLoading?.dismiss()
            T.show(R.string.download_fail)
            finish()
        })
    }

    /**
     * The online and device layouts are exclusive: each of these two methods shows one and hides
     * the other.
     */
    private fun showViewOffline() {
        cgMusicLayoutOnline.visibility = View.GONE
        cgMusicLayoutOffline.visibility = View.VISIBLE
    }

    private fun hideOffline() {
        cgMusicLayoutOnline.visibility = View.VISIBLE
        cgMusicLayoutOffline.visibility = View.GONE
    }

    /**
     * Hands the player layout to ControllerMusicPlayerForLibrary before showing it.
     */
    fun showViewPlayOnline() {
        ControllerMusicPlayerForLibrary.layoutPlay = findViewById<RelativeLayout>(R.id.playerOnlineView)
        playerOnlineView.visibility = View.VISIBLE
    }

    private fun hideViewPlayOnline() {
        playerOnlineView.visibility = View.GONE
    }

    /**
     * Moving forward scrolls the titles two ahead so the next ones are visible. Moving back
     * scrolls one behind. Example with 10 titles: going from 3 to 4 scrolls to 6, and at 9 it
     * scrolls to 9. Going back to 3 scrolls to 2, and back to 1 scrolls to 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2)
                view.scrollToPosition(position + 2)
            else
                view.scrollToPosition(position)
        } else {
            if (position > 1)
                view.scrollToPosition(position - 1)
            else
                view.scrollToPosition(0)
        }
        positionState = position
    }

    /**
     * Last page index recorded by autoScrollPositionTitle. OnCustomClick restores it after a
     * filter change.
     */
    private var positionState: Int = 0

    /**
     * The close icon only clears the search text. The device layout's back view finishes without a
     * result.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            imgCloseSearch,
            OnCustomClickListener { v, event ->
                edtSearchHd.setText("")
            })
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            cgDeviceMusicLayoutBack,
            OnCustomClickListener { view, event ->
                finish()
            })
    }

    /**
     * Search runs over itemAudioData, so this must be called after that list is filled. A closed
     * search hides the result panel and the keyboard. Each result set replaces listSearchOnline,
     * and an empty set shows the no-music view.
     */
    private fun searchView() {


        rxSearchObservable = RxSearchObservable(
            this,
            object : RxSearchObservable.OnChangeTextSearch {
                override fun onCloseImage(isClose: Boolean) {
                    if (isClose) {
                        keyboardUtils?.forceCloseKeyboard(edtSearchHd)
                        rlListViewSearch.visibility = View.GONE
                    } else {
                        rlListViewSearch.visibility = View.VISIBLE

                    }
                }

                override fun onSuccess(listSearch: ArrayList<ItemAudio>) {
                    // The close icon is shown only while there is text. These callbacks never hide
                    // it.
                    if (edtSearchHd.text.toString().length > 0) {
                        imgCloseSearch.visibility = View.VISIBLE
                    }
                    listSearchOnline?.clear()
                    listSearchOnline?.addAll(listSearch)
                    if (listSearch.isNotEmpty()) {
                        rlNotMusic.visibility = View.GONE
                        pageMusicAdapter?.notifyDataSetChanged()
                    } else {
                        listSearchOnline?.clear()
                        pageMusicAdapter?.notifyDataSetChanged()
                        rlNotMusic.visibility = View.VISIBLE
                    }
                }

            })

        rxSearchObservable!!.searchText(edtSearchHd, itemAudioData!!)
    }

}
