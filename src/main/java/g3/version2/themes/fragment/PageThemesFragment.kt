/*
 * Shows one category's themes as a grid and applies the one picked. init stores the activity,
 * popup and category data; onViewCreated then builds a five-column grid. Each tap goes through
 * onItemClick, which removes the theme, applies a stored one, or downloads and then applies it.
 * The cell mark comes from ManagerThemes' last-applied category and position, which isSelected
 * reads and removeThemeOnProject resets to none. mapProgressDownload belongs to each page and
 * drives the progress bars and the tap guard.
 */
package g3.version2.themes.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.version2.themes.ManagerThemes
import g3.version2.themes.PopupThemesAdd
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils
import zensaria.util.T

/**
 * Grid page of one theme category in PopupThemesAdd. Cell 0 is "none", which takes the theme off
 * the project; cell p (1 until totalImage) is theme p of the category, downloaded once by
 * ManagerThemes.downloadTheme (its preview is startLink + folder + "/" + p + ".gif") and then
 * applied with ManagerThemes.applyTheme. The theme on the project before a pick (the one last
 * applied) is removed first, so effects and music of two themes never pile up. init() must be
 * called before the view is created.
 */
class PageThemesFragment : Fragment() {

    /**
     * The fields up to indexCate are null or 0 until init runs.
     */
    private var mainEditorActivity: MainEditorActivity? = null
    private var popupThemesAdd: PopupThemesAdd? = null
    private var itemDataEffect: ItemDataEffect? = null
    private var themesData: EffectData? = null
    /**
     * This is the category of this page, compared against indexCateThemeLastApply.
     */
    private var indexCate = 0
    private var pageThemesAdapter: PageThemesAdapter? = null

    /** Theme positions of this page that are downloading now, with their progress. */
    private val mapProgressDownload = HashMap<Int, Int>()

    fun init(
        mainEditorActivity: MainEditorActivity,
        popupThemesAdd: PopupThemesAdd,
        itemDataEffect: ItemDataEffect,
        themesData: EffectData,
        indexCate: Int
    ) {
        this.mainEditorActivity = mainEditorActivity
        this.popupThemesAdd = popupThemesAdd
        this.itemDataEffect = itemDataEffect
        this.themesData = themesData
        this.indexCate = indexCate
    }

