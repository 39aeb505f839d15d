/*
 * Shows a full-screen, cancelable dialog that asks whether to leave the hosting activity. onCreate
 * inflates the layout and binds the four views. It then wires the clicks and requests a native ad
 * into the ad container. Tapping the root backdrop or the No button only closes the dialog, while
 * Yes closes it and then finishes the activity passed to the constructor.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.UtilDialog

class PopupBackMenu(private val activity: Activity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * These lateinit views are assigned in onCreate, so reading them before the dialog is created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var btnYesPopupBackMenu : TextView
    lateinit var btnNoPopupBackMenu : TextView
    lateinit var llAdsBackHome : LinearLayout
    lateinit var rootPopupBackMenu : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_menu)

        rootPopupBackMenu = findViewById(R.id.rootPopupBackMenu)
        btnNoPopupBackMenu = findViewById(R.id.btnNoPopupBackMenu)
        btnYesPopupBackMenu = findViewById(R.id.btnYesPopupBackMenu)
        llAdsBackHome = findViewById(R.id.llAdsBackHome)

        // Listeners are set only after every findViewById, because setOnClickListener reads the
        // lateinit fields.
        setOnClickListener()

        InstanceConnectLibWithAds.loadAdsNative(llAdsBackHome, InstanceConnectLibWithAds.native180)
    }

    private fun setOnClickListener() {

        rootPopupBackMenu.setOnClickListener{
            dismiss()
        }

        // Registers this dialog as the OnCustomClickListener for both buttons, so their taps
        // arrive in OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnNoPopupBackMenu, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnYesPopupBackMenu, this)
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        // view!! throws if a null view is reported, and any id other than the two buttons falls
        // through and does nothing.
        when (view!!.id) {
            R.id.btnNoPopupBackMenu -> {
                dismiss()
            }
            R.id.btnYesPopupBackMenu -> {
                dismiss()
                // dismiss runs before finish so the dialog window is removed while the activity is
                // still alive.
                activity.finish()
            }
        }
    }
}
