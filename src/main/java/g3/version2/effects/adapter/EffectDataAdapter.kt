/*
 * Each position is turned by getEntry into an Entry from one of three sources, checked in a fixed
 * order: the category's own listData when it has any, then the local type list when the category
 * is LOCAL, then a numbered server file. getItemCount follows the same order, so the count and the
 * entries agree. bind sizes the cell and draws the selection border from the popup's chosen
 * category and position. For a server file it also shows the downloading, downloaded or
 * not-downloaded state and registers the holder in managerDownload under its link. Every tap calls
 * back and then rebinds the whole grid, which moves the border.
 */
package g3.version2.effects.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.effects.PopupEffectAdd
import g3.version2.effects.define.KeyEffectAndFolder
import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.videoeditor.R

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * Grid of the effects of one category in the add-effect popup.
 *
 * A "LOCAL" category lists the effects the app draws itself (listTypeDefineEffect, filled by
 * PopupEffectAdd.mergeDataLocalWithServer); a tap hands (position, typeDefineEffect, folder) to
 * onItemLocalClick. Any other category lists totalImage video effects kept on the server as
 * startLink + folder + "/" + (position + 1) + ".m4v" with the preview (position + 1) + ".gif"
 * beside it; a tap hands (position, folder, file name without extension, full link, preview link)
 * to onItemServerClick, which downloads it once into the app's FOLDER_EFFECT folder. The first
 * category may carry its own list (listData, the trending picks): each entry is a local effect
 * (type "LOCAL", folder = category, typeDefineEffect) or a server file (folder, cover = file name).
 */