    /**
     * Redraws every cell, so the mark follows the theme applied last.
     */
    fun addNoty() {
        pageThemesAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_themes_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without init() data, such as after the system recreated the page, it stays empty.
        if (mainEditorActivity == null || popupThemesAdd == null || itemDataEffect == null || themesData == null) return
        // Each cell side is 0.15277778 of the screen width; for example, 1080 px gives 165 px.
        val itemSize = (AppUtil.getWidthScreen(mainEditorActivity as Activity) * 0.15277778f).toInt()
        pageThemesAdapter = PageThemesAdapter(itemSize)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rcViewDataThemes)
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        recyclerView.adapter = pageThemesAdapter
    }

    /**
     * With no manager, no cell is marked and every tap is ignored.
     */
    private fun getManagerThemes(): ManagerThemes? = popupThemesAdd?.managerThemes

    private fun isSelected(position: Int): Boolean {
        val managerThemes = getManagerThemes() ?: return false
        // The none cell ignores the category, so it is marked on every page while no theme is
        // applied.
        if (position == 0) {
            return managerThemes.positionInCateThemeLastApply == 0
        }
        // Both values must match; for example, a last apply of category 2 position 3 marks cell 3
        // only on the page whose indexCate is 2.
        return managerThemes.indexCateThemeLastApply == indexCate && managerThemes.positionInCateThemeLastApply == position
    }

    private fun onItemClick(position: Int) {
        val activity = mainEditorActivity ?: return
        val managerThemes = getManagerThemes() ?: return
        // A tap is ignored while any apply runs or while this cell downloads. A tap on the marked
        // cell is also ignored, so the current theme is never applied twice.
        if (managerThemes.isApplyThemeRunning || mapProgressDownload.containsKey(position)) return
        if (isSelected(position)) return
        val folder = itemDataEffect?.folder ?: return
        if (position == 0) {
            // The removal runs in the callback passed to pausePreview, and the cells are redrawn
            // on the UI thread when it ends.
            activity.pausePreview({
                removeThemeOnProject(managerThemes) {
                    activity.runOnUiThread { addNoty() }
                }
            }, "PageThemesFragment none")
            return
        }
        // A theme already stored for this folder and position is applied without a download.
        if (ManagerThemes.getItemThemeData(activity, folder, position) != null) {
            apply(activity, managerThemes, folder, position)
            return
        }
        // An entry at 0 shows the bar at once and blocks repeat taps on this cell.
        mapProgressDownload[position] = 0
        pageThemesAdapter?.notifyItemChanged(position)
        // All three callbacks hop to the UI thread, because they touch the map and the adapter
        // there.
        managerThemes.downloadTheme(folder, position, {
            activity.runOnUiThread {
                mapProgressDownload.remove(position)
                pageThemesAdapter?.notifyItemChanged(position)
                apply(activity, managerThemes, folder, position)
            }
        }, {
            activity.runOnUiThread {
                mapProgressDownload.remove(position)
                pageThemesAdapter?.notifyItemChanged(position)
            }
        }, { percentage ->
            activity.runOnUiThread {
                // Progress arriving after done or fail has removed the entry is dropped, so the
                // bar does not come back.
                if (mapProgressDownload.containsKey(position)) {
                    mapProgressDownload[position] = percentage
                    pageThemesAdapter?.notifyItemChanged(position)
                }
            }
        })
    }

    private fun apply(activity: MainEditorActivity, managerThemes: ManagerThemes, folder: String, position: Int) {
        // If the data cannot be read even after a download, a toast is shown and the project's
        // current theme is left on.
        if (ManagerThemes.getItemThemeData(activity, folder, position) == null) {
            T.show(R.string.download_fail)
            return
        }
        // Removal comes before applyTheme, so the old theme's effects and music are gone before
        // the new ones are added.
        activity.pausePreview({
            removeThemeOnProject(managerThemes) {
                managerThemes.applyTheme(folder, indexCate, position) {
                    MyLog.d("PageThemesFragment", "apply theme $folder $position done")
                    activity.runOnUiThread { addNoty() }
                }
            }
        }, "PageThemesFragment apply")
    }

    /**
     * The theme on the project is the one tried in this popup, or else the one saved with the
     * project; last-applied position 0 means none is on it.
     */
    private fun removeThemeOnProject(managerThemes: ManagerThemes, onDone: () -> Unit) {
        // Position 0 means no theme is on the project, so onDone runs straight away.
        if (managerThemes.positionInCateThemeLastApply == 0) {
            onDone()
            return
        }
        // The theme tried in this popup takes precedence over the one saved with the project.
        val themeOnProject = managerThemes.itemThemeDataCurrent ?: managerThemes.itemThemeDataSave
        managerThemes.removeTheme(themeOnProject) {
            // Resetting to 0 and 0 makes isSelected mark the none cell.
            managerThemes.itemThemeDataCurrent = null
            managerThemes.indexCateThemeLastApply = 0
            managerThemes.positionInCateThemeLastApply = 0
            onDone()
        }
    }

    inner class PageThemesAdapter(private val itemSize: Int) : RecyclerView.Adapter<PageThemesAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
            val imgThemes: ImageView = itemView.findViewById(R.id.imgThemes)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
            val progressDownload: ProgressBar = itemView.findViewById(R.id.progressDownload)
        }

        /**
         * The count is totalImage, which includes the none cell, and 0 before init.
         */
        override fun getItemCount(): Int = itemDataEffect?.totalImage ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_themes_data, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The size is set before the null check, so every cell is square even without data.
            holder.rootView.layoutParams.width = itemSize
            holder.rootView.layoutParams.height = itemSize
            val item = itemDataEffect ?: return
            if (position == 0) {
                holder.imgThemes.setImageResource(R.drawable.ic_none_origin_unselect)
                holder.txtTitle.setText(R.string.str_item_none)
            } else {
                // The preview URL is built by concatenation; for example, folder "f" and position
                // 3 give startLink + "f/3.gif".
                Glide.with(holder.itemView.context)
                    .load(themesData?.startLink + item.folder + "/" + position + ".gif")
                    .placeholder(R.drawable.no_image)
                    .into(holder.imgThemes)
                val name = if (ExtraUtils.isLocaleVn()) item.nameVi else item.nameEn
                // The title is the localized category name plus the position, for example "name
                // 3".
                holder.txtTitle.text = "$name $position"
            }
            holder.viewSelect.visibility = if (isSelected(position)) View.VISIBLE else View.GONE
            // The bar shows only while the cell has an entry in mapProgressDownload.
            val progress = mapProgressDownload[position]
            if (progress != null) {
                holder.progressDownload.visibility = View.VISIBLE
                holder.progressDownload.progress = progress
            } else {
                holder.progressDownload.visibility = View.GONE
            }
            // The position is read at click time, so a rebound cell reports its current position.
            holder.rootView.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
        }
    }
}
