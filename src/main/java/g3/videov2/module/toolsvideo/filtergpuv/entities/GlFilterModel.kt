/*
 * Holds a filter's name, default and selected resource ids, and selection flag.
 */
package g3.videov2.module.toolsvideo.filtergpuv.entities

class GlFilterModel(var name: String, var resourceDefault: Int, var resourceSelected: Int, var isSelected: Boolean = false)
