/*
 * A full-screen dialog lets the user pick an export resolution of 1080, 720, 480 or 360 and passes
 * the choice to onSave. show() loads the starting choice from the activity's videoResolution and
 * calls fillData, which clears all option backgrounds, highlights the chosen one and updates the
 * message and save-button text. onCreate registers this dialog as the touch handler for the
 * options and the save button, so their taps arrive in OnCustomClick. Option taps only change
 * resolution and redraw; only the save tap reports it and closes.
 */
package g3.version2.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupExportResolution(
    private val mainEditorActivity: MainEditorActivity,
    private val onSave: (Int) -> Unit
) : Dialog(mainEditorActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen),
    OnCustomClickListener {
    val tag = "PopupSettingQuality"

    var txtMessage: TextView? = null
    var layoutRoot: FrameLayout? = null
    var cardView: CardView? = null

    var btn1080p: LinearLayout? = null
    var btn720p: LinearLayout? = null
    var btn480p: LinearLayout? = null
    var btn360p: LinearLayout? = null
    var btnSavePopupExportResolution: LinearLayout? = null
    var txtBtnSavePopupExportResolution: TextView? = null

    /**
     * Holds the current choice. 720 applies only until show() overwrites it from the activity, and
     * each option tap replaces it.
     */
    var resolution = 720

    /**
     * Resets all four options to the unselected border so fillData can then highlight exactly one.
     * The safe calls skip buttons that have not been looked up yet.
     */
    private fun defaultBg() {
        btn360p?.setBackgroundResource(R.drawable.bg_btn_border_16dp)
        btn480p?.setBackgroundResource(R.drawable.bg_btn_border_16dp)
        btn720p?.setBackgroundResource(R.drawable.bg_btn_border_16dp)
        btn1080p?.setBackgroundResource(R.drawable.bg_btn_border_16dp)
    }


    /**
     * v is force-unwrapped, so a null view throws. Any id other than the five handled ones does
     * nothing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnSavePopupExportResolution -> {
                // The callback runs before dismiss, so after a 480p tap it receives 480.
                onSave(resolution)
                dismiss()
            }
            R.id.btn1080p -> {
                resolution = 1080
                fillData(resolution)
            }
            R.id.btn720p -> {
                resolution = 720
                fillData(resolution)
            }
            R.id.btn480p -> {
                resolution = 480
                fillData(resolution)
            }
            R.id.btn360p -> {
                resolution = 360
                fillData(resolution)
            }
        }
    }

    /**
     * Any other value leaves every option unselected and the texts unchanged. The selected button
     * is force-unwrapped, so calling this before onCreate has looked up the views throws.
     */
    fun fillData(resolutionOld: Int) {
        defaultBg()
        when (resolutionOld) {
            1080 -> {
                btn1080p!!.setBackgroundResource(R.drawable.bg_btn_border_16dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_1080p)
                txtBtnSavePopupExportResolution?.text =
                    mainEditorActivity.getString(R.string.title_btn_save_1080p)
            }
            720 -> {
                btn720p!!.setBackgroundResource(R.drawable.bg_btn_border_16dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_720p)
                // 720, 480 and 360 all label the save button with the uppercased next string. Only
                // 1080 uses its own title.
                txtBtnSavePopupExportResolution?.text =
                    mainEditorActivity.getString(R.string.next).uppercase()
            }
            480 -> {
                btn480p!!.setBackgroundResource(R.drawable.bg_btn_border_16dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_480p)
                txtBtnSavePopupExportResolution?.text =
                    mainEditorActivity.getString(R.string.next).uppercase()
            }
            360 -> {
                btn360p!!.setBackgroundResource(R.drawable.bg_btn_border_16dp_selected)
                txtMessage?.text = mainEditorActivity.getString(R.string.message_480p)
                txtBtnSavePopupExportResolution?.text =
                    mainEditorActivity.getString(R.string.next).uppercase()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.layout_export_resolution)
        layoutRoot = findViewById<FrameLayout>(R.id.layoutRootExportResolution)
        // Tapping the root area outside the card dismisses without calling onSave.
        // setCancelable(true) also lets the back key close the dialog.
        layoutRoot?.setOnClickListener { dismiss() }
        // Sizes the root to the screen width and height reported by AppUtil for the activity.
        layoutRoot?.layoutParams?.width = AppUtil.getWidthScreen(mainEditorActivity)
        layoutRoot?.layoutParams?.height = AppUtil.getHeightScreen(mainEditorActivity)

        cardView = findViewById(R.id.cardView)
        // Swallows clicks on the card so they don't dismiss the dialog via the root
        cardView?.setOnClickListener { }

        btn360p = findViewById(R.id.btn360p)
        btn480p = findViewById(R.id.btn480p)
        btn720p = findViewById(R.id.btn720p)
        btn1080p = findViewById(R.id.btn1080p)
        txtMessage = findViewById(R.id.txtMessage)
        txtBtnSavePopupExportResolution = findViewById(R.id.txtBtnSavePopupExportResolution)
        btnSavePopupExportResolution = findViewById(R.id.btnSavePopupExportResolution)
        // These force-unwraps require the layout to contain all five views. Otherwise onCreate
        // throws.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn360p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn480p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn720p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn1080p!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnSavePopupExportResolution!!,
            this
        )
    }

    override fun show() {
        // super.show() comes first because on the first show it runs onCreate, which looks up the
        // buttons. Calling fillData earlier would hit null buttons.
        super.show()
        // Every show re-reads the activity's value, so an option picked earlier but not saved is
        // discarded.
        resolution = mainEditorActivity.videoResolution
        fillData(resolution)
    }
}
