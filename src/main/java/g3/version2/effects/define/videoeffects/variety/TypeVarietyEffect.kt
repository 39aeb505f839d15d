/*
 * Type keys for variety effects, stored by name in itemEffectData.typeDefineEffect.
 */
package g3.version2.effects.define.videoeffects.variety

internal enum class TypeVarietyEffect {
    TEST
}
