/*
 * Shows a list of FolderModel entries in a RecyclerView, one row per entry with its name and path,
 * and reports taps by index. onCreateViewHolder inflates each row and wraps it in a VideoHolder.
 * onBindViewHolder passes the entry at the bound position to VideoHolder.container. That method
 * fills the two text views and registers the tap handler that calls onSelectFolder.
 */
package g3.videov2.module.uihome.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.FolderModel

/**
 * onSelectFolder receives an index into mListData, not the FolderModel itself.
 */
class SettingFolderAdapter(
    private var mListData: ArrayList<FolderModel>,
    private val onSelectFolder: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItemProject = mListData[position]

        // onCreateViewHolder only ever returns a VideoHolder, so this check always passes.
        if (holder is VideoHolder) {
            holder.container(listItemProject, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.setting_item_list_folder, parent, false)

        return VideoHolder(view)
    }

    inner class VideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var uiSettingTvNameFolder: TextView? = null
        var uiSettingTvPathFolder: TextView? = null

        init {
            uiSettingTvNameFolder = itemView.findViewById(R.id.uiSettingTvNameFolder)
            uiSettingTvPathFolder = itemView.findViewById(R.id.uiSettingTvPathFolder)
        }

        /**
         * The click listener keeps the position passed at this bind, not a value read when the tap
         * happens.
         */
        fun container(item: FolderModel, position: Int) {
            uiSettingTvNameFolder?.text = item.folderName
            uiSettingTvPathFolder?.text = item.folderPath

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onSelectFolder.invoke(position)
                }
            })
        }
    }
}
