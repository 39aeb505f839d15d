/*
 * Lists camera effects, one cell per ValueMovePath entry, but only the count comes from the list:
 * each cell's GIF and title come from its position. A tap reports the position through onItemClick
 * and then passes it to setIndexSelected1. A bind shows the selection overlay when the position
 * equals getIndexSelected1(), unless indexUnSelect names that position.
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

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.myObject.ValueMovePath

class CameraFXAdapter(
    private val activity: Activity, private val listObjectFX: ArrayList<ValueMovePath>,
    private val widthItem: Int, private val heightView: Int
) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_camerafx, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = listObjectFX.size

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        holder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position, false)
        }

        // Positions are zero-based and the asset names start at 1, so position 0 loads
        // camera_1.gif from the app's assets.
        val pathIconDownload = "file:///android_asset/camera/camera_${position + 1}.gif"
        Glide.with(activity).asGif().load(Uri.parse(pathIconDownload))
            .fitCenter()
            .into(holder.imageView)

        // Uses the same offset, so position 0 is titled "Cm1".
        holder.txtTitle.text = "Cm${position + 1}"

        if (getIndexSelected1() == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // Runs after the selected check and overrides it: the matching cell is hidden once, and
        // indexUnSelect goes back to -1 so later binds follow the selected index again.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }
}
