/*
 * Lets the user pick a sound effect, either from audio files on the device or from an online
 * library, and returns the chosen link, save path and name to the caller through setResult.
 * onCreate binds the views, shows a loading popup and requests audio permissions. Once they are
 * granted, whenPermissionGranted reads the KEY_SHOW_LIB extra and takes one of two paths. The
 * online path fetches the library through APIFactory and builds title tabs, ViewPager pages and a
 * searchable list. The offline path loads device audio through FileAudioHandle. Favorites live in
 * a companion list persisted with Hawk, and FavoriteListener events received over EventBus call
 * addPage to add or drop the favorites tab; playback goes through the shared
 * ControllerMusicPlayerForLibrary, which is released on back and destroy.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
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
import g3.videoeditor.music.PageMusicAdapter
import g3.videoeditor.music.PageSoundEffectMusicFragment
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

import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.T

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnCustomClickListener so that the scale-touch handlers on the back and mood-filter
 * buttons both report to OnCustomClick, which tells them apart by view id.
 */
class SoundEffectActivity : FragmentActivity(), OnCustomClickListener {

    /**
     * Online and offline root layouts; showViewOffline and hideOffline always set one of them
     * visible and the other gone.
     */
    lateinit var cgMusicLayoutOnline: RelativeLayout
    lateinit var cgMusicLayoutOffline: RelativeLayout
    lateinit var cgDeviceMusicLayoutBack: RelativeLayout
    /**
     * "No music" label: shown while device audio is first loading and whenever the device list
     * turns out empty, hidden once a non-empty list is bound.
     */
    lateinit var cgDeviceMusicTvNoMusic: TextView
    lateinit var cgDeviceMusicRvMusic: RecyclerView
    lateinit var btnBackLibraryMusic: RelativeLayout
    lateinit var btnFilterMood: RelativeLayout

    lateinit var imgCloseSearch: ImageView
    lateinit var edtSearchHd: EditText
    lateinit var rcViewSearch: RecyclerView
    lateinit var rlListViewSearch: RelativeLayout
    lateinit var rlNotMusic: LinearLayout

    /**
     * The same code is passed when requesting and when matching in onRequestPermissionsResult, so
     * both must use this field.
     */
    val requestPermissionCodeCurrent = 10010

    @JvmField
    internal var viewAds1: LinearLayout? = null
    @JvmField
    internal var viewAds2: LinearLayout? = null

    /**
     * Created only in addItemToListSong and only when the device list is non-empty; loadAds
     * depends on it already existing.
     */
    var deviceMusicAdapter: DeviceMusicAdapter? = null
    var popupLoading: PopupLoading? = null
    lateinit var viewPagerMusic: ViewPager2
    lateinit var recyclerViewTitleLibraryMusic: RecyclerView
    /**
     * Replaced wholesale after a mood filter change; addPage only notifies it, relying on it
     * wrapping the same listItem instance.
     */
    @JvmField
    internal var pagerAdapter: MusicViewPagerAdapter? = null
    var titleLibraryMusicAdapter: TitleLibraryMusicAdapter? = null
    lateinit var playerOnlineView: RelativeLayout

    /**
     * Set in the loadDataApi success callback. Most later code dereferences it with !!, so those
     * paths must run only after the online data has arrived.
     */
    var libraryMusicModel: LibraryMusicModel? = null
    /**
     * Last page index passed to autoScrollPositionTitle; it tells scroll direction and is restored
     * as the current page after a mood filter change.
     */
    private var positionState = 0
    /**
     * Page fragments shown by the ViewPager. The adapter is built over this same list object, so
     * addPage's in-place clear, add and remove change what the adapter reports.
     */
    var listItem: ArrayList<Fragment> = ArrayList()
    /**
     * listenerAudio returns a result only while this is false; every online item click resets it
     * to false.
     */
    var isDownload: Boolean = false

    /**
     * Every ItemAudio from all genres and moods, flattened by createAdapter; it is the source the
     * search filters.
     */
    var itemAudioData: ArrayList<ItemAudio>? = null
    /**
     * Current search results backing pageMusicAdapter; every position from that adapter's
     * callbacks indexes into this list, so its contents are replaced in place rather than
     * reassigned.
     */
    var listSearchOnline: ArrayList<ItemAudio>? = null

    /**
     * Last clicked search item; listenerAudio reads it, together with position, when the required
     * button is pressed.
     */
    var itemAudio: ItemAudio? = null
    var position = -1

    var pageMusicAdapter: PageMusicAdapter? = null
    private var rxSearchObservable: RxSearchObservable? = null
    private var keyboardUtils: KeyboardUtils? = KeyboardUtils()

