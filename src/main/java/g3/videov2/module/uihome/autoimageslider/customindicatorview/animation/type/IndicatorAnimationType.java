package g3.videov2.module.uihome.autoimageslider.customindicatorview.animation.type;

/**
 * How the page indicator marks the current page. SLIDE moves the mark along with the swipe instead
 * of jumping when the page settles.
 */
public enum IndicatorAnimationType {
    SLIDE
}
