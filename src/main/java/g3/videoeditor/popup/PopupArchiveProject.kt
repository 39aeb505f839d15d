/*
 * Shows a full-screen dialog that asks whether to archive a project and then shows the archive
 * progress. Yes swaps the question layout for the progress layout and calls yesVideoListener, and
 * the caller then reports percentages through updateProgress. No only calls noVideoListener. An ad
 * view given to setAds is moved into llAdsArchive on each show and handed back through onViewAds
 * on each dismiss.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import g3.videoeditor.R
import g3.videov2.module.uihome.view.ProgressBar

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupArchiveProject(
    private val activity: Activity,
    private val yesVideoListener: (() -> Unit),
    private val noVideoListener: (() -> Unit),
    private val onViewAds: ((View) -> Unit)
) : Dialog(
    activity,
    android.R.style.Theme_Black_NoTitleBar_Fullscreen
), OnCustomClickListener {

    val tag = "PopupBackMainEditor"

    /**
     * These are bound in onCreate, so calling updateProgress or showAdsView before the dialog is
     * created throws on an uninitialized lateinit.
     */
    lateinit var rootPopupArchiveEditor: RelativeLayout
    lateinit var archiveBtnNo: TextView
    lateinit var archiveBtnYes: TextView
    lateinit var archiveLayoutAsk: LinearLayout
    lateinit var llAdsArchive: LinearLayout

    lateinit var archiveProgress: ProgressBar
    lateinit var tvSaveProjectProgress: TextView
    lateinit var archiveLayoutProgress: LinearLayout

    /**
     * Set only by setAds; while it is null, show and dismiss leave the ad container alone.
     */
    private var viewAds: View? = null

    override fun OnCustomClick(v: View, event: MotionEvent) {
        if (v.id == R.id.btnCancelPopupBackMainEditor) {
            this.dismiss()
        }
    }

    /**
     * Dismisses first, then empties llAdsArchive so the ad view has no parent when onViewAds
     * receives it.
     */
    override fun dismiss() {
        super.dismiss()
        viewAds?.let {
            llAdsArchive.removeAllViews()
            this.onViewAds.invoke(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        this.setCancelable(true)
        this.window?.attributes?.windowAnimations = R.style.DialogAnimation

        setContentView(R.layout.popup_archive_project)

        rootPopupArchiveEditor = findViewById(R.id.rootPopupArchiveEditor)
        archiveBtnNo = findViewById(R.id.archiveBtnNo)
        archiveBtnYes = findViewById(R.id.archiveBtnYes)

        archiveLayoutAsk = findViewById(R.id.archiveLayoutAsk)
        llAdsArchive = findViewById(R.id.llAdsArchive)

        archiveProgress = findViewById(R.id.archiveProgress)
        tvSaveProjectProgress = findViewById(R.id.tvSaveProjectProgress)
        archiveLayoutProgress = findViewById(R.id.archiveLayoutProgress)

        rootPopupArchiveEditor.setOnClickListener { this.dismiss() }

        // No does not dismiss, so closing the dialog is left to the caller.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(archiveBtnNo, object : lib.mylibutils.OnCustomClickListener{
            override fun OnCustomClick(v: View, event: MotionEvent) {
                noVideoListener.invoke()
            }

        })
        // The progress layout is shown before yesVideoListener runs, so any progress it reports
        // right away is visible.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(archiveBtnYes, object : lib.mylibutils.OnCustomClickListener{
            override fun OnCustomClick(v: View, event: MotionEvent) {
                archiveLayoutAsk.visibility = View.GONE
                archiveLayoutProgress.visibility = View.VISIBLE
                yesVideoListener.invoke()
            }

        })
    }

    fun setAds(llAds: View) {
        this.viewAds = llAds
    }

    /**
     * super.show runs first so that onCreate has bound the views; then the question layout is
     * restored, so a reopened dialog asks again instead of showing old progress.
     */
    override fun show() {
        super.show()
        archiveLayoutAsk.visibility = View.VISIBLE
        archiveLayoutProgress.visibility = View.GONE
        showAdsView()
    }

    /**
     * A view can have only one parent, so the ad view is removed from any earlier parent before
     * addView, which would otherwise throw.
     */
    fun showAdsView() {
        this.viewAds?.let {
            if (llAdsArchive.childCount > 0) {
                llAdsArchive.removeAllViews()
            }
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            llAdsArchive.addView(it)
            llAdsArchive.visibility = View.VISIBLE
        }
    }

    /**
     * There is no range check; for 42 the bar gets 42.0 and the label reads "42 %".
     */
    fun updateProgress(progress: Int) {
        archiveProgress.setPercentage(progress.toFloat())
        tvSaveProjectProgress.text = "$progress %"
    }
}
