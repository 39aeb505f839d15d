/*
 * Shows a full-screen list of projects with a multi-select delete mode, built on a RecyclerView
 * whose adapter is created only when the first non-empty list arrives. Data comes in through
 * setListProject, and the adapter's two tap callbacks lead into checkContainsVideo. That method
 * toggles a project in mListVideoDelete and keeps the pick-all bar, isSelectAll and the host
 * activity's delete layout in step. mUiHomeActivity is lateinit, so it must be assigned before any
 * list, tap or back handling runs. onBackView unwinds selection mode first, then hides the view,
 * and only then hands control back to its caller.
 */
package g3.videov2.module.uihome.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.AllProjectAdapter
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import lib.mylibutils.MyLog

class AllProjectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * True while the pick-all bar offers unpick-all, meaning every project is selected; the
     * pick-all tap reads it to decide which way to toggle.
     */
    private var isSelectAll = false
    lateinit var mUiHomeActivity: UiHomeActivity
    var allProjectAdapter: AllProjectAdapter? = null
    /**
     * setListProject clears and refills this same instance instead of reassigning it.
     */
    private var listHomeProject = ArrayList<HomeProject>()
    var llAdsHomeProject: LinearLayout? = null
    var llRootViewAll: LinearLayout? = null
    var imgBackViewAllProject: ImageView? = null
    var galleryFrgVideoLayoutPickAll: LinearLayout? = null
    var galleryFrgVideoTvPickAll: TextView? = null
    var galleryFrgVideoImgPickAll: ImageView? = null
    var rcViewAllProject: RecyclerView? = null
    /**
     * Projects chosen for deletion; its size is what gets reported to the activity's delete
     * layout.
     */
    lateinit var mListVideoDelete: ArrayList<HomeProject>

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_all_view_project, this, true)
        llAdsHomeProject = findViewById(R.id.llAdsHomeProject)
        llRootViewAll = findViewById(R.id.llRootViewAll)
        imgBackViewAllProject = findViewById(R.id.imgBackViewAllProject)
        galleryFrgVideoLayoutPickAll = findViewById(R.id.galleryFrgVideoLayoutPickAll)
        galleryFrgVideoTvPickAll = findViewById(R.id.galleryFrgVideoTvPickAll)
        galleryFrgVideoImgPickAll = findViewById(R.id.galleryFrgVideoImgPickAll)
        rcViewAllProject = findViewById(R.id.rcViewAllProject)
        // The listeners use !! on the back button and the pick-all layout, so both ids must exist
        // in the inflated layout or construction throws.
        listener()

        mListVideoDelete = ArrayList()
    }

    /**
     * Acts only while the pick-all bar is visible, leaving selection mode; unlike onBackView it
     * never hides the whole view.
     */
    fun backHome() {
        if (galleryFrgVideoLayoutPickAll?.visibility == VISIBLE) {
            galleryFrgVideoLayoutPickAll?.visibility = GONE
            mListVideoDelete.clear()
            setSelectList(false)
            allProjectAdapter?.setSelected(false)
            allProjectAdapter?.notifyDataSetChanged()
        }
    }

    private fun checkContainsVideo(position: Int) {
        // This flip is always overwritten below, because membership in mListVideoDelete decides
        // the final flag: an absent project ends up selected, a present one unselected.
        listHomeProject[position].isSelect = !listHomeProject[position].isSelect

        if (!mListVideoDelete.contains(listHomeProject[position])) {
            mListVideoDelete.add(listHomeProject[position])
            listHomeProject[position].isSelect = true
        } else {
            mListVideoDelete.remove(listHomeProject[position])
            listHomeProject[position].isSelect = false
        }

        if (mListVideoDelete.size > 0) {
            allProjectAdapter?.setSelected(true)

            // A size of one means selection mode just began, so every row is redrawn into its
            // selectable state; later toggles rely on the single-item refresh at the end.
            if (mListVideoDelete.size == 1) {
                allProjectAdapter?.notifyDataSetChanged()
            }

            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListVideoDelete.size)

            // With 3 projects, picking the third makes both sizes 3, so the bar switches to
            // unpick-all; at 2 of 3 it resets to pick-all but stays visible.
            if (mListVideoDelete.size == listHomeProject.size) {
                galleryFrgVideoImgPickAll?.setImageResource(R.drawable.gallery_ic_pick)
                galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
                isSelectAll = true
            } else {
                hideLayoutPickAll(false)
            }
        } else {
            // Removing the last selected project leaves selection mode entirely, hiding both the
            // pick-all bar and the activity's delete layout.
            allProjectAdapter?.setSelected(false)
            allProjectAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }
        allProjectAdapter?.notifyItemChanged(position)
    }

    /**
     * Resets the bar to its pick-all state; passing true also hides the bar.
     */
    private fun hideLayoutPickAll(boolean: Boolean) {
        galleryFrgVideoImgPickAll?.setImageResource(R.drawable.gallery_ic_pick_all)
        galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        isSelectAll = false
        if (boolean) {
            galleryFrgVideoLayoutPickAll?.visibility = GONE
        }
    }

    private fun initAdapterProject() {
        // A normal tap toggles selection while the adapter is in selection mode, and otherwise
        // passes the project to the activity's mOnHomeListener. The trailing lambda toggles
        // directly, so it can start selection mode. Both casts require the context to be a
        // UiHomeActivity.
        allProjectAdapter = AllProjectAdapter(
            listHomeProject
            , UiHomeAppUtils().getScreenWidth(context as Activity),
            { project, position ->
                val isSelectAdapter = allProjectAdapter?.isSelected()!!
                if (isSelectAdapter) {
                    checkContainsVideo(position)
                } else {
                    val callback = (context as UiHomeActivity).mOnHomeListener
                    callback?.onClickItemProject(project)
                }
            }
        ) {
            checkContainsVideo(it)
        }

        rcViewAllProject?.adapter = allProjectAdapter
        rcViewAllProject?.layoutManager = LinearLayoutManager(
            context
            , LinearLayoutManager.VERTICAL, false
        )
    }

    private fun listener() {
        // Setting a click listener makes the root clickable, so taps on empty space are consumed
        // here.
        llRootViewAll?.setOnClickListener { print(false) }

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imgBackViewAllProject!!, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent) {
                mUiHomeActivity.onBackPressed()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(galleryFrgVideoLayoutPickAll!!, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent) {
                // The pick-all tap toggles: from all selected it clears everything, and otherwise
                // it marks every project and copies the whole list into mListVideoDelete.
                if (isSelectAll) {
                    setSelectList(false)
                    isSelectAll = false
                    mListVideoDelete.clear()
                    galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
                    galleryFrgVideoImgPickAll?.setImageResource(R.drawable.gallery_ic_pick_all)
                } else {
                    setSelectList(true)
                    isSelectAll = true
                    mListVideoDelete.clear()
                    mListVideoDelete.addAll(listHomeProject)
                    galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
                    galleryFrgVideoImgPickAll?.setImageResource(R.drawable.gallery_ic_pick)
                }
                // The count is reported here even when it is zero after unpick-all.
                mUiHomeActivity.visibleLayoutDelete(mListVideoDelete.size)
                allProjectAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun loadAds() {
        // Loads a small native ad into the ad container; show(true) calls this each time the view
        // is shown.
        InstanceConnectLibWithAds.loadAdsNative(llAdsHomeProject, InstanceConnectLibWithAds.nativeSmall)
    }

    /**
     * Sets the same selection flag on every project without touching mListVideoDelete, so callers
     * must keep that list consistent themselves.
     */
    private fun setSelectList(boolean: Boolean) {
        for (i in listHomeProject.indices) {
            listHomeProject[i].isSelect = boolean
            allProjectAdapter?.notifyDataSetChanged()
        }
    }

    private fun showLayoutPickAll() {
        galleryFrgVideoTvPickAll?.text = mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        galleryFrgVideoLayoutPickAll?.visibility = VISIBLE
    }

    /**
     * An empty list hides the view and resets the selection UI. A non-empty list creates the
     * adapter once and afterwards only triggers a refresh.
     */
    fun setListProject(listProject: ArrayList<HomeProject>) {
        listHomeProject.clear()
        if (listProject.isEmpty()) {
            show(false)
            allProjectAdapter?.setSelected(false)
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        } else {
            listHomeProject.addAll(listProject)
            if (allProjectAdapter != null) {
                allProjectAdapter?.notifyDataSetChanged()
            } else {
                initAdapterProject()
            }
        }
    }

    /**
     * Back handling happens in three stages: first leave selection mode, then hide this view, and
     * only when it is already hidden call onSuccess so the caller handles back itself.
     */
    fun onBackView(onSuccess: () -> Unit) {
        val mgViewPickAll = galleryFrgVideoLayoutPickAll
        MyLog.d("LOC_VP_VIEW", "view=${mgViewPickAll?.visibility}")
        if (mgViewPickAll?.visibility == VISIBLE) {
            mgViewPickAll.visibility = GONE
            mListVideoDelete.clear()
            setSelectList(false)
            allProjectAdapter?.setSelected(false)
            allProjectAdapter?.notifyDataSetChanged()
        } else {
            if (isShow()) {
                show(false)
                mUiHomeActivity.hideLayoutDelete()
            } else {
                onSuccess()
            }
        }
    }

    /**
     * Visibility of the root layout is the only signal of whether this view counts as open.
     */
    fun isShow(): Boolean {
        return llRootViewAll?.visibility == VISIBLE
    }

    fun show(boolean: Boolean) {
        if (boolean) {
            loadAds()
            llRootViewAll?.visibility = VISIBLE
        } else {
            llRootViewAll?.visibility = GONE
        }
    }
}
