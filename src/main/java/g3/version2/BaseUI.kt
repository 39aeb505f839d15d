/*
 * Gives editor panels a base that inflates a layout resource on first show(), attaches it to a
 * parent frame and then toggles its visibility. On that first show() it looks up the back,
 * apply-for-all and reset buttons and routes them all to one click listener. It then runs the
 * subclass onCreate(), and on the activity's UI thread adds the view and calls fillData(). Later
 * show() calls only refill the data and make the view visible. A back press hides the panel and
 * then runs the replaceable onCancel lambda. Apply-for-all runs onApply, and reset runs the
 * onReset lambda directly.
 */
package g3.version2

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

abstract class BaseUI {

    /**
     * Stays null until the first show(), and while it is null isShow() and isHide() both return
     * false.
     */
    var layout: View? = null

    var layoutParentTitle: FrameLayout? = null
    var btnBack: LinearLayout? = null
    var btnApplyForAll: LinearLayout? = null
    var btnReset: LinearLayout? = null
    var txtTitle: TextView? = null

    private val mainEditorActivity: MainEditorActivity?
    private val layoutParent: FrameLayout?
    private val idTitle: Int
    private val idLayout: Int

    var typeControlSticker: TypeControlSticker? = null


    constructor(mainEditorActivity: MainEditorActivity?, layoutParent: FrameLayout?, idTitle: Int, idLayout: Int) {
        this.mainEditorActivity = mainEditorActivity
        this.layoutParent = layoutParent
        this.idTitle = idTitle
        this.idLayout = idLayout
    }

    private fun initViewInDoBackground() {
        // The view is inflated with no parent so it can be added to layoutParent later on the UI
        // thread.
        layout = View.inflate(mainEditorActivity, idLayout, null) as LinearLayout?
        // Consume clicks so they don't reach the views underneath
        layout?.setOnClickListener {

        }
        // Buttons are looked up before onCreate() so subclasses can already use btnBack,
        // btnApplyForAll, btnReset and txtTitle there.
        findViewByIdBottom()
        onCreate()
        // fillData() runs only after onCreate() has finished and the view has been added to
        // layoutParent.
        mainEditorActivity?.runOnUiThread {
            layoutParent?.addView(layout)
            fillData()
            layout?.requestLayout()
            layout?.invalidate()
        }
    }

    abstract fun fillData()
    abstract fun onCreate()

    private fun findViewByIdBottom() {
        if (layout == null) return

        layoutParentTitle = layout?.findViewById(R.id.layoutParentTitle)
        btnApplyForAll = layout?.findViewById(R.id.btnApplyForAll)
        btnBack = layout?.findViewById(R.id.btnBack)
        btnReset = layout?.findViewById(R.id.btnReset)

        txtTitle = layout?.findViewById(R.id.txtTitle)
        // The title text comes from idTitle as a string resource and is set in a task posted to
        // the view.
        txtTitle?.post {
            txtTitle?.text = mainEditorActivity?.resources?.getString(idTitle)
        }

        // Each button may be absent from the layout, and only the ones found are given the shared
        // onCustomClickListener through UtilLibAnimKotlin.
        if (btnBack != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                btnBack!!,
                onCustomClickListener
            )
        }
        if (btnApplyForAll != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                btnApplyForAll!!,
                onCustomClickListener
            )
        }

        if (btnReset != null) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                btnReset!!,
                onCustomClickListener
            )
        }
    }



    /**
     * Routes a press by comparing the view with the three buttons, and a view that matches none of
     * them is ignored.
     */
    var onCustomClickListener: OnCustomClickListener = object : OnCustomClickListener {
        override fun OnCustomClick(v: View?, event: MotionEvent?) {
            if (v!! == btnBack) {
                onBack()
            }
            else if (v == btnApplyForAll) {
                onApplyForAll()
            }
            else if (v == btnReset) {
                onReset()
            }

        }
    }

    fun isHide(): Boolean {
        return layout?.visibility == View.GONE || layout?.visibility == View.INVISIBLE
    }

    fun isShow(): Boolean {
        return layout?.visibility == View.VISIBLE
    }

    /**
     * An already inflated panel is refilled through fillData() before it is made visible again.
     */
    open fun show() {
        if (layout == null) initViewInDoBackground()
        else mainEditorActivity?.runOnUiThread {
            fillData()
            layout?.visibility = View.VISIBLE
            layout?.requestLayout()
            layout?.invalidate()
        }
    }

    /**
     * Each hide also calls CustomViewMain.setPreview(false) on the UI thread.
     */
    open fun hide() {
        mainEditorActivity?.runOnUiThread {
            layout?.visibility = View.GONE
            layout?.requestLayout()
            layout?.invalidate()
            CustomViewMain.setPreview(false)
        }
    }

    /**
     * Returns false when a visible panel has just been hidden, so the caller stops its back
     * handling. Returns true when there was nothing to close, including before the first show().
     */
    open fun isBackContinue(): Boolean {
        if (isShow()) {
            hide()
            return false
        }

        return true
    }

    var onCancel: () -> Unit = {

    }

    /**
     * onCancel runs after hide() has been called.
     */
    open fun onBack() {
        hide()
        onCancel()
    }

    var onApply: () -> Unit = {}
    open fun onApplyForAll() {
        onApply()
    }

    /**
     * The reset button invokes this lambda directly, and by default it does nothing.
     */
    var onReset: () -> Unit = {

    }



}
