/*
 * Sticker kinds; ToolsSticker shows the edit icon only for TEXT.
 */
package g3.videoeditor.sticker

enum class TypeSticker() {
    ONE_PHOTO, LIST_PHOTO, GIF, VIDEO, TEXT, FRAME, FACEBOOK, DOWNLOAD
}
