/*
 * Shows photo-effect tiles in the same pattern as the overlay list. Each tile is sized widthItem
 * by heightView and shows asset photo/N.gif for position N-1. Selection is kept through
 * BaseAdapter's indexSelected1, with a one-shot hide through indexUnSelect. Nothing is selected at
 * construction, and the image view is not cleared before each load.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.myObject.ObjectFX

class PhotoFXAdapter(
    private val activity: Activity,
    private val listPhotoFX: ArrayList<ObjectFX>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    override fun getItemCount(): Int {
        return listPhotoFX.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        // OnItemClick runs before setIndexSelected1 is called, so the listener acts before the new
        // selection is stored.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)

        }

        // Position 0 maps to photo/1.gif, so the list size must not exceed the number of numbered
        // GIFs in assets.
        val path = "file:///android_asset/photo/" + (position + 1) + ".gif"
        Glide.with(activity).asGif().load(Uri.parse(path))
            .fitCenter().into(viewHolder.imageView)

        viewHolder.txtTitle.text = "Pt".plus(position + 1)
        if (indexSelected1 == position) viewHolder.viewSelect.visibility = View.VISIBLE else
            viewHolder.viewSelect.visibility = View.GONE

        // Overrides the highlight for exactly one bind, then resets the flag to -1.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            setIndexUnSelect(-1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photofx, parent, false)
        )
    }


    class ViewHolder(v: View) : BaseViewHolder(v) {
        val txtTitle: TextView = v.findViewById(R.id.txtTitle)
        val rootView: CardView = v.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = v.findViewById(R.id.viewSelect)
        val imageView: ImageView = v.findViewById(R.id.imageView)
    }
}
