package g3.videov2.module.toolsvideo.appinterface

import android.widget.LinearLayout

interface OnLoadAdsInRenderListener {
    /**
     * Receives the empty ads container; called only while it has no children, so an implementation
     * that adds a view is not asked again.
     */
    fun onLoadAds (view: LinearLayout) {

    }
}
