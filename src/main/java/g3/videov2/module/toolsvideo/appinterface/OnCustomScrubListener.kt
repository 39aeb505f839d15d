package g3.videov2.module.toolsvideo.appinterface

interface OnCustomScrubListener {

    fun onStart() {

    }

    fun onStop() {
    }
}
