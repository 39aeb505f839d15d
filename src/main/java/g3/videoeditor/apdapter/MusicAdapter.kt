/*
 * Lists music items, showing for each a cycling default thumbnail, a 1-based number, the title,
 * its download state, a VIP badge and a selection frame. onItemClick and the selected and unselect
 * indices live in BaseAdapter; this class reads and sets them while binding. hashMap maps each
 * downloading track's linkDownloadMp3 to the percentage TextView of the holder that is currently
 * attached for it, and onViewAttachedToWindow keeps that mapping current as holders are recycled.
 */
package g3.videoeditor.apdapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.database.ItemMusicModel
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class MusicAdapter(
    private val listDataParam: ArrayList<ItemMusicModel>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    /**
     * addAll copies the references into a new list, so adding or removing entries here leaves
     * listDataParam unchanged, while the item objects stay shared.
     */
    var listData = ArrayList<ItemMusicModel>()
    private val listThumbMusicDefault = ArrayList<Int>()

    /**
     * Key is linkDownloadMp3 and value is a progress label; because holders are recycled, an entry
     * is only re-pointed when a holder attaches.
     */
    var hashMap = HashMap<String, TextView>()

    init {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)

        listData.clear()
        listData.addAll(listDataParam)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val viewHolder: ViewHolder = baseViewHolder as ViewHolder
        viewHolder.rootView.apply {
            layoutParams.width = widthItem
            layoutParams.height = heightView
        }

        // Numbering is 1-based, so position 0 shows "1".
        viewHolder.txtIndex.text = (position+1).toString()

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            viewHolder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    if (onItemClick != null) {
                        onItemClick!!.OnItemClick(position)
                    }

                    // A tap makes the item the selected index only if it is downloaded; taps on
                    // other items only reach onItemClick.
                    if (listData[position].isDownloaded) {
                        setIndexSelected1(position)
                    }
                }
            })

        // With 4 default thumbnails, position 6 gives 6 % 4 = 2, which is thumb_music_3, so the
        // images repeat every 4 rows.
        val index = position % listThumbMusicDefault.size
        viewHolder.imageView.setImageResource(listThumbMusicDefault[index])

        // isDownloaded is checked first, so a track flagged both downloaded and started shows
        // neither indicator; a started track shows the downloading view, and any other track shows
        // the download icon.
        if (listData[position].isDownloaded) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.GONE
        } else if (listData[position].isStartDownload) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.VISIBLE

        } else {
            viewHolder.layoutIconDownload.visibility = View.VISIBLE
            viewHolder.viewIsDownloading.visibility = View.GONE
        }

        viewHolder.txtTitle.text = listData[position].name

        if (getIndexSelected1() == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }

        // The unselect index is one-shot: once the frame for that position has been hidden, it is
        // reset to -1, so later binds go back to the selected-index rule.
        if (getIndexUnSelect() == position) {
            viewHolder.viewSelect.visibility = View.GONE
            setIndexUnSelect(-1)
        }

        if (!listData[position].isVip) {
            viewHolder.layoutIconVip.visibility = View.GONE
        } else {
            viewHolder.layoutIconVip.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.item_music, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        val viewHolder = holder as ViewHolder
        // A holder that is not bound to any adapter position reports -1 and is skipped, which
        // keeps listData from being indexed with it.
        if (viewHolder.adapterPosition < 0) return
        // Identity comparison drops every entry that still points at this holder's label, since a
        // recycled holder may be registered under a previous track's link.
        hashMap.values.removeAll { it === viewHolder.txtPercentDownloadItemSky }

        // Track the progress label of items that are still downloading
        if (listData[viewHolder.adapterPosition].isDownloaded) {
            // A finished track loses its entry; a track with neither flag set leaves the map
            // untouched.
            hashMap.remove(listData[viewHolder.adapterPosition].linkDownloadMp3)
        } else if (listData[viewHolder.adapterPosition].isStartDownload) {
            hashMap[listData[viewHolder.adapterPosition].linkDownloadMp3] =
                viewHolder.txtPercentDownloadItemSky
        }
    }

    class ViewHolder
    constructor(
        view: View
    ) : BaseViewHolder(view) {

        // The `as` casts throw if an id is missing from item_music or has a different view type.
        val txtTitle = view.findViewById(R.id.txtTitle) as TextView
        val rootView = view.findViewById(R.id.rootView) as FrameLayout
        val viewSelect = view.findViewById(R.id.viewSelect) as FrameLayout
        val layoutIconDownload = view.findViewById(R.id.layoutIconDownload) as LinearLayout
        val layoutIconVip = view.findViewById(R.id.layoutIconVip) as LinearLayout
        val viewIsDownloading = view.findViewById(R.id.viewIsDownloading) as LinearLayout
        val imageView = view.findViewById(R.id.imageView) as ImageView
        val txtIndex = view.findViewById(R.id.txtIndex) as TextView
        val txtPercentDownloadItemSky =
            view.findViewById(R.id.txtPercentDownloadItemSky) as TextView
    }
}
