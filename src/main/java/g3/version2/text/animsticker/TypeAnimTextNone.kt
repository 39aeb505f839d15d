/*
 * Enum with the single constant NONE.
 */
package g3.version2.text.animsticker

enum class TypeAnimTextNone {
    NONE,
}
