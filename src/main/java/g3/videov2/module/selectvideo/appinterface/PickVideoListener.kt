/*
 * Callbacks for picking one video or many; both default to no-op, so implementers override only
 * the one they need.
 */
package g3.videov2.module.selectvideo.appinterface

import g3.videov2.module.medialoader.bean.VideoItem

import java.util.ArrayList

interface PickVideoListener {
    fun onClickSelectOneVideo(videoItem: VideoItem) {}
    fun onClickSelectManyVideo(listVideoItem: ArrayList<VideoItem>) {}
}
