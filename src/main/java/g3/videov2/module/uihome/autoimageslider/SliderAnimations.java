package g3.videov2.module.uihome.autoimageslider;

/**
 * How the slider moves between pages. SIMPLETRANSFORMATION is the plain side-by-side slide.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
