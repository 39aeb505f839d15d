/*
 * Binds a list of audio items to rows of one shared layout, where each row shows either an ad or
 * an item. onBindViewHolder checks each item's type and sends it to loadAds or loadItem; the
 * unused part of the layout is hidden. Some state lives outside the adapter:
 * ControllerMusicPlayerForLibrary.url decides which row is highlighted,
 * PageLibraryMusicFragment.managerDownload maps a download link to the progress bar showing it,
 * and LibraryMusicActivity keeps the favorites. setViewAds must be called before ad rows can show
 * anything, and setRequiredListener must be called before the required button reacts.
 */
package g3.videoeditor.music

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils
import zensaria.util.T
import zensaria.util.UtilLib

/**
 * getItemCount gives 0 rows when listData is null, but loadItem needs both libraryMusicModel and
 * listData to be non-null.
 */
class PageMusicAdapter(
    private val activity: FragmentActivity,
    private val libraryMusicModel: LibraryMusicModel?,
    private val listData: ArrayList<ItemAudio>?,
    private val loadFavorite: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    val tag = "PageMusicAdapter"

    var onItemClick: OnItemClickSticker? = null

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(onItemClick: OnItemClickSticker?) {
        this.onItemClick = onItemClick
    }
    /**
     * Left uninitialized until setRequiredListener runs; the required button checks isInitialized
     * first, so a tap before that does nothing.
     */
    lateinit var requiredListener: (Int, String) -> Unit

    @JvmName("setRequiredListenerFun")
    fun setRequiredListener(requiredListener: (Int, String) -> Unit) {
        this.requiredListener = requiredListener
    }

    /**
     * Every row inflates the same layout, so each bind must set the visibility of both
     * viewItemData and llAdsMusic, or a recycled holder keeps its old mode.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val btnFavorite: LinearLayout = view.findViewById(R.id.btnFavorite)
        val btnRequired: FrameLayout = view.findViewById(R.id.btnRequired)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val txtDuration: TextView = view.findViewById(R.id.txtDuration)
        val imageStar: ImageView = view.findViewById(R.id.imageStar)
        val imageRequired: ImageView = view.findViewById(R.id.imageRequired)
        val llAdsMusic: LinearLayout = view.findViewById(R.id.llAdsMusic)
        val viewSelect: View = view.findViewById(R.id.viewSelect)
        val viewItemData: RelativeLayout = view.findViewById(R.id.viewItemData)
        val progressDownloadFileMusic: CircleProgressBar = view.findViewById(R.id.progressDownloadFileMusic)
    }

    // toggles the favorite state of an item and refreshes it
    var favoriteListener = { linkDownloadMp3: String, pathSave: String, nameMp3: String, i: Int, item: ItemAudio ->
        if (LibraryMusicActivity.isFavorite("${item.audioUrl}")) {
            // Favorites are keyed by audioUrl in LibraryMusicActivity, and loadFavorite receives
            // the row index together with the new state.
            LibraryMusicActivity.removeFavorite("${item.audioUrl}")
            item.isFavorite = false
            loadFavorite(i, false)
        } else {
            LibraryMusicActivity.addFavorite(item)
            loadFavorite(i, true)
        }

        notifyItemChanged(i)
    }

    /**
     * Only these two ad views exist, so every ad row shares them and they move from holder to
     * holder as rows are bound.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Filled by loadAllData, and loadItem reads it by position modulo its size, so position 6 with
     * four entries gets index 2, which is thumb_music_3.
     */
    private val listThumbMusicDefault = ArrayList<Int>()

    /**
     * Kotlin runs initializers and init blocks in source order, so listThumbMusicDefault is
     * already created when loadAllData adds to it here.
     */
    init {
        loadAllData(listData)
    }

    /**
     * -1 means no row is selected; only updatePlayItem reads and writes it, and loadItem takes its
     * highlight from the player URL instead.
     */
    private var mPositionSelect = -1

    /**
     * Parity picks the ad view: even positions use viewAds1 and odd ones use viewAds2, so position
     * 3 gets viewAds2. A View can have only one parent, so the chosen view is first taken out of
     * whatever holder held it before.
     */
    private fun loadAds(viewHolder: ViewHolder, position: Int) {
        viewHolder.viewItemData.visibility = View.GONE

        var vb: ViewGroup? = null
        when (position % 2) {
            0 -> {
                vb = viewAds1
                if (viewHolder.llAdsMusic.childCount > 0) {
                    viewHolder.llAdsMusic.removeAllViews()
                }
                if (vb?.parent != null) {
                    (vb.parent as ViewGroup).removeView(vb)
                }
            }
            else -> {
                vb = viewAds2
                if (viewHolder.llAdsMusic.childCount > 0) {
                    viewHolder.llAdsMusic.removeAllViews()
                }
                if (vb?.parent != null) {
                    (vb.parent as ViewGroup).removeView(vb)
                }
            }
        }

        // If setViewAds was never called, vb is null and the row shows neither ads nor item data,
        // because viewItemData was hidden above.
        if (vb != null) {
            viewHolder.llAdsMusic.addView(vb)
            viewHolder.llAdsMusic.visibility = View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadItem(viewHolder: ViewHolder, position: Int, item: ItemAudio) {
        // A null libraryMusicModel/listData throws NullPointerException here, before the holder is
        // touched; onBindViewHolder then hides the row instead of leaving it partly bound.
        val linkMp3 = APIFactory.getLinkDownloadLibraryMusic(
            libraryMusicModel!!, listData!!, position
        )
        viewHolder.viewItemData.visibility = View.VISIBLE
        viewHolder.llAdsMusic.visibility = View.GONE

        // With four thumbnails, positions 0 to 3 get thumbs 1 to 4 and position 4 starts again at
        // thumb 1; the chosen id is also stored on the item.
        val idResIcon = listThumbMusicDefault[position % listThumbMusicDefault.size] // load thumb
        item.idResIcon = idResIcon
        viewHolder.imageView.setImageResource(idResIcon)

        // A null duration leaves the duration text empty.
        val duration = item.duration
        viewHolder.txtDuration.text = if (duration != null) AppUtil.formatSeconds(duration) else ""
        viewHolder.imageRequired.visibility = View.VISIBLE
        viewHolder.progressDownloadFileMusic.visibility = View.GONE

        // set play
        if (ControllerMusicPlayerForLibrary.url.isNotEmpty()) {
            if (item.isDownloaded) {
                val pathSave = AppConfig.pathFolderMusic +
                        "/" + item.keyId
                val file = File(pathSave)
                if (file.exists()) {
                    item.pathFileLocal = file.absolutePath
                }
            }
            if (ControllerMusicPlayerForLibrary.url == linkMp3) {
                viewHolder.viewSelect.setBackgroundResource(R.drawable.bg_item_play_focus)
            } else {
                viewHolder.viewSelect.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            viewHolder.viewSelect.setBackgroundColor(Color.TRANSPARENT)
        }
        val pathSaveFile = AppConfig.pathFolderMusic +
                "/" + item.keyId
        // Entries are matched by identity on this holder's bar, so a bar reused from another row
        // stops getting that row's progress.
        PageLibraryMusicFragment.managerDownload.values.removeAll { it === viewHolder.progressDownloadFileMusic }

        // Whether the file exists on disk decides the download state and overrides
        // item.isDownloaded; isStartDownload is only checked when the file is missing.
        if (File(pathSaveFile).exists()) {
            viewHolder.imageRequired.setImageResource(R.drawable.ic_required_add)
            item.isDownloaded = true
        } else {
            if (item.isStartDownload) {
                viewHolder.imageRequired.visibility = View.GONE
                viewHolder.progressDownloadFileMusic.progress = 0
                viewHolder.progressDownloadFileMusic.visibility = View.VISIBLE

                // The progress bar is registered under the link so download progress can be pushed
                // to the visible row; since holders are recycled, any earlier entry for this
                // holder's bar is dropped on bind.
                PageLibraryMusicFragment.managerDownload[linkMp3] =
                    viewHolder.progressDownloadFileMusic
            } else {
                // No download has started, so any progress bar still registered for this link is
                // unregistered.
                viewHolder.imageRequired.setImageResource(R.drawable.ic_required_download)
                PageLibraryMusicFragment.managerDownload.remove(linkMp3)
            }
            item.isDownloaded = false
        }
        // favorite
        if (LibraryMusicActivity.isFavorite("${listData!![position].audioUrl}")) {
            viewHolder.imageStar.setImageDrawable(
                ExtraUtils.getDrawable(
                    activity, R.drawable
                        .ic_star_light
                )
            )
        } else {
            viewHolder.imageStar.setImageDrawable(
                ExtraUtils.getDrawable(
                    activity, R.drawable
                        .ic_star_dark
                )
            )
        }
        viewHolder.txtTitle.text = "${item.audioName}"

        // Click item
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Without a network connection the click only shows a message and never reaches
                // onItemClick.
                if (!UtilLib.getInstance().haveNetworkConnection(activity)) {
                    T.show(R.string.message_network_not_available)
                    return
                }

                Log.d(tag, "linkMp3 = $linkMp3")
                // The position is the one captured at bind time, and notifyDataSetChanged rebinds
                // every row so the highlight follows the player URL.
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                    notifyDataSetChanged()
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnFavorite, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Any exception thrown here is swallowed, including one from a null keyId, so a
                // failed tap does nothing visible.
                try {
                    favoriteListener(
                        linkMp3,
                        pathSaveFile,
                        listData[position].keyId!!,
                        position,
                        listData[position]
                    )
                } catch (ignored: Exception) {
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnRequired, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Passes the bind-time position and the row's download link.
                if (this@PageMusicAdapter::requiredListener.isInitialized) {
                    requiredListener(position, linkMp3)
                }
            }
        })
    }


    override fun getItemCount(): Int {
        // A null list counts as empty.
        return listData?.size ?: 0
    }

    // khởi tạo al data
    @SuppressLint("NotifyDataSetChanged")
    fun loadAllData(listData: ArrayList<ItemAudio>?) {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)
        notifyDataSetChanged()
        Log.d(tag, "init")
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Guards against a null list and out-of-range positions; in those cases the holder is left
        // as it was.
        if (listData != null && position >= 0 && position < listData.size && listData.size != 0) {
            try {
                val item = listData[position]
                when (item.typeAudio) {
                    ItemAudio.TypeAudio.TYPE_ADS -> {
                        loadAds(viewHolder, position)
                    }
                    else -> {
                        loadItem(viewHolder, position, item)
                    }
                }
            } catch (e: NullPointerException) {
                viewHolder.viewItemData.visibility = View.GONE
                viewHolder.llAdsMusic.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_page_music, viewGroup, false)
        return ViewHolder(view)
    }

    fun setViewAds(
        viewAds1: ViewGroup,
        viewAds2: ViewGroup
    ) {
        // Both views must be LinearLayouts, otherwise these casts throw ClassCastException.
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updatePlayItem(position: Int) {
        // Refreshes the previous row and the new one, so moving from 2 to 5 rebinds rows 2 and 5
        // only.
        val pos = mPositionSelect
        mPositionSelect = position
        notifyItemChanged(pos)
        notifyItemChanged(mPositionSelect)
    }
}
