package g3.videov2.module.libcheckinternet.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device is online. The answer comes on a network thread: callers move to the
 * UI thread themselves.
 */
class NetworkConnectivity(private val appExecutors: AppExecutors, private val context: Context) {

    fun checkInternetConnection(callback: (Boolean) -> Unit) {
        appExecutors.networkIO.execute { callback(isOnline()) }
    }

    private fun isOnline(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }
}
