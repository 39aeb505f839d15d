/*
 * Shows one story page in a pager: either an ad slot or a template video with its counters,
 * favorite toggle and a use button. For item pages, onViewCreated binds the views, then updateUi
 * runs configData to build the cover, video and zip links and the Firebase indices from dataVideo,
 * and setData starts an ExoPlayer that reads through the shared SimpleCache. Player callbacks swap
 * the thumbnail, spinner and play icon, and push one view count per viewing. The use button routes
 * by item type to applyTmp, a VIP prompt, or a rewarded video; each storyUrl unlocked that way is
 * remembered in HawkUtils. configData must run before setData, and createVariable before showView,
 * because later steps read the fields they set.
 */
package g3.videov2.module.uihome.template.view.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.StateFragment
import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter.TypeStory.TYPE_ADS
import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter.TypeStory.TYPE_ITEM
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.DataVideo
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.utils.Constants.isDeviceAndroid
import g3.videov2.module.uihome.utils.Constants.isVip
import g3.videov2.module.uihome.utils.Constants.prettyCount
import g3.videov2.module.uihome.utils.MyApp

/**
 * Build it with newInstance so that dataVideo is set before onViewCreated. The host context must
 * be a UiHomeActivity, because several methods cast it.
 */
class StoryVideoViewFragment : Fragment(R.layout.fragment_story_view) {

    /**
     * The page's input. Its type chooses between the item and ad layouts, and its lists,
     * positionItem and templateData feed configData.
     */
    var dataVideo: DataVideo? = null

    /*View*/
    var viewFakeAds: View? = null
    var viewItemStory: LinearLayout? = null
    var rlViewAdsStory: LinearLayout? = null
    var player_view_story: PlayerView? = null
    var image_view_option_like: AppCompatImageView? = null
    var text_view_account_handle: AppCompatTextView? = null
    var text_view_video_description: AppCompatTextView? = null
    var imgDownloadView: AppCompatTextView? = null
    var imgViewVideo: AppCompatTextView? = null
    var imgSizeFavorite: AppCompatTextView? = null
    var txtViewUser: RelativeLayout? = null
    var imgPlayView: ImageView? = null
    var btnVideoUser: TextView? = null
    var btnAdsVideo: LinearLayout? = null
    var btnAdsVip: LinearLayout? = null
    var progressBar: ProgressBar? = null
    var imgViewThumb: ImageView? = null
    var icbackVideoTmp: ImageView? = null
    var sbPlayTemplate: SeekBar? = null
    var convertVideoToGifControls: CustomPlayerControlView? = null

    private var mDefaultDataSourceFactory: DefaultDataSourceFactory? = null
    /**
     * Assigned in prepareMedia before getPlayer runs, because prepareVideoPlayer reads it and a
     * lateinit read before assignment throws.
     */
    private lateinit var mHttpDataSourceFactory: HttpDataSource.Factory
    private lateinit var mCacheDataSourceFactory: DataSource.Factory
    /**
     * Null until the first prepareMedia, and set back to null by releasePlayer, so getPlayer
     * builds a new player the next time it is needed.
     */
    private var simplePlayer: SimpleExoPlayer? = null
    /**
     * The listener attached last, kept so that simpleListener can detach it before adding a new
     * one and the callbacks never run twice.
     */
    private var playerListener: Player.EventListener? = null
    /**
     * Makes sure only one view is pushed per viewing. The READY callback sets it, and playVideo
     * clears it.
     */
    private var isViewPushed = false

    /*variable*/
    private val tagCustom = "StoryVideoViewFragment"
    private var isFavorite = false
    private var isMove = false
    /**
     * Timestamp of the latest updateUi call, used to drop calls that arrive less than 1000 ms
     * after the previous call.
     */
    var time: Long = 0

