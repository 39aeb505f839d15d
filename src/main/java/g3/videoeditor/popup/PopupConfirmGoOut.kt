/*
 * Shows a full-screen, cancelable confirmation dialog with Close and Apply buttons. The caller
 * supplies onApply, which runs only when Apply is tapped, while Close just dismisses. The dialog
 * can also be cancelled with back because it is cancelable.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import g3.videoeditor.R
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.UtilDialog

class PopupConfirmGoOut(private val activity: Activity, private val onApply:()->Unit) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_confirm_go_out)

        // initView must follow setContentView, because findViewById finds nothing until a layout
        // is set.
        initView()
    }

    private fun initView() {
        val layout = findViewById<CardView>(R.id.layoutRootPopupConfirmGoOut)
        val btnClose = findViewById<ImageView>(R.id.btnClosePopupConfirmGoOut)
        val btnApply = findViewById<ImageView>(R.id.btnApplyPopupConfirmGoOut)

        // Consume clicks on the card itself
        layout.setOnClickListener {  }
        // Registers this dialog as the OnCustomClickListener for both image buttons.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApply, this)
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        when(view!!.id){
            R.id.btnApplyPopupConfirmGoOut->{
                // onApply runs before dismiss, so the callback executes while the dialog is still
                // showing, and if it throws, the dialog stays open.
                onApply()
                dismiss()
            }
            R.id.btnClosePopupConfirmGoOut->{
                dismiss()
            }
        }
    }


}
