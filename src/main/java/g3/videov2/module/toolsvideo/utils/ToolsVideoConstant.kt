/*
 * Shared intent keys, request codes, resolution limits, rotation codes, file extensions and an
 * ffmpeg quality flag for the video tools.
 */
package g3.videov2.module.toolsvideo.utils

object ToolsVideoConstant {
    const val CALL_FROM_MAIN_EDITOR = "CALL_FROM_MAIN_EDITOR"
    const val INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH"
    const val INTENT_LIST_VIDEO_PATH = "INTENT_LIST_VIDEO_PATH"

    const val INTENT_SUCCESS_VIDEO_PATH = "INTENT_SUCCESS_VIDEO_PATH"
    const val INTENT_SUCCESS_PHOTOS_PATH = "INTENT_SUCCESS_PHOTOS_PATH"

    const val VIDEO_MAX_RESOLUTION_MP4VISUAL = 854
    const val VIDEO_MAX_RESOLUTION = 1280

    /**
     * Rotation codes are consecutive: 90 is 1, 270 is 2 and 180 is 3, while the *_VALUE constants
     * hold the degrees.
     */
    const val VIDEO_ROTATE_90 = 1
    const val VIDEO_ROTATE_270 = VIDEO_ROTATE_90 + 1
    const val VIDEO_ROTATE_180 = VIDEO_ROTATE_270 + 1
    const val VIDEO_ROTATE_90_VALUE = 90
    const val VIDEO_ROTATE_270_VALUE = 270

    const val VIDEO_TYPE_MP4 = ".mp4"
    const val VIDEO_TYPE_MOV = ".mov"
    const val VIDEO_TYPE_VOB = ".vob"


    const val REQUEST_AUDIO = 6001
    const val REQUEST_TOOL_VIDEO = 5001

    /**
     * Spaces on both sides let it be concatenated between other ffmpeg arguments.
     */
    const val ffmpegKeepQuality = " -q:v 2 "


    var nameWB = "WHITE BALANCE"
}
