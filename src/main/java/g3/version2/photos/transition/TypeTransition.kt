/*
 * Models a transition choice as one of ten families, each a data class wrapping a constant of that
 * family's own enum, so a constant can only be wrapped by the family whose enum it belongs to.
 */
package g3.version2.photos.transition

import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide

 /**
  * Sealed, so a when over a TypeTransition can cover all ten subclasses without an else branch.
  */
 sealed class TypeTransition {

    /** The transition kind inside the family, as the wrapped enum constant. */
    abstract val typeTransition: Enum<*>

    /**
     * As data classes, two wrappers are equal and hash alike when they share subclass and
     * constant, e.g. two BASIC wrapping the same constant.
     */
    data class BASIC(override val typeTransition: TypeTransitionBasic) : TypeTransition()

    data class CAMERA(override val typeTransition: TypeTransitionCamera) : TypeTransition()

    data class EFFECT(override val typeTransition: TypeTransitionEffect) : TypeTransition()

    data class FILM(override val typeTransition: TypeTransitionFilm)  : TypeTransition()

    data class GLITCH(override val typeTransition: TypeTransitionGlitch) : TypeTransition()

    data class MASK(override val typeTransition: TypeTransitionMask) : TypeTransition()

    /**
     * NONE wraps its own enum constant instead of being an object, so it is built and compared
     * like the other families.
     */
    data class NONE(override val typeTransition: TypeTransitionNONE) : TypeTransition()

    data class SEVER(override val typeTransition: TypeTransitionSever) : TypeTransition()

    data class SLICE(override val typeTransition: TypeTransitionSlice) : TypeTransition()

    data class SLIDE(override val typeTransition: TypeTransitionSlide) : TypeTransition()

}
