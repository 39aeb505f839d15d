/*
 * Declares BasicFisheye3Model as an empty class with no parameters.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicFisheye3Model
