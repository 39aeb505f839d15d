/*
 * Loads a native ad of the nativeLager kind into the layout passed to the render ad callback.
 */
package g3.videoeditor.activity

import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener

class SaveVideoAdsListener : OnLoadAdsInRenderListener {
    //region Listener
    override fun onLoadAds(view: LinearLayout) {
        InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeLager)
    }
    //endregion
}
