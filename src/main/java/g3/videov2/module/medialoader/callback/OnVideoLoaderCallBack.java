package g3.videov2.module.medialoader.callback;

import g3.videov2.module.medialoader.bean.VideoResult;

/**
 * Receives the videos of MediaLoader.loadVideos.
 */
public interface OnVideoLoaderCallBack {
    void onResult(VideoResult result);
}