    /**
     * Index of this device's entry in item.favorite, reported by the isDeviceAndroid callback. It
     * stays -1 until a match is found, and changeTitleLike removes the entry at this index.
     */
    private var positionIndexDeviceId = -1
    /**
     * Zero-based template index sent with the download, favorite and view pushes. The folder
     * number in the links is this value plus one.
     */
    private var positionIndex = 0
    private var positionCate = 0
    /**
     * Filled once from Settings.Secure.ANDROID_ID and used as this device's identity in the
     * favorite list.
     */
    private var androidId = ""
    private var linkThumb = ""
    private var linkData = ""
    private var nameFolder = ""
    /**
     * The URL currently loaded into the player. releasePlayer clears it; otherwise it is only
     * logged.
     */
    private var linkUrl = ""
    private var storyUrl = ""
    /**
     * Created by createVariable. It holds the storyUrls unlocked by watching a reward video.
     */
    private var hawkUtils: HawkUtils<String>? = null

    var item: ListDatum? = null
    private val cache: SimpleCache = MyApp.cache
    /**
     * Updated by lifecycle callbacks and by the player listener (BUFFERING, PLAY).
     */
    var stateFragment: StateFragment = StateFragment.CREATE

    /**
     * Records a download at positionIndex/positionCate, then asks the home listener to open the
     * template from linkData under nameFolder. Both steps rely on configData having run.
     */
    private fun applyTmp() {
        ((context) as UiHomeActivity).templateView?.firebaseTemplateData?.firebaseData?.pushDownloadData(
            positionIndex,
            positionCate
        )
        (context as UiHomeActivity).mOnHomeListener?.onClickTemplateUser(linkData, nameFolder)
    }

    /**
     * Toggles this device's favorite. isDeviceAndroid reports whether androidId is already in the
     * list and where. If it is, that entry is removed; otherwise Favorite(androidId) is appended.
     * The list is cast to ArrayList so it can be changed in place, and pushDataLike later sends
     * that same list. Example: a list of 3 that holds this device drops to 2 and shows the
     * unselected icon.
     */
    private fun changeTitleLike(item: ListDatum) {
        isFavorite = isDeviceAndroid(androidId, item.favorite) {
            positionIndexDeviceId = it
        }
        if (isFavorite) {
            (item.favorite as ArrayList<Favorite>).removeAt(positionIndexDeviceId)
            setImageFavorite(false)
            ViewAnimator.animate(image_view_option_like)
                .scale(0f, 1f)
                .duration(150)
                .start()
        } else {
            (item.favorite as ArrayList<Favorite>).add(Favorite(androidId))
            setImageFavorite(true)
            ViewAnimator.animate(image_view_option_like)
                .scale(0f, 1f)
                .duration(200)
                .start()
        }
        // Overwrites the raw size that setImageFavorite wrote with the prettyCount form.
        imgSizeFavorite?.let { it.setText(prettyCount(item.favorite?.size!!)) }
    }

    /**
     * Shows btnVideoUser when storyUrl is already unlocked, and otherwise shows btnAdsVideo.
     * hawkUtils must already exist, because the !! throws on null.
     */
    private fun checkShowViewVideoAds() {
        val caching = hawkUtils?.isItemExist(storyUrl)!!
        if (caching) {
            btnVideoUser?.let {
                goneViewType(it)
            }
        } else {
            btnAdsVideo?.let {
                goneViewType(it)
            }
        }
    }

    /**
     * Only item pages run typeItem. Ad pages swap layouts and get no player, listeners or data
     * setup.
     */
    private fun checkType(typeItem:()->Unit) {
        if (dataVideo?.type == TYPE_ITEM) {
            viewItemStory?.visibility = View.VISIBLE
            rlViewAdsStory?.visibility = View.GONE
            typeItem.invoke()
        } else {
            viewItemStory?.visibility = View.GONE
            rlViewAdsStory?.visibility = View.VISIBLE
        }
    }

    /**
     * FREE applies at once. VIP applies only for VIP users and otherwise opens the VIP prompt. ADS
     * applies when the URL is already unlocked or the user is VIP, and otherwise shows the reward
     * video first. A null item or any other type does nothing.
     */
    private fun checkTypeUse(item:ListDatum?) {
        when (item?.type) {
            "FREE" -> {
                applyTmp()
            }
            "VIP" -> {
                when (isVip()) {
                    true -> {
                        applyTmp()
                    }
                    false -> {
                        (context as UiHomeActivity).mOnHomeListener?.onClickVipTmp()
                    }
                }
            }
            "ADS" -> {
                when (hawkUtils?.isItemExist(storyUrl)!! || isVip()) {
                    false -> showAdsAndApply()
                    true -> applyTmp()
                }
            }
        }
    }

