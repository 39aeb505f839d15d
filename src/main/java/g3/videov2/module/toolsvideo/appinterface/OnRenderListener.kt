package g3.videov2.module.toolsvideo.appinterface

interface OnRenderListener {
    /**
     * Called after the user confirms leaving in the back prompt; the dialog does not dismiss
     * itself here.
     */
    fun onBack ()
}
