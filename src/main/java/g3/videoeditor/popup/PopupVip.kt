/*
 * Shows a full-screen subscription offer dialog. onCreate fills in a default price line, sizes the
 * top banner from the screen width, and wires up close, purchase and privacy actions. It then
 * creates an InApp. When InApp calls onSubscribed, product details are queried and the trial and
 * price texts are rewritten on the UI thread. onSubscribeFail shows a message and closes the
 * dialog, and onUserSubscribed only closes it. Each show() also sends an analytics event.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import lib.myfirebase.MyFirebase

import zensaria.util.T
import zensaria.util.UtilDialog
import zensaria.util.UtilLib

class PopupVip(context: Context, private val activity: Activity) :
	Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
	lateinit var mBtnClosePopupVip: LinearLayout
	lateinit var mBtnTrialFree7Day: LinearLayout
	lateinit var mTxtPrice: TextView
	lateinit var mTxtPrivacy: TextView
	
	lateinit var mTxtDayFree: TextView
	lateinit var mPopupVipBgTop: RelativeLayout
	
	var inApp : InApp? = null

	// Billing periods are ISO 8601 durations, e.g. "P7D"
	internal fun convertTextFreeTrialPeriod(freeTrialPeriod:String) :String{
		var textFreeTrialPeriod = ""
		if(freeTrialPeriod.equals("P7D")){
			textFreeTrialPeriod = activity.getString(R.string.day7)
		}
		if(freeTrialPeriod.equals("P3D")){
			textFreeTrialPeriod = activity.getString(R.string.day3)
		}
		return textFreeTrialPeriod
	}
	
	internal fun convertTextSubscriptionPeriod(subscriptionPeriod:String):String{
		var textSubscription = ""
		textSubscription = when(subscriptionPeriod){
			"P1W" ->{ activity.getString(R.string.week1)}
			"P1M" ->{ activity.getString(R.string.month1)}
			"P3M" ->{ activity.getString(R.string.month3)}
			"P6M" ->{ activity.getString(R.string.month6)}
			"P1Y" ->{ activity.getString(R.string.year1)}
			else -> {""}
		}
		return textSubscription
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		UtilDialog.setBackGroundTras(this)
		setCancelable(true)
		setContentView(R.layout.popup_vip)

		mPopupVipBgTop = findViewById(R.id.popupVipBgTop)
		mBtnClosePopupVip = findViewById(R.id.btnClosePopupVip)
		mBtnTrialFree7Day = findViewById(R.id.btnTrialFree7Day)
		mTxtPrivacy = findViewById(R.id.txtPrivacy)
		mTxtDayFree = findViewById(R.id.txtDayFree)
		mTxtPrice = findViewById(R.id.txtPrice)
		mTxtDayFree.visibility = View.GONE
		mTxtPrice.text = String.format(activity.getString(R.string.only_2_00_after_trial_for_year),"1$", "1 month")
		
		
		val widthScreen = UiHomeAppUtils().displayMetrics.widthPixels
		// The banner height is three quarters of the screen width, for example 1080 px wide gives
		// 810 px tall.
		UiHomeAppUtils().resizeViewByPixel(mPopupVipBgTop, widthScreen, (widthScreen * 0.75f).toInt())
		
		LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mBtnClosePopupVip, object : OnCustomClickListener {
			override fun onCustomClick(v: View?, event: MotionEvent?) {
				dismiss()
			}
		})
		LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mBtnTrialFree7Day, object : OnCustomClickListener {
			override fun onCustomClick(v: View?, event: MotionEvent?) {
				inApp?.launchBilling()
			}
		})
		mTxtPrivacy.setOnClickListener {
			// The URL is not opened directly; the opening action is passed to PopupConfirmGoOut.
			PopupConfirmGoOut(activity, {
				val url = activity.resources.getString(R.string.url_privacy_policy)
				UtilLib.getInstance().actionView(activity, url)
			}).show()
		}

		val newInApp = InApp()
		// Assigned before init, so the callbacks below can reach the instance through inApp.
		inApp = newInApp
		newInApp.init(activity = activity,
			onSubscribed =  {
				inApp?.querySkuDetailsAsync { productDetails ->
					activity.runOnUiThread{
						// The !! throws when the product has no offer details. Only the first
						// offer and its first pricing phase are ever read.
						val subscriptionOfferDetails= productDetails.subscriptionOfferDetails!!.get(0)
						val freeTrialPeriod = subscriptionOfferDetails.pricingPhases.pricingPhaseList.get(0).billingPeriod
						val textFreeTrialPeriod = convertTextFreeTrialPeriod(freeTrialPeriod)
						val subscriptionPeriod =productDetails.subscriptionOfferDetails!!.get(0).pricingPhases.pricingPhaseList.get(0).billingPeriod
						val textSubscriptionPeriod = convertTextSubscriptionPeriod(subscriptionPeriod)
						val priceFormatted =productDetails.subscriptionOfferDetails!!.get(0).pricingPhases.pricingPhaseList.get(0).formattedPrice
						Log.d("LOC_VP_PRICE", "formattedPrice=$priceFormatted")
						if(textFreeTrialPeriod.length > 0)
						{
							mTxtDayFree.text = String.format(activity.getString(R.string.free_try_7_days), textFreeTrialPeriod)
							mTxtDayFree.visibility = View.VISIBLE
						}
						mTxtPrice.text = String.format(activity.getString(R.string.only_2_00_after_trial_for_year),priceFormatted, textSubscriptionPeriod)
					}
				}
			},
			// onSubscribeFail
			onSubscribeFail = {
				activity.runOnUiThread {
					// Shows the message first, then closes the dialog, all inside runOnUiThread.
					T.show(R.string.message_connect_inapp_fail)
					dismiss()
				}
			},
			onUserSubscribed = {
				activity.runOnUiThread {
					dismiss()
				}
			}
		)
		
	}
	
	override fun show() {
		super.show()
		// Sent after super.show() on every call, so showing the dialog again sends the event
		// again.
		MyFirebase.sendEvent(activity, true, "SHOW_POPUP_VIP")
	}
}
