/*
 * Shows a full-screen dialog with an edit field prefilled from nameParam. Yes dismisses and passes
 * the field's current text to onYes, and No dismisses and calls onNo. Tapping the root layout, or
 * cancelling through the dialog's cancelable setting, closes it without calling either callback.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.UtilDialog

class PopupSaveThemeWithName(
	private val activity: Activity,
	private val nameParam: String,
	private val onYes: (name: String) -> Unit,
	private val onNo: () -> Unit,
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {
	lateinit var rootPopupBackSaveDone: LinearLayout
	lateinit var btnNoSaveTheme: TextView
	lateinit var btnYesSaveTheme: TextView
	lateinit var editTextFolderTheme: EditText

	/**
	 * Both buttons route here through this listener. Each branch dismisses first and then runs its
	 * callback, and the !! throws if a null view is passed.
	 */
	override fun OnCustomClick(v: View?, event: MotionEvent?) {
		when(v!!.id){
			R.id.btnNoSaveTheme ->{
				dismiss()
				onNo()
			}
			R.id.btnYesSaveTheme -> {
				dismiss()
				onYes(editTextFolderTheme.text.toString())
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		UtilDialog.setBackGroundTras(this)
		
		setCancelable(true)
		setContentView(R.layout.popup_save_themes_with_name)
		rootPopupBackSaveDone = findViewById(R.id.rootPopupBackSaveDone);
		
		btnNoSaveTheme = findViewById(R.id.btnNoSaveTheme)
		btnYesSaveTheme = findViewById(R.id.btnYesSaveTheme)
		editTextFolderTheme = findViewById(R.id.editTextFolderTheme)
		
		// Dismisses without calling onYes or onNo, so callers cannot tell this close apart from
		// the dialog never answering.
		rootPopupBackSaveDone.setOnClickListener { dismiss() }
		
		editTextFolderTheme.setText(nameParam)

		// The two buttons get different touch effects (scale and alpha), but both report to
		// OnCustomClick above.
		UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnNoSaveTheme, this)
		UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnYesSaveTheme, this)
	}
}
