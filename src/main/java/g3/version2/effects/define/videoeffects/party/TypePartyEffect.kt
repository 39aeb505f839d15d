/*
 * Names the seventeen party effects; the manager uses each constant's name as a text key.
 */
package g3.version2.effects.define.videoeffects.party

enum class TypePartyEffect {
    BLUE_LINE, COLORFUL_1, STUCK_FRAME, WHITE_FLASH, THROB, CLUB_MODE, RIPPLES, PULSE, ASTRAL, FLICKER, COLORFUL_2, BLACK_FLASH, STROBE, SHAKE_1, SHAKE_2, DISCO, NEGATIVE
}
