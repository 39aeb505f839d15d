/*
 * Plain enum of three constants with no behaviour of its own.
 */
package g3.version2.photos

enum class AddTo {
    LEFT, RIGHT, END
}
