package g3.version2.themes.definecate

/**
 * Type transition and transform of theme
 * */
enum class TypeThemeTransitionAndTransform {
    /**
     * How a theme's list of transitions or transforms is applied across items.
     */
    NONE,
    START_LOOP_END,
    START_LOOP,
    LOOP_END,
    START_END,
    SEQUENCE,
    LINEAR
}
