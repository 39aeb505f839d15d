/*
 * Empty gas-flow body effect model class with no fields or methods.
 */
package g3.version2.effects.define.bodyeffects.body.model

class GasFlowBodyEffectModel