    /**
     * Builds the links as startLink + folder + "/" + number + "/cover.jpg" (likewise video.mp4 and
     * data.zip), where the number is a zero-based index plus one. Search results take folder and
     * index from the listData entry. The "All" tab takes them from the item itself. Any other tab
     * uses the database's folder and the item's indexServer. Example: in a search, folder f with
     * positionListData 4 gives ".../f/5/video.mp4", nameFolder "f5" and positionIndex 4.
     */
    private fun configData() {
        // Returns without touching the links, so any values from an earlier run stay in place.
        if (dataVideo == null || dataVideo?.templateData == null) return
        if (dataVideo?.isSearch!!) {
            nameFolder = dataVideo?.listData!![dataVideo?.positionItem!!].nameFolder
            val indexOrigin = dataVideo?.listData!![dataVideo?.positionItem!!].positionListData
            val index = indexOrigin + 1
            item = dataVideo?.listData!![dataVideo?.positionItem!!].listDatum
            linkThumb =
                dataVideo?.templateData?.startLink + nameFolder + "/" + (index) + "/cover.jpg"
            storyUrl =
                dataVideo?.templateData?.startLink + nameFolder + "/" + (index) + "/video.mp4"
            linkData =
                dataVideo?.templateData?.startLink + nameFolder + "/" + (index) + "/data.zip"
            nameFolder += index.toString()
            positionIndex = dataVideo?.listData!![dataVideo?.positionItem!!].positionListData
            positionCate = dataVideo?.listData!![dataVideo?.positionItem!!].catePosition
        } else {
            when (dataVideo?.database?.nameFolder) {
                "All" -> {
                    item = dataVideo?.listDataItem!![dataVideo?.positionItem!!]
                    // The nameFolder suffix comes from database.listData at positionItem, while
                    // the links use the item's own indexAmazon.
                    val index =
                        dataVideo?.database?.listData!![dataVideo?.positionItem!!].indexAmazon!! + 1
                    linkThumb =
                        dataVideo?.templateData?.startLink + item?.nameFolder + "/" + (item?.indexAmazon!! + 1) + "/cover.jpg"
                    linkData =
                        dataVideo?.templateData?.startLink + item?.nameFolder + "/" + (item?.indexAmazon!! + 1) + "/data.zip"
                    storyUrl =
                        dataVideo?.templateData?.startLink + item?.nameFolder + "/" + (item?.indexAmazon!! + 1) + "/video.mp4"
                    nameFolder = item?.nameFolder + index
                    positionIndex = item?.indexAmazon!!
                    positionCate = item?.indexCate!!
                }
                else -> {
                    item = dataVideo?.listDataItem!![dataVideo?.positionItem!!]
                    linkThumb =
                        dataVideo?.templateData?.startLink + dataVideo?.database?.nameFolder + "/" + (item?.indexServer!! + 1) + "/cover.jpg"
                    linkData =
                        dataVideo?.templateData?.startLink + dataVideo?.database?.nameFolder + "/" + (item?.indexServer!! + 1) + "/data.zip"
                    storyUrl =
                        dataVideo?.templateData?.startLink + dataVideo?.database?.nameFolder + "/" + (item?.indexServer!! + 1) + "/video.mp4"
                    nameFolder = dataVideo?.database?.nameFolder + (item?.indexServer!! + 1).toString()
                    positionIndex = item?.indexServer!!
                    positionCate = dataVideo?.database?.indexCate!!
                }
            }
        }
    }

    /**
     * Must run before setData, because showView and checkShowViewVideoAds dereference hawkUtils.
     */
    private fun createVariable() {
        stateFragment = StateFragment.CREATE
        hawkUtils = HawkUtils("CACHE_VIDEO_TMP")
    }

