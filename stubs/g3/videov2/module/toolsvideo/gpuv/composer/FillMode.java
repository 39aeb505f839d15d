// Stand-in for the GPU video library's FillMode (the EGL "GPUVideo" library, not served by Maven Central):
// how the picture fits the output size. The composer stand-in keeps the input's size, so every mode
// gives the input's picture unchanged in shape.
package g3.videov2.module.toolsvideo.gpuv.composer;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