class EffectDataAdapter(
    private val popupEffectAdd: PopupEffectAdd,
    private val effectData: EffectData,
    private val itemDataEffect: ItemDataEffect,
    private val widthItem: Int,
    private val heightItem: Int,
    private val onItemServerClick: (position: Int, nameFolderEffect: String, pathFile: String, linkDownloadFull: String, linkPreview: String) -> Unit,
    private val onItemLocalClick: (position: Int, typeDefineEffect: String, nameFolderEffect: String) -> Unit
) : RecyclerView.Adapter<EffectDataAdapter.ViewHolder>() {

    /** The holder showing each server file, by its full link, so a download can draw its progress. */
    val managerDownload = HashMap<String, ViewHolder>()

    /**
     * One cell's data, whatever its source. nameFile is empty for a local effect. For a server
     * file it is the name without extension that builds both links and the downloaded file's path.
     */
    internal class Entry(
        val isLocal: Boolean,
        val folder: String,
        val typeDefineEffect: String,
        val nameFile: String,
        val title: String
    )

    /**
     * Example: a server category with nameEn "Retro" at position 0 gives Entry(false, folder, "",
     * "1", "Retro 1"). bind turns that into links ending in 1.m4v and 1.gif.
     */
    private fun getEntry(position: Int): Entry {
        if (itemDataEffect.listData.isNotEmpty()) {
            val item = itemDataEffect.listData[position]
            val isLocal = item.type == KeyEffectAndFolder.LOCAL
            // Only the last extension is dropped: a cover of "7.gif" gives "7", and a cover with
            // no dot is kept whole.
            val nameFile = item.cover.substringBeforeLast('.')
            return Entry(isLocal, item.folder, item.typeDefineEffect, nameFile, item.nameEn)
        }
        if (itemDataEffect.type == KeyEffectAndFolder.LOCAL) {
            // A missing list, or a position past its end, gives an empty type instead of throwing.
            // The same type string also serves as the title.
            val typeDefineEffect = itemDataEffect.listTypeDefineEffect?.getOrNull(position) ?: ""
            return Entry(true, itemDataEffect.folder, typeDefineEffect, "", typeDefineEffect)
        }
        return Entry(false, itemDataEffect.folder, "", "${position + 1}", "${itemDataEffect.nameEn} ${position + 1}")
    }

    private fun getLinkFolder(folder: String): String = effectData.startLink + folder + "/"

    /**
     * These checks run in the same order as getEntry. Changing one without the other would leave
     * positions with no entry, or entries that are never shown.
     */
    override fun getItemCount(): Int {
        if (itemDataEffect.listData.isNotEmpty()) return itemDataEffect.listData.size
        if (itemDataEffect.type == KeyEffectAndFolder.LOCAL) return itemDataEffect.listTypeDefineEffect?.size ?: 0
        return itemDataEffect.totalImage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_effect_data, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getEntry(position), position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
        val imgItem: ImageView = itemView.findViewById(R.id.imgItem)
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val viewSelect: View = itemView.findViewById(R.id.viewSelect)
        val borderViewSelect: View = itemView.findViewById(R.id.borderViewSelect)
        val imgDownloadEffect: ImageView = itemView.findViewById(R.id.imgDownloadEffect)
        val progressDownloadEffect: CircleProgressBar = itemView.findViewById(R.id.progressDownloadEffect)

        internal fun bind(entry: Entry, position: Int) {
            // A recycled holder may still be registered under the link of the cell it showed
            // before. Removing it first keeps that download's progress off an unrelated cell.
            managerDownload.values.removeAll { it === this@ViewHolder }
            rootView.layoutParams.width = widthItem
            rootView.layoutParams.height = heightItem
            // Underscores become spaces, so "Old_Film" reads "Old Film".
            txtTitle.text = entry.title.replace('_', ' ')

            // Both the category folder and the position must match. Matching the position alone
            // would mark the same slot in every category.
            val isSelected = popupEffectAdd.cateEffectSelected == entry.folder
                    && popupEffectAdd.positionEffectSelected == position
            borderViewSelect.visibility = if (isSelected) View.VISIBLE else View.GONE

            // A local effect needs no download, so the overlay, icon and progress are hidden. The
            // method then returns before the server tap handler is set.
            if (entry.isLocal) {
                Glide.with(itemView.context)
                    .load(getLinkFolder(entry.folder) + entry.typeDefineEffect + ".gif")
                    .into(imgItem)
                viewSelect.visibility = View.GONE
                imgDownloadEffect.visibility = View.GONE
                progressDownloadEffect.visibility = View.GONE
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        onItemLocalClick(position, entry.typeDefineEffect, entry.folder)
                        // Rebinds every cell after the callback, so each one re-reads the chosen
                        // category and position for its border.
                        notifyDataSetChanged()
                    }
                })
                return
            }

            val linkDownloadFull = getLinkFolder(entry.folder) + entry.nameFile + ".m4v"
            val linkPreview = getLinkFolder(entry.folder) + entry.nameFile + ".gif"
            // This runs after the stale mapping was cleared above, so each link points at the
            // holder now showing it.
            managerDownload[linkDownloadFull] = this
            Glide.with(itemView.context).load(linkPreview).into(imgItem)

            // A finished download is looked for at filesDir/FOLDER_EFFECT/<folder>/<name>.m4v.
            val fileDownloaded = File(itemView.context.filesDir, "FOLDER_EFFECT/${entry.folder}/${entry.nameFile}.m4v")
            val isDownloading = itemDataEffect.listPositionDownload.contains(entry.nameFile)
            // The in-progress check comes before the file check. A file that already exists while
            // its name is still listed as downloading therefore keeps the progress view.
            when {
                isDownloading -> {
                    viewSelect.visibility = View.VISIBLE
                    imgDownloadEffect.visibility = View.GONE
                    progressDownloadEffect.visibility = View.VISIBLE
                }
                fileDownloaded.exists() -> {
                    viewSelect.visibility = View.GONE
                    imgDownloadEffect.visibility = View.GONE
                    progressDownloadEffect.visibility = View.GONE
                }
                else -> {
                    viewSelect.visibility = View.GONE
                    imgDownloadEffect.visibility = View.VISIBLE
                    progressDownloadEffect.visibility = View.GONE
                }
            }
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // A tap while the file is still coming in is ignored.
                    if (itemDataEffect.listPositionDownload.contains(entry.nameFile)) return
                    // Both links are handed over, so the caller can fetch the video and keep its
                    // preview. The grid is then redrawn for the new selection and download state.
                    onItemServerClick(position, entry.folder, entry.nameFile, linkDownloadFull, linkPreview)
                    notifyDataSetChanged()
                }
            })
        }
    }
}