    private fun getAndroidId(uiHomeActivity: UiHomeActivity) {
        // Queries the system only on the first call; later calls keep the cached id.
        if (androidId.isNotEmpty()) return
        androidId = Settings.Secure.getString(
            uiHomeActivity.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Creates the player only the first time, or again after releasePlayer has set it to null.
     */
    private fun getPlayer(): SimpleExoPlayer? {
        if (simplePlayer == null) {
            prepareVideoPlayer()
        }
        return simplePlayer
    }

    /**
     * Joins the hashtags as a space before each "#name", so names a and b give " #a #b". An empty
     * list gives the range 0..-1, the loop never runs, and the result is "".
     */
    private fun getTitleHashTag(): String {
        var title = ""
        for (i in item?.hashtag!!.indices.first..item?.hashtag!!.indices.last) {
            val hashTagTitle = "#" + item?.hashtag!![i].name
            val spannableString = SpannableString(hashTagTitle)
            spannableString.setSpan(UnderlineSpan(), 0, hashTagTitle.length, 0)
            title += " $spannableString"
        }
        return title
    }

    /**
     * Hides all three action buttons and then shows only the one given, so at most one of them is
     * visible.
     */
    private fun goneViewType(view: View) {
        btnVideoUser?.visibility = View.GONE
        btnAdsVideo?.visibility = View.GONE
        btnAdsVip?.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    private fun listener() {
        icbackVideoTmp?.let {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                it,
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View?, event: MotionEvent?) {
                        if (context != null) {
                            (context as Activity).onBackPressed()
                        }
                    }
                })
        }

        // Returns true to consume every touch. On lift, playback is paused if it is running and
        // resumed otherwise, so a tap toggles play.
        player_view_story?.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                }
                MotionEvent.ACTION_MOVE -> {
                    isMove = true
                }
                MotionEvent.ACTION_UP -> {
                    if (simplePlayer != null && simplePlayer?.isPlaying!!) {
                        pauseVideo()
                    } else {
                        resumeVideo()
                    }
                }
            }
            true
        }
        // Changes the local list first and then pushes the whole updated list.
        image_view_option_like?.setOnClickListener {
            if (item == null) return@setOnClickListener
            changeTitleLike(item!!)
            pushDataLike(item!!)
        }
        txtViewUser?.let {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                it,
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View?, event: MotionEvent?) {
                        checkTypeUse(item)
                    }
                })
        }
    }

    /**
     * Loads the cover with a 0.2 size preview first. It caches on disk but skips the memory cache.
     */
    private fun loadThumb() {
        imgViewThumb?.let {
            Glide.with(requireContext())
                .load(linkThumb)
                .thumbnail(0.2f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(it)
        }
    }

    private fun prepareMedia(url: String) {
        // Anything not starting with "http", such as an empty link after configData failed, is
        // rejected. The log shows the previous linkUrl, because the rejected url is never stored.
        if (!url.startsWith("http")) {
            Log.d(tag, "prepareMedia ERROR linkUrl = $linkUrl")
            return
        }
        linkUrl = url
        Log.d(tag, "prepareMedia linkUrl = $linkUrl")
        mHttpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
        mDefaultDataSourceFactory = DefaultDataSourceFactory(
            requireContext(),
            mHttpDataSourceFactory
        )
        // Reads the video through the shared SimpleCache. FLAG_IGNORE_CACHE_ON_ERROR makes reads
        // fall back to the network when the cache fails.
        mCacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(mHttpDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) as DataSource.Factory

        simplePlayer = getPlayer()
        val mediaItem = MediaItem.fromUri(Uri.parse(linkUrl))
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(mCacheDataSourceFactory)
            .createMediaSource(mediaItem)

        // The true flag resets the position to the start of the new source.
        simplePlayer?.setMediaSource(mediaSource, true)
        player_view_story?.player = simplePlayer
        simplePlayer?.playWhenReady = false
        convertVideoToGifControls?.player = player_view_story?.player

        // Only the page whose indexList matches positionClick starts playing; the other pages are
        // prepared and stay paused.
        if (dataVideo?.indexList == dataVideo?.positionClick) {
            simplePlayer?.playWhenReady = true
        }
        // Loops the clip and starts from the first window at position 0. prepare begins loading,
        // and simpleListener is attached afterwards so that state changes are observed.
        simplePlayer?.repeatMode = Player.REPEAT_MODE_ALL
        simplePlayer?.seekTo(0, 0)
        simplePlayer?.prepare()
        simpleListener()
    }

    /**
     * Builds the player with a cache-backed default media source factory. prepareMedia still sets
     * its own ProgressiveMediaSource explicitly.
     */
    private fun prepareVideoPlayer() {
        mCacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(mHttpDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) as DataSource.Factory
        simplePlayer = SimpleExoPlayer.Builder(requireContext())
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(mCacheDataSourceFactory)
            )
            .build()
    }

    /**
     * Sends the whole favorite list for this template, already changed by changeTitleLike.
     */
    private fun pushDataLike(item: ListDatum) {
        (context as UiHomeActivity).templateView?.firebaseTemplateData?.firebaseData?.pushDataFavorite(
            item.favorite as ArrayList<Favorite>,
            positionIndex,
            positionCate
        )
    }

    /**
     * Continues from the current position rather than from the start, and hides the play icon.
     */
    private fun resumeVideo() {
        Log.d(tagCustom, "resumeVideo linkUrl = $linkUrl")
        simplePlayer?.let {
            val currentPosition = it.currentPosition
            it.seekTo(currentPosition)
        }
        simplePlayer?.playWhenReady = true
        imgPlayView?.visibility = View.GONE

    }

    /**
     * Loads the player first and then picks the action button for the item type.
     */
    private fun setData() {
        prepareMedia(storyUrl)
        showView()
    }

    /**
     * Writes the raw count, which callers then replace with the prettyCount form.
     */
    private fun setImageFavorite(favorite: Boolean) {
        imgSizeFavorite?.let { it.setText(item?.favorite?.size.toString()) }
        if (favorite) {
            image_view_option_like?.setImageResource(R.drawable.ic_favorite_select)
        } else {
            image_view_option_like?.setImageResource(R.drawable.ic_favorite_white_video_tmp)
        }
    }

    /**
     * Inside the showVideo callback, the URL is marked unlocked, the buttons are refreshed so that
     * btnVideoUser shows, and the template is applied.
     */
    private fun showAdsAndApply() {
        InstanceConnectLibWithAds.showVideo {
            hawkUtils?.addCacheItem(storyUrl)
            checkShowViewVideoAds()
            applyTmp()
        }
    }

    /**
     * FREE shows the use button, VIP shows the VIP button, and ADS shows the use or ad button
     * depending on the unlock record. Exceptions here, such as a missing hawkUtils, are only
     * printed.
     */
    private fun showView() {
        try {
            when (item?.type) {
                "FREE" -> {
                    btnVideoUser?.let {
                        goneViewType(it)
                    }
                }
                "VIP" -> {
                    btnAdsVip?.let {
                        goneViewType(it)
                    }
                }
                "ADS" -> {
                    checkShowViewVideoAds()
                }
            }
        } catch (e: Exception) {
            print(e)
        }

    }

    /**
     * Replaces any previous listener. Buffering shows the spinner. READY hides the thumbnail,
     * spinner and play icon and links the seek bar to playback time in milliseconds.
     */
    private fun simpleListener() {
        val fragment = this@StoryVideoViewFragment
        val activity : UiHomeActivity = context as UiHomeActivity
        playerListener?.let { simplePlayer?.removeListener(it) }
        val listener: Player.EventListener = object : Player.EventListener {

            override fun onPlayWhenReadyChanged(
                playWhenReady: Boolean,
                reason: Int
            ) {
                super.onPlayWhenReadyChanged(playWhenReady, reason)
                Log.d(tagCustom, "onPlayWhenReadyChanged")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        fragment.stateFragment = StateFragment.BUFFERING
                        activity.runOnUiThread(Runnable {
                            progressBar?.visibility = View.VISIBLE
                            imgPlayView?.visibility = View.GONE
                        })
                    }
                    Player.STATE_IDLE -> {

                    }
                    Player.STATE_ENDED -> {
                    }
                    Player.STATE_READY -> {
                        stateFragment = StateFragment.PLAY
                        // isPlaying is true only while playing, not when paused at READY. So only
                        // a viewing that actually plays, for the first time since the flag was
                        // cleared, schedules the view push 2000 ms later.
                        if (simplePlayer?.isPlaying == true && !isViewPushed) {
                            isViewPushed = true
                            val handler = Handler()
                            handler.postDelayed(Runnable {
                                activity.templateView?.firebaseTemplateData?.firebaseData?.pushViewData(
                                    positionIndex,
                                    positionCate
                                )
                            }, 2000)
                        }
                        activity.runOnUiThread(Runnable {
                            imgViewThumb?.visibility = View.GONE
                            imgPlayView?.visibility = View.GONE
                            progressBar?.visibility = View.GONE
                        })
                        sbPlayTemplate?.let {
                            // Example: a 15000 ms clip sets max to 15000. Releasing the thumb at
                            // 7500 seeks the player to 7500 ms.
                            it.setMax(simplePlayer?.duration!!.toInt())
                        }
                        convertVideoToGifControls?.setProgressUpdateListener(object : CustomPlayerControlView.ProgressUpdateListener {
                            override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
                                sbPlayTemplate?.setProgress(position.toInt())
                            }

                        })

                        // Only onStopTrackingTouch seeks, so dragging does not seek on every step;
                        // it seeks once on release.
                        sbPlayTemplate?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
                            override fun onProgressChanged(
                                seekBar: SeekBar?,
                                progress: Int,
                                fromUser: Boolean
                            ) {

                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {

                            }

                            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                                simplePlayer?.seekTo(seekBar?.progress!!.toLong())
                            }

                        })
                    }
                }
            }

        }
        playerListener = listener
        simplePlayer?.addListener(listener)
    }

    /**
     * Swaps in new template data and picks the database for the pager's current page, then
     * rebuilds the links. It does not reload the player. A failure is logged and leaves the old
     * fields in place.
     */
    private fun updateData(
        data: TemplateData,
        uiHomeActivity: UiHomeActivity
    ) {
        dataVideo?.templateData = data
        dataVideo?.database = data.database?.get(
            uiHomeActivity.templateView?.viewpageTemplate?.currentItem!!
        )
        try {
            configData()
        } catch (e: Exception) {
            Log.e(tagCustom, "updateData configData failed", e)
        }
    }

    /**
     * Stops and releases the player when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stateFragment = StateFragment.DESTROY
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        stateFragment = StateFragment.PAUSE
        pauseVideo()
    }

    /**
     * Does not restart playback. It only hides the play icon if the player is already running.
     */
    override fun onResume() {
        super.onResume()
        stateFragment = StateFragment.RESUME
        Log.d(tagCustom, "onResume linkUrl = $linkUrl")
        if (simplePlayer?.isPlaying == true) {
            imgPlayView?.visibility = View.GONE
        }
    }

    /**
     * Pauses on stop as well as on pause, and leaves the player set up for reuse.
     */
    override fun onStop() {
        super.onStop()
        stateFragment = StateFragment.STOP
        Log.d(tagCustom, "onStop linkUrl = $linkUrl")
        pauseVideo()
    }

    /**
     * Binds all views, then runs setup for item pages only. updateUi(false) runs configData first,
     * createVariable creates hawkUtils, listener wires the clicks, and setData starts the player
     * from storyUrl; that order matters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFakeAds = view.findViewById(R.id.viewFakeAds)
        viewItemStory = view.findViewById(R.id.viewItemStory)
        rlViewAdsStory = view.findViewById(R.id.rlViewAdsStory)
        text_view_account_handle = view.findViewById(R.id.text_view_account_handle)
        text_view_video_description = view.findViewById(R.id.text_view_video_description)
        imgDownloadView = view.findViewById(R.id.imgDownloadView)
        imgViewVideo = view.findViewById(R.id.imgViewVideo)
        imgSizeFavorite = view.findViewById(R.id.imgSizeFavorite)
        image_view_option_like = view.findViewById(R.id.image_view_option_like)
        txtViewUser = view.findViewById(R.id.txtViewUser)
        player_view_story = view.findViewById(R.id.player_view_story)
        icbackVideoTmp = view.findViewById(R.id.icbackVideoTmp)
        btnVideoUser = view.findViewById(R.id.btnVideoUser)
        btnAdsVideo = view.findViewById(R.id.btnAdsVideo)
        btnAdsVip = view.findViewById(R.id.btnAdsVip)
        imgPlayView = view.findViewById(R.id.imgPlayView)
        progressBar = view.findViewById(R.id.progressBar)
        imgViewThumb = view.findViewById(R.id.imgViewThumb)
        sbPlayTemplate = view.findViewById(R.id.sbPlayTemplate)
        convertVideoToGifControls = view.findViewById(R.id.convertVideoToGifControls)

        checkType {
            if (isVip()) {
                viewFakeAds?.visibility = View.GONE
            }
            dataVideo?.let { it.templateData }?.let { data ->
                updateUi(
                    false,
                    data,
                    context as UiHomeActivity
                )
            }
            createVariable()
            listener()
            setData()
        }
    }

    /**
     * Public so that the pager can pause pages that are off screen. It shows the play icon and
     * clears playWhenReady.
     */
    fun pauseVideo() {
        Log.d(tagCustom, "pauseVideo linkUrl = $linkUrl")
        imgPlayView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        simplePlayer?.pause()
        simplePlayer?.playWhenReady = false
    }

    /**
     * Restarts from 0 and shows the spinner and thumbnail until the READY callback hides them.
     */
    fun playVideo() {
        Log.d(tagCustom, "playVideo linkUrl = $linkUrl")
        // Each play from the start is a new viewing, which counts one view once it is ready.
        isViewPushed = false
        simplePlayer?.playWhenReady = true
        simplePlayer?.seekTo(0)
        progressBar?.visibility = View.VISIBLE
        imgPlayView?.visibility = View.GONE
        imgViewThumb?.visibility = View.VISIBLE
    }

    /**
     * Clears linkUrl and nulls the player, so a later prepareMedia builds a fresh one through
     * getPlayer.
     */
    fun releasePlayer() {
        Log.d(tagCustom, "onDestroy linkUrl = $linkUrl")
        linkUrl = ""
        simplePlayer?.stop()
        simplePlayer?.release()
        simplePlayer = null
    }

    /**
     * Ad pages are skipped. time is overwritten on every call, even dropped ones, so bursts keep
     * being dropped. Example: calls at t, t+500 and t+1200 ms: the second is 500 ms after the
     * first and the third 700 ms after the second, so both are dropped. A true dataChange only
     * reconfigures; false also sets the favorite icon, texts and thumbnail. Counts are refreshed
     * in both cases.
     */
    fun updateUi(
        dataChange: Boolean,
        templateData: TemplateData,
        uiHomeActivity: UiHomeActivity
    ) {
        if (dataVideo?.type == TYPE_ADS) return
        val last = time
        time = System.currentTimeMillis()
        // The first call passes, because time starts at 0.
        if (time - last < 1000) return
        if (dataChange) {
            updateData(templateData, uiHomeActivity)
        } else {
            try {
                getAndroidId(uiHomeActivity)
                configData()
                isFavorite = isDeviceAndroid(androidId, item?.favorite) {
                    positionIndexDeviceId = it
                }
                setImageFavorite(isFavorite)
                text_view_account_handle?.let {
                    it.setText(item?.description.toString())
                }
                text_view_video_description?.let {
                    it.setText(getTitleHashTag())
                }

                loadThumb()
            } catch (e: Exception) {
                Log.e(tagCustom, "updateUi setup failed", e)
            }
        }
        imgDownloadView?.let {
            it.setText(item?.download?.let { prettyCount(it) })
        }
        imgViewVideo?.let {
            it.setText(item?.view?.let { prettyCount(it) })
        }
        imgSizeFavorite?.let {
            it.setText(item?.favorite?.let { prettyCount(it.size) })
        }

    }

    companion object {
        /**
         * Attaches the DataVideo directly to the new instance rather than through arguments.
         */
        fun newInstance(dataVideo: DataVideo): StoryVideoViewFragment {
            val storyVideoViewFragment = StoryVideoViewFragment()
            storyVideoViewFragment.dataVideo = dataVideo
            return storyVideoViewFragment
        }
    }

}
