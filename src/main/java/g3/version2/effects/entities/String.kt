/*
 * Groups string constants. NONE, LOCAL and SERVER match their own names, while the category labels
 * such as Party, Comic and Glitch are mixed-case display text, and BODY_EFFECTS_BODY maps to
 * "Body".
 */
package g3.version2.effects.entities

object String {
    const val NONE = "NONE"
    const val LOCAL = "LOCAL"
    const val SERVER = "SERVER"

    const val PARTY = "Party"
    const val COMIC = "Comic"
    const val BLING = "Bling"
    const val DARK = "Dark"
    const val VARIETY = "Variety"
    const val SPLIT = "Split"
    const val BASIC = "Basic"
    const val BODY_EFFECTS_BODY = "Body"
    const val GLITCH = "Glitch"
}
