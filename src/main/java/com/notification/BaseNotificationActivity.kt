/*
 * Base activity that loads and shows ads on notification screens: an adaptive banner and a native
 * ad. onCreate must run first, because it sets the default banner size and ad unit ID that
 * loadBanner falls back on. loadNative waits for the ad to arrive, inflates a layout, binds it
 * through displayNativeAd and puts it into the caller's container. The native ad on screen is kept
 * in currentNativeAd and destroyed when a newer one arrives or the activity is destroyed.
 * loadBanner only creates and loads an AdView, so the caller must attach that view to a layout.
 */
package com.notification

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import g3.moduleadsmanager.AdsManager
import lib.admob.MyAdMob
import lib.admob.NativeLoaderCache
import lib.mylibutils.MyLog

open class BaseNotificationActivity : AppCompatActivity() {

    /**
     * Set by each loadBanner call and destroyed in onDestroy; nothing here adds it to a layout.
     */
    var adView: AdView? = null

    /**
     * Default banner size from onCreate, used when loadBanner gets no size.
     */
    var adSizeBanner: AdSize? = null
    /**
     * Default ad unit ID, resolved in onCreate, used when loadBanner gets no key.
     */
    var keyBanner = ""

    /**
     * The native ad currently shown, held so it can be destroyed when replaced or when the
     * activity ends.
     */
    private var currentNativeAd: NativeAd? = null

