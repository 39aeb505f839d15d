/*
 * Reuses the inherited touch-effect settings as they are and adds nothing.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchShampainEffectModel : GlitchCommonTouchEffectModel()
