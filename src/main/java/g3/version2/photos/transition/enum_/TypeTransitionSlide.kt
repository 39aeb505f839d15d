/*
 * Names ten slide transitions; the space before the comma after BLINDS does not matter.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionSlide {
    BLINDS ,
    PANE,
    SQUEEZE,
    OPEN,
    SWITCH,
    CLOCK_WIPE,
    WINDMILL,
    BOUNCE,
    CUBE,
    MEMORY1
}
