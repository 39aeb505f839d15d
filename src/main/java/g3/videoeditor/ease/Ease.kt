package g3.videoeditor.ease

/** The easing curves the animations of the editor pick from; [EasingInterpolator] computes each one. */
enum class Ease {
    LINEAR,
    QUAD_IN,
    QUAD_OUT,
    QUAD_IN_OUT,
    CUBIC_IN,
    CUBIC_OUT,
    QUART_IN,
    QUART_OUT,
    QUINT_IN,
    QUINT_OUT,
    SINE_OUT,
    CIRC_IN,
    CIRC_OUT,
    CIRC_IN_OUT,
    EASE_IN_EXPO,
    EASE_OUT_EXPO,
    EASE_IN_OUT_EXPO,
    ELASTIC_IN_OUT,
    BOUNCE_OUT
}
