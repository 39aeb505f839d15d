/*
 * Binds a list of device music entries into a RecyclerView grid. Each row shows either one of two
 * shared ad views or a track row with a rotating default thumbnail, a formatted duration, a title
 * and a favorite star. A row tap goes through setPositionClick, then a network check for
 * network-URL paths, then updatePlayItem and the onItemClick callback. The add button calls
 * requiredListener instead. Two shared indices drive redraws: checkColorPosition marks the tapped
 * row and mPositionSelect marks the playing row.
 */
package g3.version2.music.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import java.util.ArrayList

import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewAlphaNotOther
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

import zensaria.util.ExtraUtils
import zensaria.util.T
import zensaria.util.UtilLib

/**
 * Keeps the list by reference, so item count and bound data always read its current contents;
 * callers that change the list must notify this adapter themselves.
 */
class DeviceMusicAdapter(
    private val activity: Activity,
    private val listDeviceMusicModel: ArrayList<DeviceMusicModel>,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Receives the position of a tapped track row after the network check passes; while it is null
     * a tap still marks the row as tapped but not as playing.
     */
    var onItemClick: OnItemClickSticker? = null

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(onItemClick: OnItemClickSticker?) {
        this.onItemClick = onItemClick
    }
    /**
     * Shared ad views set by setViewAds; because a view can have only one parent, each ends up in
     * whichever row bound it last.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Cycled by position modulo the list size, so position 5 shows the second thumbnail.
     */
    private val listThumbMusicDefault = arrayListOf(
        R.drawable.thumb_music_1,
        R.drawable.thumb_music_2,
        R.drawable.thumb_music_3,
        R.drawable.thumb_music_4
    )

    /**
     * Index of the last tapped row, or -1 before any tap; it drives itemView.isSelected and makes
     * repeated taps on that row do nothing.
     */
    private var checkColorPosition = -1
    /**
     * Index of the row drawn with the playing focus background, or -1 before any play.
     */
    private var mPositionSelect = -1
    /**
     * May stay unset; the add button checks isInitialized and ignores the click until a listener
     * is given.
     */
    lateinit var requiredListener: (
        position: Int,
        linkMp3: String,
        pathMp3: String,
        nameMp3: String
    ) -> Unit

    @JvmName("setRequiredListenerFun")
    fun setRequiredListener(requiredListener: (position: Int, linkMp3: String, pathMp3: String, nameMp3: String) -> Unit) {
        this.requiredListener = requiredListener
    }

    /**
     * Default handler removes the path from favorites if it is one, then redraws the row so the
     * star matches.
     */
    var favoriteListener: (linkMp3: String, pathMp3: String, nameMp3: String, position: Int) -> Unit =
        { linkMp3, pathMp3, nameMp3, position ->
            LibraryMusicActivity.ItemFavoriteLibraryMusic(
                linkMp3,
                pathMp3,
                nameMp3
            )
            if (LibraryMusicActivity.isFavorite(linkMp3)) {
                LibraryMusicActivity.removeFavorite(linkMp3)
            }
            notifyItemChanged(position)
        }

    override fun getItemCount(): Int {
        return listDeviceMusicModel.size
    }

    /**
     * The cast is valid because onCreateViewHolder only creates the nested ViewHolder; typeAudio
     * chooses between the ad and track layouts.
     */
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder




        // Every track row gets a 10dp bottom margin, and only position 0 also gets a 20dp top
        // margin.
        val layoutVersion = ExtraUtils.convertDpToPixel(10f, activity).toInt()
        val layoutMarginTop = if (position == 0) ExtraUtils.convertDpToPixel(20f, activity).toInt() else 0

        val music = listDeviceMusicModel[position]
        if (music.typeAudio == ItemAudio.TypeAudio.TYPE_ADS) {
            var ads: LinearLayout? = viewAds1
            // Even positions take viewAds1 and odd ones viewAds2, so ad rows at 4 and 7 get
            // viewAds1 then viewAds2; the ad is first detached from its old parent because addView
            // throws for a child that already has one.
            if (position % 2 == 0) {
                (holder.llAdsMusic as ViewGroup).takeIf { it.childCount > 0 }?.removeAllViews()
                viewAds1?.parent?.apply {
                    (this as ViewGroup).removeView(ads)
                }
            } else {
                ads = viewAds2
                (holder.llAdsMusic as ViewGroup).takeIf { it.childCount > 0 }?.removeAllViews()
                viewAds2?.parent?.apply {
                    (this as ViewGroup).removeView(ads)
                }
            }
            // When the chosen ad view is null, for example before setViewAds, the holder's
            // visibility is left as it was.
            ads?.let {
                holder.llAdsMusic.addView(it)
                holder.viewItemData.visibility = View.GONE
                holder.llAdsMusic.visibility = View.VISIBLE
            }
        } else {
            // Hides the ad container and the favorite button so a recycled ad holder shows track
            // data.
            holder.llAdsMusic.visibility = View.GONE
            holder.viewItemData.visibility = View.VISIBLE
            holder.btnFavorite.visibility = View.GONE
            if (mPositionSelect == position) {
                holder.rootViewItem.setBackgroundResource(R.drawable.bg_item_play_focus)
            } else {
                holder.rootViewItem.setBackgroundColor(Color.TRANSPARENT)
            }

            // The cast requires a GridLayoutManager on the RecyclerView; any other layout manager
            // gives params of another type and this throws.
            val layoutParamsA =
                holder.rootViewItem.layoutParams as GridLayoutManager.LayoutParams
            layoutParamsA.setMargins(0, layoutMarginTop, 0, layoutVersion)
            holder.rootViewItem.layoutParams = layoutParamsA

            val indexB = position % listThumbMusicDefault.size
            holder.imageView.setImageResource(listThumbMusicDefault[indexB])

            val durationMusic = listDeviceMusicModel[position].durationMusic
            holder.txtDuration.text = AppUtil.formatSeconds(durationMusic)

            holder.imageRequired.visibility = View.VISIBLE
            holder.progressDownloadFileMusic.visibility = View.GONE

            holder.imageRequired.setImageResource(R.drawable.ic_required_add)

            // Both the path and the link come from pathMusic, so listeners and favorite lookups
            // receive the same value twice.
            val pathMp3 = listDeviceMusicModel[position].pathMusic
            val linkMp3 = listDeviceMusicModel[position].pathMusic
            val nameMp3 = listDeviceMusicModel[position].nameMusic
            MyLog.d("TAG","linkMp3 = $linkMp3")
            if (LibraryMusicActivity.isFavorite(linkMp3)) {
                holder.imageStar.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_star_light
                    )
                )
            } else {
                holder.imageStar.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_star_dark
                    )
                )
            }
            holder.txtTitle.text = nameMp3

            // Captures the bound position; the tap acts only when this row is not already the
            // tapped row.
            holder.rootViewItem.setOnCustomTouchViewAlphaNotOther(object : OnCustomClickListener {
                override fun OnCustomClick(view: View, event: MotionEvent) {
                    if (checkColorPosition != position) {
                        // The row is marked as tapped before the network check, so after a failed
                        // check the next tap on the same row is ignored until another row is
                        // tapped.
                        setPositionClick(position)

                        // check network connection
                        if (URLUtil.isNetworkUrl(pathMp3) && !UtilLib.getInstance()
                                .haveNetworkConnection(activity)
                        ) {
                            // Reached only for network URLs without a connection; local paths skip
                            // the check, and this ends the tap without playing.
                            T.show(R.string.message_network_not_available)
                            return
                        }

                        if (onItemClick == null) return
                        // The playing mark moves before the callback, so onItemClick sees
                        // mPositionSelect already set to this row.
                        updatePlayItem(position)
                        onItemClick!!.OnItemClick(position)
                    }
                }
            })



            holder.btnFavorite.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun OnCustomClick(view: View, event: MotionEvent) {
                    // The name is read from the list at click time rather than captured at bind
                    // time.
                    favoriteListener.invoke(linkMp3, linkMp3, listDeviceMusicModel[position].nameMusic, position)
                }
            })

            holder.btnRequired.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun OnCustomClick(view: View, event: MotionEvent) {
                    if (this@DeviceMusicAdapter::requiredListener.isInitialized) {
                        requiredListener.invoke(
                            position,
                            linkMp3,
                            pathMp3,
                            nameMp3
                        )
                    }
                }
            })
            // Set on every track bind so a recycled holder drops the selection state of an earlier
            // row.
            holder.itemView.isSelected = checkColorPosition == position;
        }
    }

    /**
     * Inflates with the parent for layout params but does not attach, since RecyclerView attaches
     * the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_page_music, viewGroup, false)
    )

    /**
     * Both arguments must be LinearLayout or the casts throw; ad rows already on screen show the
     * new views only after they are rebound.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this@DeviceMusicAdapter.viewAds1 = viewAds1 as LinearLayout
        this@DeviceMusicAdapter.viewAds2 = viewAds2 as LinearLayout
    }

    /**
     * Redraws the old tapped row first and then the new one, so only one row keeps isSelected.
     */
    fun setPositionClick(position: Int) {
        notifyItemChanged(checkColorPosition)
        checkColorPosition = position
        notifyItemChanged(position)
    }

    /**
     * Same old-then-new redraw for the playing mark, done even when the position is unchanged.
     */
    fun updatePlayItem(position: Int) {
        val lastPlayPosition = mPositionSelect
        mPositionSelect = position
        this@DeviceMusicAdapter.notifyItemChanged(lastPlayPosition)
        this@DeviceMusicAdapter.notifyItemChanged(mPositionSelect)
    }


    /**
     * Looks up each child view once per holder; the item layout must contain every id with the
     * cast type, or construction throws.
     */
    class ViewHolder(v: View) : BaseViewHolder(v) {
        val rootViewItem: LinearLayout = v.findViewById<View>(R.id.rootViewItem) as LinearLayout
        val imageView: ImageView = v.findViewById<View>(R.id.imageView) as ImageView
        val btnFavorite: LinearLayout = v.findViewById<View>(R.id.btnFavorite) as LinearLayout
        val btnRequired: FrameLayout = v.findViewById<View>(R.id.btnRequired) as FrameLayout
        val txtTitle: TextView = v.findViewById<View>(R.id.txtTitle) as TextView
        val txtDuration: TextView = v.findViewById<View>(R.id.txtDuration) as TextView
        val imageStar: ImageView = v.findViewById<View>(R.id.imageStar) as ImageView
        val imageRequired: ImageView = v.findViewById<View>(R.id.imageRequired) as ImageView
        val viewItemData: RelativeLayout = v.findViewById<View>(R.id.viewItemData) as RelativeLayout
        val llAdsMusic: LinearLayout = v.findViewById<View>(R.id.llAdsMusic) as LinearLayout
        val progressDownloadFileMusic: CircleProgressBar =
            v.findViewById<View>(R.id.progressDownloadFileMusic) as CircleProgressBar


    }
}