    /**
     * Each new instance reloads the shared companion favorite list from Hawk, so it starts from
     * whatever the last save stored.
     */
    init {
        listFavorite = getListFavorite1()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        UtilActivity.requestFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_music_activity)

        playerOnlineView = findViewById(R.id.playerOnlineView)
        btnBackLibraryMusic = findViewById(R.id.btnBackLibraryMusic)
        btnFilterMood = findViewById(R.id.btnFilterMood)

        imgCloseSearch = findViewById(R.id.imgCloseSearch)
        edtSearchHd = findViewById(R.id.edtSearchHd)

        cgDeviceMusicLayoutBack = findViewById(R.id.cgDeviceMusicLayoutBack)
        viewPagerMusic = findViewById(R.id.viewPagerMusic)
        recyclerViewTitleLibraryMusic = findViewById(R.id.recyclerViewTitleLibraryMusic)
        cgDeviceMusicTvNoMusic = findViewById(R.id.cgDeviceMusicTvNoMusic)
        cgDeviceMusicRvMusic = findViewById(R.id.cgDeviceMusicRvMusic)
        cgMusicLayoutOnline = findViewById(R.id.cgMusicLayoutOnline)
        rlNotMusic = findViewById(R.id.rlNotMusic)
        rcViewSearch = findViewById(R.id.rcViewSearch)
        rlListViewSearch = findViewById(R.id.rlListViewSearch)

        cgMusicLayoutOffline = findViewById(R.id.cgMusicLayoutOffline)

