/*
 * Shows a full-screen, cancelable dialog that confirms a delete. Tapping the root frame dismisses
 * it. Tapping the delete row runs the callback given to the constructor and then dismisses.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import g3.videoeditor.R
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.UtilDialog

class PopupDelete(context: Context, private val activity: Activity, private val popupDeleteDeleteListener: ()->Unit) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_delete)

        initView()

    }



    private fun initView() {
        val rootPopupRestore = findViewById<FrameLayout>(R.id.rootPopupDelete)
        val btnDelete = findViewById<LinearLayout>(R.id.btnDeletePopupDelete)

        // A tap on the root frame closes the dialog without invoking the delete callback.
        rootPopupRestore.setOnClickListener {
            dismiss()
        }

        // Registers this dialog as the OnCustomClickListener for the delete row, so its taps
        // arrive in OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnDelete, this)
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        when(view!!.id){
            R.id.btnCancelPopupDelete->{
                dismiss()
            }
            R.id.btnDeletePopupDelete->{
                // The callback runs before dismiss, so the caller's delete work starts while the
                // dialog is still visible.
                popupDeleteDeleteListener()
                dismiss()
            }
        }
    }


}
