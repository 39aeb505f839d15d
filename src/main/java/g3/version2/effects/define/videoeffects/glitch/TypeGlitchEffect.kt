/*
 * Declares twenty-one constants with no fields or methods; their declaration order sets their
 * ordinals.
 */
package g3.version2.effects.define.videoeffects.glitch

enum class TypeGlitchEffect {
    RGB, FILTER, SPECTRUM, VAPOR, INTERFERENCE, PLAZA, RG, SHAM_PAIN, SLICER, VHS_PAUSE, LENS, BIT16, CLONES, DATA, DRAG_IMAGE, PIXEL, RIPPLE, SINE_WAVE, FALL, HOTLINE, WAVES
}
