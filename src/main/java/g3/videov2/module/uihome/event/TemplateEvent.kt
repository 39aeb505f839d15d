/*
 * Immutable event value whose only payload is a position index.
 */
package g3.videov2.module.uihome.event

data class TemplateEvent(val position: Int)
