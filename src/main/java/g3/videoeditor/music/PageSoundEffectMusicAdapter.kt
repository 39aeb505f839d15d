/*
 * Binds a list of sound-effect ItemAudio entries into a RecyclerView, showing each position either
 * as an ad container or as a music row. For a music row, binding gets a download link from
 * APIFactory and highlights the row when ControllerMusicPlayerForLibrary.url equals that link. It
 * then shows a downloaded icon, a progress bar or a download icon, depending on whether a file
 * exists under AppConfig.pathFolderMusic and on isStartDownload. Progress bars are registered in
 * PageLibraryMusicFragment.managerDownload under the link, so download code outside the adapter
 * can reach the visible row. Taps go out through onItemClick, requiredListener and
 * favoriteListener, and favoriteListener reports the new state back through loadFavorite.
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
import g3.videoeditor.activity.SoundEffectActivity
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
 * libraryMusicModel and listData are nullable in the signature, but getItemCount and binding
 * dereference them with !!, so both must be non-null once the adapter is attached.
 */
class PageSoundEffectMusicAdapter(
    private val activity: FragmentActivity,
    private val libraryMusicModel: LibraryMusicModel?,
    private val listData: ArrayList<ItemAudio>?,
    private val loadFavorite: (positionItem: Int, isFavorite: Boolean) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Drawable ids that rows cycle through by position; they are appended in loadAllData.
     */
    private val listThumbMusicDefault = ArrayList<Int>()

    val tag = "PageMusicAdapter"

    /**
     * Last position given to updatePlayItem; init sets it to -1 after loadAllData, so no position
     * is stored until the first call.
     */
    private var mPositionSelect = 0

    /**
     * Ad rows alternate between these two views by position parity; they stay null until
     * setViewAds is called.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    var onItemClick: OnItemClickSticker? = null

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(onItemClick: OnItemClickSticker?) {
        this.onItemClick = onItemClick
    }
    /**
     * Declared lateinit, so the required-button click checks isInitialized first; while it is
     * unset, that tap does nothing.
     */
    lateinit var requiredListener: (positionItem: Int, linkMp3: String) -> Unit

    @JvmName("setRequiredListenerFun")
    fun setRequiredListener(requiredListener: (positionItem: Int, linkMp3: String) -> Unit) {
        this.requiredListener = requiredListener
    }
    /**
     * Default favorite toggle keyed by itemAudio.audioUrl: an existing favorite is removed and
     * isFavorite cleared, otherwise the item is added. Either way loadFavorite gets the new state
     * and the row is rebound to redraw its star.
     */
    var favoriteListener: (String, String, String, Int, ItemAudio) -> Unit = { linkMp3, pathSaveFile, name, positionItem, itemAudio ->
        if (SoundEffectActivity.isFavorite(itemAudio.audioUrl.toString())) {
            SoundEffectActivity.removeFavorite(itemAudio.audioUrl.toString())
            itemAudio.isFavorite = false
            loadFavorite(positionItem, false)
        } else {
            SoundEffectActivity.addFavorite(itemAudio)
            loadFavorite(positionItem, true)
        }
        notifyItemChanged(positionItem)
    }

    init {
        loadAllData(listData)
        mPositionSelect = -1
    }

    /**
     * Appends the four default thumbnail ids to listThumbMusicDefault and refreshes every row.
     */
    fun loadAllData(listMusicLibrary: ArrayList<ItemAudio>?) {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)
        notifyDataSetChanged()
        Log.d(tag, "init")
    }

    override fun getItemCount(): Int {
        // Ad entries count as rows too.
        return listData!!.size
    }

    @SuppressLint("ClickableViewAccessibility", "StringFormatMatches", "SetTextI18n")
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        val item = listData!![position]
        // TYPE_ADS entries become ad rows; every other type is bound as a music row.
        if (item.typeAudio == ItemAudio.TypeAudio.TYPE_ADS) {
            loadAds(holder, position)
        } else
            loadItem(holder, position, item)
    }

    private fun loadAds(holder: PageSoundEffectMusicAdapter.ViewHolder, position: Int) {
        holder.viewItemData.visibility = View.GONE
        var viewAds = viewAds1
        // Parity picks the ad view: position 4 gets viewAds1 and position 7 gets viewAds2. The
        // holder's container is emptied and the chosen view is detached from its old parent first,
        // because Android refuses to add a view that already has a parent; this lets one ad view
        // move between recycled holders.
        if (position % 2 == 0) {
            //chan
            if (holder.llAdsMusic.childCount > 0) {
                holder.llAdsMusic.removeAllViews()
            }
            if (viewAds1?.parent != null) {
                (viewAds1?.parent as ViewGroup).removeView(viewAds1)
            }
        } else {
            viewAds = viewAds2
            if (holder.llAdsMusic.childCount > 0) {
                holder.llAdsMusic.removeAllViews()
            }
            if (viewAds2?.parent != null) {
                (viewAds2?.parent as ViewGroup).removeView(viewAds2)
            }
        }
        // With no ad view supplied, the row keeps its item data hidden and llAdsMusic keeps
        // whatever visibility it last had.
        if (viewAds != null) {
            holder.llAdsMusic.addView(viewAds)
            holder.llAdsMusic.visibility = View.VISIBLE
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    private fun loadItem(holder: PageSoundEffectMusicAdapter.ViewHolder, position: Int, item: ItemAudio) {
        holder.viewItemData.visibility = View.VISIBLE
        holder.llAdsMusic.visibility = View.GONE
        // This link keys the player-highlight comparison, the managerDownload map and the
        // required-button callback.
        val linkMp3 = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listData!!, position)
        val positionItem = position
        // The thumbnail cycles with position: row 6 gives 6 % 4 = 2, so thumb_music_3, and the
        // chosen id is also stored on the item as idResIcon.
        val randomPosition = position % listThumbMusicDefault.size
        val imageView = listThumbMusicDefault[randomPosition]

        item.idResIcon = imageView
        holder.imageView.setImageResource(imageView)
        // duration must be non-null or binding throws.
        holder.txtDuration.text = AppUtil.formatSeconds(item.duration!!)
        holder.imageRequired.visibility = View.VISIBLE
        holder.progressDownloadFileMusic.visibility = View.GONE

        // Only while the player has a url: downloaded items get pathFileLocal refreshed from disk,
        // and the row whose link matches is highlighted; with no url, every row is drawn
        // unhighlighted.
        if (ControllerMusicPlayerForLibrary.url.isNotEmpty()) {
            if (item.isDownloaded) {
                val fileName = AppConfig.pathFolderMusic + "/" + item.keyId
                val file = File(fileName)
                if (file.exists()) {
                    val path = file.absolutePath
                    item.pathFileLocal = path
                }
            }
            if (ControllerMusicPlayerForLibrary.url == linkMp3) {
                holder.viewSelect.setBackgroundResource(R.drawable.bg_item_play_focus)
            } else {
                holder.viewSelect.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            holder.viewSelect.setBackgroundColor(Color.TRANSPARENT)
        }
        val pathSaveFile = AppConfig.pathFolderMusic + "/" + item.keyId
        PageLibraryMusicFragment.managerDownload.values.removeAll { it === holder.progressDownloadFileMusic }
        // A file at pathSaveFile counts as downloaded whatever isStartDownload says, and
        // isDownloaded is rewritten from the file on every bind.
        if (File(pathSaveFile).exists()) {
            holder.imageRequired.setImageResource(R.drawable.ic_required_add)
            item.isDownloaded = true
        } else {
            // While a download is running, the progress bar is registered under linkMp3 so
            // download updates can reach this row's view. Any earlier entry for this holder's bar
            // is dropped on bind, so a recycled holder no longer gets updates for another song.
            if (item.isStartDownload) {
                holder.imageRequired.visibility = View.GONE
                // Progress restarts at 0 on each bind until the code holding the map entry pushes
                // new values.
                holder.progressDownloadFileMusic.progress = 0
                holder.progressDownloadFileMusic.visibility = View.VISIBLE
                PageLibraryMusicFragment.managerDownload[linkMp3] = holder.progressDownloadFileMusic
            } else {
                holder.imageRequired.setImageResource(R.drawable.ic_required_download)
                // Dropping the link's entry means no later update targets a bar for a row that is
                // not downloading.
                PageLibraryMusicFragment.managerDownload.remove(linkMp3)
            }
            item.isDownloaded = false
        }
        // The star is read from SoundEffectActivity by audioUrl on each bind, not from
        // item.isFavorite.
        if (SoundEffectActivity.isFavorite(listData[position].audioUrl.toString())) {
            holder.imageStar.setImageDrawable(
                ExtraUtils.getDrawable(activity, R.drawable.ic_star_light)
            )
        } else {
            holder.imageStar.setImageDrawable(
                ExtraUtils.getDrawable(activity, R.drawable.ic_star_dark)
            )
        }
        holder.txtTitle.text = item.audioName.toString()

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(holder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Without a network connection the tap shows a message and returns before
                // onItemClick.
                if (!UtilLib.getInstance().haveNetworkConnection(activity)) {
                    T.show(R.string.message_network_not_available)
                    return
                }
                Log.d(tag, "linkMp3 = $linkMp3")
                // All rows are rebound after the callback so highlights and icons reflect anything
                // it changed.
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(positionItem)
                    notifyDataSetChanged()
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.btnFavorite, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Any exception from the favorite toggle, including a null keyId, is logged.
                try {
                    favoriteListener(linkMp3, pathSaveFile, listData[positionItem].keyId!!, positionItem, listData[positionItem])
                } catch (e: Exception) {
                    Log.e(tag, "favorite toggle failed", e)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.btnRequired, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // requiredListener receives the bind-time position together with the same link
                // used for the download map.
                if (this@PageSoundEffectMusicAdapter::requiredListener.isInitialized) {
                    requiredListener(positionItem, linkMp3)
                }
            }
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_music, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Both arguments must be LinearLayouts, or the casts throw ClassCastException.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    /**
     * Rebinds both the previous and the new position, e.g. rows 2 and 5 when moving from 2 to 5;
     * whether a row is highlighted is still decided in loadItem from the player url.
     */
    fun updatePlayItem(position: Int) {
        val mIdSelect = mPositionSelect
        mPositionSelect = position
        notifyItemChanged(mIdSelect)
        notifyItemChanged(mPositionSelect)
    }

    /**
     * Each row layout holds both the music content (viewItemData) and the ad container
     * (llAdsMusic), and binding shows one and hides the other.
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
}
