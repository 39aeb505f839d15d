package g3.videoeditor.myenum

/**
 * Which kind of item the sticker controller is handling.
 */
enum class TypeControlSticker {
    STICKER,
    TEXT
}
