package g3.module.cropmagic.utils

/**
 * The crop module's BaseRx is the select-video one.
 */
typealias BaseRx = g3.videov2.module.selectvideo.utils.BaseRx

/**
 * Cancels every subscription still running.
 */
fun BaseRx.onDestroy() {
    composite.dispose()
}
