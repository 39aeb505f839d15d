package g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface

import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter

/**
 * Sets a filter's strength from a slider position, percentage 0..100.
 */
interface FilterAdjuster {
    fun adjust(filter: GlFilter?, percentage: Int)
}
