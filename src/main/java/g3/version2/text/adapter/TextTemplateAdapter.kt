/*
 * Lists text-style templates as thumbnail cards, and the number of cards comes from
 * listDatumTemplate.total. For each position the adapter asks APIFactory for cover, JSON and
 * texture links using a one-based template number, and it loads the cover with Glide. A click
 * passes the JSON and texture links plus the position to OnItemClick. The selection is kept in two
 * fields: linkSelect decides which card shows its frame, while positionSelect keeps the index so
 * setItemSelect can refresh both the old and new rows.
 */
package g3.version2.text.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.version2.text.entities.ListDatumTemplate
import g3.version2.text.entities.TextStyle
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory

import lib.mylibutils.MyLog

class TextTemplateAdapter(
    private val activity: MainEditorActivity,
    private val textStyle: TextStyle,
    private val listDatumTemplate: ListDatumTemplate,
    private val widthItem: Int,
    private val heightView: Int,
    private val OnItemClick: (String, String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * JSON link of the chosen template; a card is drawn as selected when its own JSON link equals
     * this value, so matching goes by link rather than by index.
     */
    var linkSelect = ""
    /**
     * -1 means no card has been chosen yet.
     */
    var positionSelect = -1

    /**
     * Rebinds the newly chosen row and the previously chosen one so the frame moves between them.
     */
    private fun setItemSelect(pos: Int) {
        val lastPos = positionSelect
        positionSelect = pos
        notifyItemChanged(pos)
        notifyItemChanged(lastPos)
    }


    /**
     * The count comes straight from the template data's total, and the force-unwrap throws if
     * total is null.
     */
    override fun getItemCount(): Int {
        return listDatumTemplate.total!!
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder always returns a ViewHolderBubble, so this check passes for every
        // row.
        if (viewHolder is ViewHolderBubble) {
            val holder = viewHolder
            holder.rootView.layoutParams.width = widthItem
            holder.rootView.layoutParams.height = heightView
            holder.llViewItem.visibility = View.VISIBLE
            holder.llViewNone.visibility = View.GONE
            // Template numbers on the server start at 1
            val linkCover =
                APIFactory.getLinkDownloadCoverTextStyle(textStyle, listDatumTemplate, (position + 1))
            val linkJson =
                APIFactory.getLinkDownloadJsonTextStyle(textStyle, listDatumTemplate, (position + 1))
            val linkTexture =
                APIFactory.getLinkDownloadTextureTextStyle(textStyle, listDatumTemplate, (position + 1))
            // Clears the recycled image before the asynchronous load, so the previous template's
            // cover does not show while the new one loads.
            holder.imageView.setImageBitmap(null)
            MyLog.d("LOC_VP_SSS", "link=$linkCover")
            Glide.with(activity).load(linkCover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView)
            // linkSelect is updated before setItemSelect, so the rebinds it triggers compare
            // against the new selection.
            holder.rootView.setOnClickListener {
                OnItemClick(linkJson, linkTexture, position)
                linkSelect = linkJson
                setItemSelect(position)
            }

            if (linkSelect == linkJson) {
                holder.viewSelect.visibility = View.VISIBLE
            } else {
                holder.viewSelect.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderBubble {
        return ViewHolderBubble(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_text_style, viewGroup, false)
        )

    }

    /**
     * Holds the card's views; binding shows llViewItem and hides llViewNone for every row.
     */
    class ViewHolderBubble(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: FrameLayout
        val viewSelect: FrameLayout
        val rootViewItemBubble: LinearLayout
        val imageView: ImageView
        val llViewNone: LinearLayout
        val llViewItem: LinearLayout

        init {
            rootViewItemBubble = view.findViewById(R.id.rootViewItemBubble)
            rootView = view.findViewById(R.id.rootView)
            viewSelect = view.findViewById(R.id.viewSelect)
            imageView = view.findViewById(R.id.imageView)
            llViewNone = view.findViewById(R.id.llViewNone)
            llViewItem = view.findViewById(R.id.llViewItem)
        }
    }

}