    /**
     * Fades the view in after its first layout pass, animating alpha from 0 to 1 over 300 ms.
     */
    private fun animShowView(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Ensure you call it only once :
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                view.alpha = 0f
                val animation =
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                animation.duration = 300
                animation.start()
            }
        })
    }

    /**
     * Registers each asset view by ID, fills it where both the view and the asset exist, then
     * hands the ad to the SDK. The casts assume the layout uses TextView, ImageView and RatingBar
     * for those IDs.
     */
    private fun displayNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(g3.moduleadsmanager.R.id.ad_media)
        adView.headlineView = adView.findViewById(g3.moduleadsmanager.R.id.ad_headline)
        adView.bodyView = adView.findViewById(g3.moduleadsmanager.R.id.ad_body)
        adView.callToActionView = adView.findViewById(g3.moduleadsmanager.R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(g3.moduleadsmanager.R.id.ad_app_icon)
        adView.priceView = adView.findViewById(g3.moduleadsmanager.R.id.ad_price)
        adView.starRatingView = adView.findViewById(g3.moduleadsmanager.R.id.ad_stars)
        adView.storeView = adView.findViewById(g3.moduleadsmanager.R.id.ad_store)
        adView.advertiserView = adView.findViewById(g3.moduleadsmanager.R.id.ad_advertiser)

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        if (adView.headlineView != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        // Media is bound only when the ad has media content; otherwise the media view keeps its
        // layout defaults.
        nativeAd.mediaContent?.let {
            adView.mediaView?.mediaContent = it
            MyLog.d("displayNativeAd", "nativeAd.mediaContent?.hasVideoContent = ${nativeAd.mediaContent?.hasVideoContent()}")
        }

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (adView.bodyView != null) {
            // A null body writes an empty string, so no text from the layout stays visible.
            if (nativeAd.body == null) {
                (adView.bodyView as TextView).text = ""
            } else {
                (adView.bodyView as TextView).text = nativeAd.body
            }
        }

        if (adView.callToActionView != null) {
            (adView.callToActionView as TextView).apply {
                // Custom colours apply only when a background colour is configured; the text
                // colour is applied too when it is not empty.
                if (MyAdMob.colorBackgroundNative.isNotEmpty()) {
                    // parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on any other non-empty string.
                    setBackgroundColor(Color.parseColor(MyAdMob.colorBackgroundNative))
                    if (MyAdMob.colorTextNative.isNotEmpty()) setTextColor(Color.parseColor(MyAdMob.colorTextNative))
                }
                if (nativeAd.callToAction != null) {
                    text = nativeAd.callToAction
                }
            }
        }

        if (adView.iconView != null) {
            // A missing icon hides its view (GONE), so it takes no space; missing price, store or
            // rating instead leave their views as inflated.
            if (nativeAd.icon == null) {
                (adView.iconView as ImageView).visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon?.drawable
                )
            }
        }

        if (adView.priceView != null) {
            if (nativeAd.price != null) {
                (adView.priceView as TextView).text = nativeAd.price
            }
        }

        if (adView.storeView != null) {
            if (nativeAd.store != null) {
                (adView.storeView as TextView).text = nativeAd.store
            }
        }

        if (adView.starRatingView != null) {
            if (nativeAd.starRating != null) {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Width in dp is the pixel width divided by density: 1080 px at density 3.0 gives 360 dp. The
     * view's width is used when given and already laid out; otherwise the full display width is
     * used.
     */
    private fun getAdSize(view: View? = null): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = view?.width?.toFloat() ?: 0f

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Each call builds a new AdView. The key falls back to keyBanner; the size falls back to
     * adSizeBanner, and if both are null no size is set. Results arrive only through adListener.
     */
    fun loadBanner(
        adSize: AdSize? = null, key: String? = null, adListener: AdListener
    ) {
        adView = AdView(this)
        if (key == null) {
            adView?.adUnitId = keyBanner
        } else {
            adView?.adUnitId = key
        }
        if (adSize != null) {
            adView?.adSize = adSize
        } else {
            val adSizeBanner = adSizeBanner
            if (adSizeBanner != null) {
                adView?.adSize = adSizeBanner
            }
        }

        // The extras bundle is empty, so the request adds no network parameters.
        val extras = Bundle()
        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
        adView?.adListener = adListener
        adView?.loadAd(adRequest)
    }

    fun loadNative(
        strIdAds: String, rootView: LinearLayout, onNativeClick: () -> Unit,
        onLoadFail: () -> Unit
    ) {

        val adOptions = NativeAdOptions.Builder().setAdChoicesPlacement(2).build()

        // Clicks and load failures are forwarded to the caller's callbacks; a successful load is
        // handled in the forNativeAd block.
        val adLoader: AdLoader = AdLoader.Builder(this, strIdAds)
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    onNativeClick()
                    MyLog.e(NativeLoaderCache.TAG, "BaseNotificationActivity loadNative onAdClicked")
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    onLoadFail()
                    MyLog.e(NativeLoaderCache.TAG, "BaseNotificationActivity loadNative onAdFailedToLoad strIdAds = $strIdAds ")
                }

                override fun onAdLoaded() {
                    MyLog.d(NativeLoaderCache.TAG, "BaseNotificationActivity loadNative onAdLoaded strIdAds = $strIdAds")
                }
            })
            .forNativeAd { unifiedNativeAd ->
                if (isDestroyed) {
                    // An ad that arrives after the activity is destroyed is released at once and
                    // never shown.
                    unifiedNativeAd.destroy()
                    return@forNativeAd
                }
                // The previous ad is destroyed before the new one is stored, so only one native ad
                // is held at a time.
                currentNativeAd?.destroy()
                currentNativeAd = unifiedNativeAd
                // Show the ad.
                val adView = LayoutInflater.from(this).inflate(R.layout.admob_native_ad_full_noti_layout, null)
                displayNativeAd(unifiedNativeAd, adView as NativeAdView)

                // Clearing first means rootView holds only the newest ad view.
                rootView.removeAllViews()
                rootView.addView(adView)
                MyLog.d(NativeLoaderCache.TAG, "BaseNotificationActivity loadNative fill to view")
            }
            .withNativeAdOptions(adOptions)
            .build()

        adLoader.loadAd(
            AdRequest.Builder().build()
        )


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No view is passed here, so the size is based on the full display width.
        adSizeBanner = getAdSize()

        // The key starts as the global notification ID and is replaced by the first entry of the
        // ads configuration's banner list when that entry is not empty.
        keyBanner = GlobalNotification.admob_id_banner_notification_full_screen
        AdsManager.instance.adsControl?.adMobID?.listIdBanner?.let {
            if (it.isNotEmpty()) {
                // Any exception while reading the first entry is ignored, so the key keeps its
                // earlier value.
                try {
                    if (it[0].idAds.isNotEmpty()) {
                        keyBanner = it[0].idAds
                    }
                } catch (e: Exception) {
                }
            }
        }

        // Outside release builds this fixed ID overrides both earlier choices.
        if (!GlobalNotification.isRelease) {
            // không phải release version thì sử dụng test ads
            keyBanner = "ca-app-pub-3940256099942544/2014213617"

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last banner and the held native ad; clearing the field stops a late destroy
        // from acting on it again.
        adView?.destroy()
        currentNativeAd?.destroy()
        currentNativeAd = null
    }
}
