/*
 * Stand-in for the app's Google Play Billing client (com.android.billingclient:billing, not served).
 * Billing can't be reached here, so it answers unpaid: isVip stays false, onUserSubscribed is never
 * called, and connecting, buying and restoring all report failure through onSubscribeFail.
 */
package g3.videoeditor

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.ProductDetails

class InApp {
    private var onSubscribeFail: () -> Unit = {}

    /**
     * Connects to billing: onSubscribed when connected (the user not subscribed), onSubscribeFail
     * when it can't connect, onUserSubscribed when the user already holds the subscription.
     */
    fun init(
        activity: Activity,
        onSubscribed: () -> Unit,
        onSubscribeFail: () -> Unit,
        onUserSubscribed: () -> Unit
    ) {
        this.onSubscribeFail = onSubscribeFail
        Log.d(TAG, "billing unavailable: ${activity.localClassName} stays unpaid")
        handler.post { onSubscribeFail() }
    }

    /** Starts the purchase flow; with no billing connection it fails. */
    fun launchBilling() {
        handler.post { onSubscribeFail() }
    }

    /** Hands on the subscription's details once known; with no billing connection there are none. */
    fun querySkuDetailsAsync(onProductDetails: (ProductDetails) -> Unit) {
        Log.d(TAG, "querySkuDetailsAsync: no product details without billing")
    }

    companion object {
        private const val TAG = "InApp"
        private val handler = Handler(Looper.getMainLooper())

        @JvmField
        var isVip: Boolean = false

        @JvmStatic
        fun isVip(): Boolean = isVip
    }
}
