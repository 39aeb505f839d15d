// Stand-in for the GPU video library's PlayerScaleType (the EGL "GPUVideo" library, not served by Maven
// Central): how GPUPlayerView sizes itself to the video.
package g3.videov2.module.toolsvideo.gpuv.player;

public enum PlayerScaleType {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT,
    RESIZE_NONE
}
