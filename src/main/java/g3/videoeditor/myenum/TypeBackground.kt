package g3.videoeditor.myenum

/**
 * How the canvas behind a clip is filled.
 */
enum class TypeBackground {
    BLUR,
    COLOR,
    IMAGE
}
