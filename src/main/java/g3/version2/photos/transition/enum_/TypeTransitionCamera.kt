/*
 * Names fifteen camera-motion transitions; Kotlin allows the trailing comma after the last
 * constant, and it has no effect.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionCamera {
    CAMERA_PULL_IN,
    CAMERA_PULL_OUT,
    CAMERA_SPIN_CLOCKWISE,
    CAMERA_SPIN_COUNTER_CLOCKWISE,
    CAMERA_UP,
    CAMERA_DOWN,
    CAMERA_LEFT,
    CAMERA_RIGHT,
    CAMERA_TOP_LEFT,
    CAMERA_BOTTOM_LEFT,
    CAMERA_TOP_RIGHT,
    CAMERA_BOTTOM_RIGHT,
    CAMERA_D3_SPACE,
    CAMERA_CW_SWIRL,
    CAMERA_ANTI_CW_SWIRL,
}