        // The mood filter button is hidden on this screen, though its touch handler is still set
        // below.
        btnFilterMood.visibility = View.GONE
        edtSearchHd.setHint(resources.getString(R.string.search_sound_effect))

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBackLibraryMusic, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnFilterMood, this)

        // The empty callback means dismissing the popup triggers nothing; it stays up until a load
        // finishes or fails.
        popupLoading = PopupLoading(this) {
        }
        popupLoading!!.show()

        listener()

        // Requested last, so every view bound above already exists when whenPermissionGranted
        // runs.
        requestMultiplePermissionWithListener(
            requestPermissionCodeCurrent,
            PermissionConstants.listPermissionsAudio
        )
    }

    /**
     * Binds the player's required button to return the given path when the file exists; if the
     * file is missing, a click does nothing. The path is passed as both link and save path.
     */
    internal fun clickDevice(pathSaveFile: String, nameMp3: String) {
        val btnRequiredHome: FrameLayout? = findViewById(R.id.btnRequiredHome)
        btnRequiredHome?.setOnClickListener {
            val file = File(pathSaveFile)
            if (file.exists()) {
                positionOld = position
                finishAndResult(pathSaveFile, pathSaveFile, nameMp3)
            }
        }
    }

    /**
     * Wrapped in runOnUiThread because it is reached from permission callbacks. Any extra other
     * than KEY_ONLINE, including a missing one, takes the offline branch.
     */
    fun whenPermissionGranted() {
        runOnUiThread {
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
     * Handles three outcomes: granted continues into whenPermissionGranted; permanently denied
     * shows a dialog whose positive action can open app settings; a needed rationale shows a
     * dialog whose positive action repeats the request.
     */
    private fun requestMultiplePermissionWithListener(requestCode: Int, permissions: Array<String>) {
        requestPermissionsActivity(permissions, requestCode, object : RequestPermissionListener {
            override fun onPermissionGranted() {
                MyLog.d("requestMultiplePermissionWithListener", "requestMultiplePermissionWithListener onPermissionGranted")
                whenPermissionGranted()
            }

            override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                MyLog.d("requestMultiplePermissionWithListener", "onPermissionPermanentlyDenied")
                PermissionAppUtils.showDialogDenied(
                    this@SoundEffectActivity,
                    OpenSettingsAction(openAppSetting, this@SoundEffectActivity),
                    SoundEffectActivityPermanentlyDenied(this@SoundEffectActivity)
                )
            }

            override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                MyLog.d("requestMultiplePermissionWithListener", "onPermissionRationaleShouldBeShown")
                PermissionAppUtils.showDialogAllow(
                    this@SoundEffectActivity,
                    SoundEffectActivityRationaleAllow(requestPermission),
                    SoundEffectActivityRationaleCancel(this@SoundEffectActivity)
                )
            }
        })
    }

    /**
     * Uses the AudioResult FileAudioHandle already holds when there is one. Otherwise it shows the
     * no-music label during an asynchronous scan and fills the list from the callback. Both routes
     * end by dismissing the loading popup.
     */
    private fun getDataLibrary() {
        showLoading()
        val data = FileAudioHandle.instance.getAudioResult()
        if (data == null) {
            cgDeviceMusicTvNoMusic.visibility = View.VISIBLE
            FileAudioHandle.instance
                .loadAudioOnDevices(this, object :
                    FileAudioHandle.IOnAudioLoaderCallback {
                    override fun onResult(result: ArrayList<DeviceMusicModel>?) {
                        addItemToListSong(result)
                    }
                })
        } else {
            checkDataAudioResult(data)
        }
    }

    /**
     * Thumbnail size is 15 percent of the screen width, passed as both size arguments; on a 1080
     * px wide screen that is 1080 / 100 * 15 = 162. An empty or null list leaves only the no-music
     * label visible.
     */
    private fun addItemToListSong(listMusic: ArrayList<DeviceMusicModel>?) {
        if (listMusic != null && listMusic.size > 0) {
            val width = AppUtil.getWidthScreen(this) / 100f * 15f
            deviceMusicAdapter = DeviceMusicAdapter(this, listMusic, width, width)
            // Called after the adapter exists, because loadAds hands its ad views to
            // deviceMusicAdapter.
            loadAds()
            deviceMusicAdapter?.setOnItemClick(DeviceMusicItemClick(listMusic, this))

            // The required button on a device row stores its position in positionOld and then
            // returns that item's link, path and name.
            deviceMusicAdapter?.setRequiredListener { position, linkMp3, pathMp3, nameMp3 ->
                positionOld = position
                finishAndResult(linkMp3, pathMp3, nameMp3)
            }
            cgDeviceMusicRvMusic.adapter = deviceMusicAdapter
            // A grid with a span count of 1 lays the rows out in a single column.
            cgDeviceMusicRvMusic.layoutManager = GridLayoutManager(this, 1)
            cgDeviceMusicTvNoMusic.visibility = View.GONE
        } else {
            cgDeviceMusicTvNoMusic.visibility = View.VISIBLE
        }

        hideLoadingData()
    }

    /**
     * For non-VIP users it builds two small native ad containers, each showing a loading
     * placeholder until the ad fills it, and gives both to the device list adapter. VIP users get
     * no ad views.
     */
    private fun loadAds() {
        if (!InApp.isVip()) {
            val viewAds1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout

            viewAds1.addView(
                View.inflate(
                    this,
                    R.layout.layout_loading_ads_small_90dp,
                    null
                )
            )

            InstanceConnectLibWithAds.loadAdsNative(
                viewAds1,
                InstanceConnectLibWithAds.nativeSmall
            )

            val viewAds2 = View.inflate(this, R.layout.layout_l, null) as LinearLayout

            viewAds2.addView(
                View.inflate(
                    this,
                    R.layout.layout_loading_ads_small_90dp,
                    null
                )
            )

            InstanceConnectLibWithAds.loadAdsNative(
                viewAds2,
                InstanceConnectLibWithAds.nativeSmall
            )

            deviceMusicAdapter?.setViewAds(viewAds1, viewAds2)
        }
    }

    /**
     * v is asserted non-null. The filter branch needs libraryMusicModel loaded, so it only works
     * after the online data has arrived.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {

            R.id.btnBackLibraryMusic -> {
                onBackPressed()
            }

            R.id.btnFilterMood -> {
                PopupFilterMood(
                    this,
                    libraryMusicModel!!.listMoodEn!!
                ) {
                    // After the popup closes, the selection is saved and a new pager adapter is
                    // built over listItem. The page in positionState is then restored without
                    // animation.
                    setListFilterMoodSelect1(listFilterMoodSelect)
                    pagerAdapter = MusicViewPagerAdapter(supportFragmentManager, listItem!!)
                    viewPagerMusic.adapter = pagerAdapter
                    viewPagerMusic.setCurrentItem(positionState, false)
                }.show()

            }
        }
    }

    /**
     * Gives the shared player controller this screen's player layout before showing it, so the
     * controller's UI updates reach this activity's views.
     */
    fun showViewPlayOnline() {
        ControllerMusicPlayerForLibrary.layoutPlay =
            findViewById<View>(R.id.playerOnlineView) as RelativeLayout
        playerOnlineView.visibility = View.VISIBLE
    }

    private fun hideViewPlayOnline() {
        playerOnlineView.visibility = View.GONE
    }

    private fun showViewOffline() {
        cgMusicLayoutOnline.visibility = View.GONE
        cgMusicLayoutOffline.visibility = View.VISIBLE
    }

    private fun hideOffline() {
        cgMusicLayoutOnline.visibility = View.VISIBLE
        cgMusicLayoutOffline.visibility = View.GONE
    }

    /**
     * The back layout here calls finish directly, skipping the favorite save and player release
     * done in onBackPressed; onDestroy still releases the player.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            imgCloseSearch,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    edtSearchHd.setText("")
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            cgDeviceMusicLayoutBack,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    finish()
                }
            })
    }

    /**
     * Saves favorites if Hawk is initialized, then returns RESULT_OK with three extras: the
     * playable link, the local save path and the name. Every selection path on this screen ends
     * here.
     */
    private fun finishAndResult(link: String, pathSave: String, nameMp3: String) {
        if (Hawk.isBuilt()) {
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }
        val intent = Intent()
        intent.putExtra("KEY_DOWNLOAD_MP3", link)
        intent.putExtra("KEY_PATH_SAVE_MP3", pathSave)
        intent.putExtra("KEY_PATH_NAME_MP3", nameMp3)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * For a non-empty result the list comes from FileAudioHandle.instance.listMusic, not from
     * audioResult.items; the items are only used for the empty check.
     */
    private fun checkDataAudioResult(audioResult: AudioResult) {
        if (audioResult.items.isEmpty()) {
            cgDeviceMusicTvNoMusic.visibility = View.VISIBLE
            hideLoadingData()
        } else {
            cgDeviceMusicTvNoMusic.visibility = View.GONE
            addItemToListSong(FileAudioHandle.instance.listMusic)
        }
    }

    /**
     * On success it seeds the mood filter cache only if nothing is saved, then builds the title
     * tabs, the genre pages, the pager and its page callback, and the search list before
     * dismissing the loading popup. On failure it shows a toast and closes the screen.
     */
    private fun loadDataApi() {
        apiFactory = APIFactory(this)
        apiFactory!!.getLibraryEffectMusic({ response ->
            libraryMusicModel = response

            // Seeds the mood filter cache on first use; the value read back on the next line is
            // any earlier user choice, or these defaults.
            initListFilterMoodSelect(libraryMusicModel!!.listMoodEn!!)
            listFilterMoodSelect = getListFilterMoodSelect1()

            titleLibraryMusicAdapter = TitleLibraryMusicAdapter(this, libraryMusicModel!!)
            titleLibraryMusicAdapter?.setOnItemClick(PageSelectItemClick(this))

            recyclerViewTitleLibraryMusic.adapter = titleLibraryMusicAdapter
            recyclerViewTitleLibraryMusic.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL, false
            )

            // Pages are built before the pager adapter is created over listItem, so the adapter
            // starts with the full list.
            addPage()

            pagerAdapter = MusicViewPagerAdapter(supportFragmentManager, listItem)
            viewPagerMusic.adapter = pagerAdapter

            viewPagerMusic.registerOnPageChangeCallback(MusicPageChangeCallback(this))

            createAdapter()

            popupLoading?.dismiss()
        }, {
            popupLoading?.dismiss()
            T.show(R.string.download_fail)
            finish()
        })
    }

    /**
     * Keeps the favorites tab in step with the favorites list, in three cases. If favorites exist
     * and the tab is missing, it rebuilds with a favorites page first. If favorites are empty and
     * the tab is shown, it removes it. If favorites are empty and no tab is shown, it rebuilds
     * only the genre pages. If favorites exist and the tab is already shown, nothing changes. It
     * needs titleLibraryMusicAdapter and libraryMusicModel set.
     */
    fun addPage() {
        Log.d("FavoriteListener_1", "addPage")

        // Favorites exist but their tab is not shown yet: rebuild pages with the favorite tab first
        if (!listFavorite.isEmpty() && titleLibraryMusicAdapter?.listData!![0] != resources.getString(
                R.string.music_Favorite
            )
        ) {

            // One page per genre plus one for favorites; for example, 5 genres give 6 pages.
            var size = libraryMusicModel!!.listGenreEn!!.size

            if (!listFavorite.isEmpty()) size++

            listItem.clear()

            for (i in 0 until size) {
                // Page 0 is the favorites page, initialized with no mood list.
                if (i == 0) {
                    val fragment: PageSoundEffectMusicFragment

                    fragment = PageSoundEffectMusicFragment()
                    fragment.init(libraryMusicModel, null, 0)
                    listItem.add(fragment)
                } else {
                    // Genre pages are offset by one because of the favorites page, so page 3 shows
                    // genre 2.
                    val listMood = libraryMusicModel!!.data!!.listGenre!![i - 1].listMood

                    val fragment: PageSoundEffectMusicFragment

                    fragment = PageSoundEffectMusicFragment()
                    fragment.init(libraryMusicModel, listMood, position)
                    listItem.add(fragment)
                }
            }

            titleLibraryMusicAdapter?.listData?.add(
                0,
                getString(R.string.music_Favorite)
            )
            titleLibraryMusicAdapter?.notifyDataSetChanged()
            pagerAdapter?.notifyDataSetChanged()

            // Moves the pager forward by one so the page the user was on stays in view after the
            // insert at index 0.
            viewPagerMusic.setCurrentItem(viewPagerMusic.currentItem + 1, false)

        // No favorites left but the favorite tab is still shown: drop it
        } else if (listFavorite.isEmpty() && titleLibraryMusicAdapter?.listData!![0] == resources.getString(
                R.string.music_Favorite
            )
        ) {

            titleLibraryMusicAdapter?.listData?.removeAt(0)
            listItem.removeAt(0)
            pagerAdapter?.notifyDataSetChanged()

            // Moves the pager back by one to stay on the same genre after index 0 is removed; the
            // fragment now current is then told to reload its data.
            viewPagerMusic.setCurrentItem(viewPagerMusic.currentItem - 1, false)

            titleLibraryMusicAdapter?.notifyDataSetChanged()

            (pagerAdapter?.getItem(viewPagerMusic.currentItem) as PageSoundEffectMusicFragment).loadData()
        } else if (listFavorite.isEmpty()) {

            // Also runs on each data load when no favorites exist, replacing the pages with fresh
            // genre fragments.
            listItem.clear()

            for (i in 0 until libraryMusicModel!!.listGenreEn!!.size) {
                val listMood = libraryMusicModel!!.data!!.listGenre!![i].listMood

                val fragment: PageSoundEffectMusicFragment

                fragment = PageSoundEffectMusicFragment()
                fragment.init(libraryMusicModel, listMood, position)
                listItem.add(fragment)
            }

            pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Item ids come from each fragment's hashCode, and containsItem checks the current list, so
     * new fragment instances after a rebuild get new ids and FragmentStateAdapter drops the old
     * ones. createFragment returns the pre-built instance rather than creating one.
     */
    inner class MusicViewPagerAdapter(fragmentManager: FragmentManager, var fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, lifecycle) {

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Lets addPage reach the fragment at a pager position to call loadData on it.
         */
        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
    }

    fun listenerPage() {
    }

    /**
     * When moving forward it scrolls the title list two past the new tab to reveal upcoming tabs,
     * except near the end; when moving back it scrolls one before it, or to 0. Example: from 3 to
     * 4 with 10 tabs, 4 < 8, so it scrolls to 6; from 4 to 3 it scrolls to 2; from 1 to 0 it
     * scrolls to 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    private fun hideLoadingData() {
        popupLoading?.dismiss()
    }

    private fun showLoading() {
        popupLoading?.show()
    }

    var apiFactory: APIFactory? = null

    /**
     * Saves favorites and releases the shared player before the default back handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        if (Hawk.isBuilt()) {
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }
        ControllerMusicPlayerForLibrary.releaseMusic()
        Log.d(TAG, "onDestroy")
        super.onBackPressed()
    }

    override fun onDestroy() {
        ControllerMusicPlayerForLibrary.releaseMusic()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread and only while the activity is started, because registration
     * happens in onStart and ends in onStop. The event's content is not read; any favorite change
     * triggers addPage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FavoriteListener?) {
        addPage()
    }

    /**
     * Pauses shared playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        ControllerMusicPlayerForLibrary.onPause()
    }

    override fun onResume() {
        super.onResume()

        keyboardUtils?.hideKeyboard(this)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Passes the result to the shared helper, which matches it against
     * requestPermissionCodeCurrent. Permanent denial shows a toast and finishes without setResult,
     * so the caller receives RESULT_CANCELED. A rationale case shows a dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        handleOnRequestPermissionResult(requestPermissionCodeCurrent, requestCode, permissions, grantResults, object : PermissionResultListener {
            override fun onPermissionGranted() {
                MyLog.d("requestMultiplePermissionWithListener", "onRequestPermissionsResult onPermissionGranted")
                whenPermissionGranted()
            }

            override fun onPermissionPermanentlyDenied() {
                MyLog.d("requestMultiplePermissionWithListener", "onRequestPermissionsResult onPermissionPermanentlyDenied")
                runOnUiThread {
                    Toast.makeText(this@SoundEffectActivity, resources.getString(R.string.message_permission_cancel), Toast.LENGTH_SHORT).show()
                }
                finish()
            }

            override fun onPermissionRationaleShouldBeShown() {
                MyLog.d("requestMultiplePermissionWithListener", "onRequestPermissionsResult onPermissionRationaleShouldBeShown")
                PermissionAppUtils.showDialogAllow(
                    this@SoundEffectActivity,
                    PermissionRationaleShownAction(this@SoundEffectActivity),
                    PermissionCancelAction(this@SoundEffectActivity)
                )
            }
        })
    }

    /**
     * Like loadAds, but it uses the 180dp placeholder and the native180 template with the 180
     * native layout. The two views are kept in viewAds1 and viewAds2 rather than given to an
     * adapter. VIP users get nothing.
     */
    private fun loadAdsFragment() {
        if (!InApp.isVip()) {
            val viewAds1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout

            viewAds1.addView(
                View.inflate(
                    this,
                    R.layout.layout_loading_ads_180dp,
                    null
                )
            )

            InstanceConnectLibWithAds.loadAdsNative(
                R.layout.admob_native_ad_180_layout,
                viewAds1,
                InstanceConnectLibWithAds.native180
            )

            val viewAds2 = View.inflate(this, R.layout.layout_l, null) as LinearLayout

            viewAds2.addView(
                View.inflate(
                    this,
                    R.layout.layout_loading_ads_180dp,
                    null
                )
            )

            InstanceConnectLibWithAds.loadAdsNative(
                R.layout.admob_native_ad_180_layout,
                viewAds2,
                InstanceConnectLibWithAds.native180
            )

            this.viewAds1 = viewAds1
            this.viewAds2 = viewAds2
        }
    }

    /**
     * Flattens genres, then moods, then audio into itemAudioData; two genres with three moods of
     * four clips each give 24 items. It then starts the search and builds PageMusicAdapter over
     * listSearchOnline, which stays empty until a search returns.
     */
    private fun createAdapter() {
        itemAudioData = ArrayList()
        listSearchOnline = ArrayList()

        for (eG in 0 until libraryMusicModel!!.data!!.listGenre!!.size) {
            val listMood =
                libraryMusicModel!!.data!!.listGenre!![eG].listMood

            for (eM in listMood!!.indices) {

                val listAudio =
                    listMood[eM]!!.listAudio

                itemAudioData!!.addAll(listAudio!!)
            }
        }

        searchView()

        AppUtil.getWidthScreen(this)


        pageMusicAdapter =
            PageMusicAdapter(this, libraryMusicModel, listSearchOnline) { _, _ -> }

        // On a result click it resolves the download link, rebinds the required button for this
        // item and records the item and its position. It then points the shared player at the item
        // and shows the player bar.
        pageMusicAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                var linkDownloadMusic = APIFactory.getLinkDownloadLibraryMusic(
                    libraryMusicModel!!,
                    listSearchOnline!!,
                    position
                )

                isDownload = false

                listenerAudio()


                itemAudio = listSearchOnline!![position]
                this@SoundEffectActivity.position = position

                ControllerMusicPlayerForLibrary.displayName = listSearchOnline!![position].audioName.toString()
                ControllerMusicPlayerForLibrary.idResIcon = listSearchOnline!![position].idResIcon
                ControllerMusicPlayerForLibrary.url = linkDownloadMusic
                showViewPlayOnline()

                val file =
                    File(AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId)

                val imageRequiredHome = findViewById<ImageView>(R.id.imageRequiredHome)

                // A cached local copy takes priority: playback uses the file path, and the
                // required icon shows add instead of download.
                if (file.exists()) {
                    linkDownloadMusic = file.absolutePath
                    imageRequiredHome?.setImageResource(R.drawable.ic_required_add)
                } else {
                    imageRequiredHome?.setImageResource(R.drawable.ic_required_download)
                }

                // A different source starts new playback: the current path is cleared and the
                // previously playing row is refreshed before the new data source is set. The same
                // source toggles between pause and resume.
                if (linkDownloadMusic != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d("SoundEffectActivity", "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(
                        this@SoundEffectActivity,
                        linkDownloadMusic,
                        PageMusicNotifyAction(this@SoundEffectActivity, position)
                    )
                } else {
                    if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                        Log.d("SoundEffectActivity", "Pause")
                        ControllerMusicPlayerForLibrary.onPause()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(
                            R.drawable.ic_pause
                        )
                    } else {
                        Log.d("SoundEffectActivity", "Resume")
                        ControllerMusicPlayerForLibrary.onResume()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(
                            R.drawable.ic_play
                        )
                    }
                }
            }
        })

        val layoutLike = LinearLayoutManager(this)
        layoutLike.orientation = RecyclerView.VERTICAL

        // If the file exists and the player already points at this link, the icon shows add and
        // the row is refreshed. A missing file is downloaded first, with the callback taking over;
        // an existing one returns the result at once, using keyId as the name.
        pageMusicAdapter?.setRequiredListener { position, linkMp3 ->
            val fileMusic = File(AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId)
            val imgProgress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            val imgRequiredHome = findViewById<ImageView>(R.id.imageRequiredHome)
            imgRequiredHome?.visibility = View.VISIBLE

            if (fileMusic.exists() && ControllerMusicPlayerForLibrary.url == linkMp3) {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                pageMusicAdapter?.notifyItemChanged(position)
            } else {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
            }

            if (!fileMusic.exists()) {
                downloadMusic(position, PageMusicDownloadCallback(this, position, fileMusic, imgProgress))
            } else {
                positionOld = position
                finishAndResult(
                    linkMp3,
                    AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId,
                    listSearchOnline!![position].keyId!!
                )
            }
        }

        rcViewSearch.layoutManager = layoutLike

        rcViewSearch.adapter = pageMusicAdapter

        pageMusicAdapter?.notifyDataSetChanged()
    }

    /**
     * Search results are copied into listSearchOnline in place, so the adapter built over that
     * list sees them. An empty result shows the no-music layout. onCloseImage hides the result
     * panel and the keyboard, or shows the panel again.
     */
    private fun searchView() {
        rxSearchObservable = RxSearchObservable(this, object : RxSearchObservable.OnChangeTextSearch {
            override fun onSuccess(listSearch: ArrayList<ItemAudio>) {
                if (edtSearchHd.text.toString().isNotEmpty())
                    imgCloseSearch.visibility = View.VISIBLE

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

            override fun onCloseImage(isClose: Boolean) {
                if (isClose) {
                    keyboardUtils?.forceCloseKeyboard(edtSearchHd)

                    rlListViewSearch.visibility = View.GONE
                } else {
                    rlListViewSearch.visibility = View.VISIBLE
                }
            }
        })
        // Needs itemAudioData already filled, which createAdapter does before calling this.
        rxSearchObservable?.searchText(edtSearchHd, itemAudioData!!)
    }

    /**
     * If the target file already exists, it invokes the callback at once with the remote link.
     * Otherwise it marks the item as downloading, refreshes its row, and downloads into
     * pathFolderMusic under the item's keyId.
     */
    private fun downloadMusic(position: Int, onDownloadSuccess: (String) -> Unit) {
        val linkDownloadMusic = APIFactory.getLinkDownloadLibraryMusic(
            libraryMusicModel!!,
            listSearchOnline!!,
            position
        )

        val pathSaveFile = AppConfig.pathFolderMusic + "/" + listSearchOnline!![position].keyId

        if (File(pathSaveFile).exists()) {
            onDownloadSuccess.invoke(linkDownloadMusic)
            return
        }

        Log.d(TAG, "Music linkDownloadMusic = $linkDownloadMusic")
        Log.d(TAG, "Music pathSaveFile = $pathSaveFile")

        listSearchOnline!![position].isStartDownload = true
        // The item object is kept instead of its position, because a new search can replace
        // listSearchOnline before the download ends.
        val itemDownload = listSearchOnline!![position]

        pageMusicAdapter?.notifyItemChanged(position)

        val imgProgress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)

        AppUtil.downloadFile(linkDownloadMusic,
            AppConfig.pathFolderMusic, listSearchOnline!![position].keyId!!,
            { progress ->
                if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
                    imgProgress?.progress = progress
                }
            },
        object : OnDownloadListener {
            override fun onError(error: com.downloader.Error?) {
                Log.e(TAG, "Music onError error = $error")
                runOnUiThread {
                    itemDownload.isStartDownload = false
                    // The row is looked up again by identity because it may have moved or gone; a
                    // negative index skips the refresh.
                    val index = listSearchOnline!!.indexOf(itemDownload)
                    if (index >= 0) pageMusicAdapter?.notifyItemChanged(index)
                    T.show(R.string.download_fail)
                }
            }

            // The success callback runs on the UI thread because it updates views and may finish
            // the activity.
            override fun onDownloadComplete() {
                runOnUiThread {
                    findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                    onDownloadSuccess.invoke(linkDownloadMusic)
                }
                itemDownload.isStartDownload = false
            }
        })
    }

    /**
     * Rebinds the required button to the item stored in itemAudio. An existing file records
     * positionOld, shows the add icon and, while isDownload is false, returns the local path as
     * both link and path with keyId as the name. A missing file starts downloadMusic for position.
     */
    private fun listenerAudio() {
        val btnRequiredHome: FrameLayout? = findViewById(R.id.btnRequiredHome)
        btnRequiredHome?.setOnClickListener {
            val imgProgress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)

            val pathSaveFile = AppConfig.pathFolderMusic + "/" + itemAudio?.keyId
            val file =
                File(pathSaveFile)
            if (file.exists()) {
                positionOld = position
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)

                if (!isDownload) {
                    Log.d("LOC_VP_MUSIC", "finishAndResult")
                    finishAndResult(
                        pathSaveFile,
                        pathSaveFile,
                        itemAudio!!.keyId!!
                    )
                }
            } else {
                downloadMusic(position, DownloadFinishedCallback(this, imgProgress, file))
            }
        }
    }

    /**
     * Companion state is shared by every instance and survives the activity, so favorites and
     * positions carry over between launches.
     */
    companion object {

        const val KEY_SHOW_LIB = "KEY_SHOW_LIB"
        const val KEY_ONLINE = "KEY_ONLINE"
        const val KEY_OFFLINE = "KEY_OFFLINE"
        const val TAG = "SoundEffectActivity"

        var pageOld = 0
        /**
         * Set to the chosen position just before each result is returned; clearCache resets it to
         * -1.
         */
        var positionOld = -1

        /**
         * In-memory copy of the Hawk favorites; addFavorite, isFavorite and removeFavorite reload
         * it from storage before reading or changing it.
         */
        var listFavorite = arrayListOf<ItemAudio>()

        const val KEY_CACHE_FAVORITE = "KEY_CACHE_FAVORITE_SOUND_EFFECT"
        const val KEY_CACHE_LIST_FILTER_MOOD = "KEY_CACHE_LIST_FILTER_MOODS"

        var listFilterMoodSelect = arrayListOf<String>()

        /**
         * Resets the positions and deletes the saved mood filter; favorites are left untouched.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1

            Hawk.delete(KEY_CACHE_LIST_FILTER_MOOD)
        }

        fun setListFilterMoodSelect1(listFilterMoodSelect: ArrayList<String>) {

            Hawk.put(KEY_CACHE_LIST_FILTER_MOOD, listFilterMoodSelect)
        }

        /**
         * Writes only when no selection is saved, so an earlier user choice survives later data
         * loads.
         */
        fun initListFilterMoodSelect(listFilterMoodSelect: ArrayList<String>) {
            if (!Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD))
                setListFilterMoodSelect1(listFilterMoodSelect)
        }

        /**
         * Returns a new empty list when nothing is saved.
         */
        fun getListFilterMoodSelect1(): ArrayList<String> {

            if (Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD))
                return Hawk.get(KEY_CACHE_LIST_FILTER_MOOD)

            return arrayListOf()
        }

        /**
         * Skips ad entries. It reloads from storage, inserts at the front so the newest favorite
         * comes first, and persists. No check for an existing entry is made, so adding the same
         * item twice stores it twice.
         */
        fun addFavorite(itemFavoriteLibraryMusic: ItemAudio) {
            if (itemFavoriteLibraryMusic.typeAudio != ItemAudio.TypeAudio.TYPE_ADS) {
                itemFavoriteLibraryMusic.isFavorite = true
                listFavorite.clear()
                listFavorite.addAll(getListFavorite1())
                listFavorite.add(0, itemFavoriteLibraryMusic)
                Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
            }
        }

        /**
         * Matches by audioUrl. As a side effect it refreshes listFavorite from storage.
         */
        fun isFavorite(linkMp3: String): Boolean {
            listFavorite.clear()
            listFavorite.addAll(getListFavorite1())
            listFavorite.forEach { itemFavoriteLibraryMusic ->
                if (itemFavoriteLibraryMusic.audioUrl == linkMp3) {
                    return true
                }
            }
            return false
        }

        /**
         * Removes only the first entry with a matching audioUrl. The break is needed because
         * removing during a for-each over an ArrayList would throw ConcurrentModificationException
         * on the next step. The list is saved even when nothing matched.
         */
        fun removeFavorite(linkMp3: String) {
            listFavorite.clear()
            listFavorite.addAll(getListFavorite1())
            for (itemFavoriteLibraryMusic in listFavorite) {
                if (itemFavoriteLibraryMusic.audioUrl == linkMp3) {
                    listFavorite.remove(itemFavoriteLibraryMusic)
                    break
                }
            }
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }

        /**
         * The stored value is cast to ArrayList<ItemAudio> without a check on its element type.
         */
        fun getListFavorite1(): ArrayList<ItemAudio> {
            return if (Hawk.contains(KEY_CACHE_FAVORITE)) {
                Hawk.get(KEY_CACHE_FAVORITE) as ArrayList<ItemAudio>
            } else {
                arrayListOf()
            }
        }

        /**
         * Launches this screen directly through the caller's result launcher, passing key as
         * KEY_SHOW_LIB to choose online or offline mode.
         */
        fun startActivityLibraryMusicFromHome(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
            key: String
        ) {
            val intent = Intent(activity, SoundEffectActivity::class.java)
            intent.putExtra(KEY_SHOW_LIB, key)
            resultActivity.launch(intent)
        }

        /**
         * Does not launch anything itself; it hands a LibraryMusicLauncher with the same arguments
         * to MainEditorActivity.onStartLibrary.
         */
        fun startActivityLibraryMusic(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
            key: String
        ) {
            MainEditorActivity.onStartLibrary.invoke(LibraryMusicLauncher(activity, key, resultActivity))
        }
    }
}
