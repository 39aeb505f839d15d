package g3.videov2.module.toolsvideo.filtergpuv.entities

import android.content.Context

import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlGaussianBlurFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlGrayScaleFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlInvertFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlSepiaFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlSharpenFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlVignetteFilter

/**
 * The filters of the filter tool, in the order of R.array.filterDefaultVideo; entry 0 is no filter.
 */
enum class FilterTypeFilter {
    DEFAULT,
    SEPIA,
    GRAY_SCALE,
    INVERT,
    VIGNETTE,
    SHARPEN,
    BLUR;

    companion object {
        fun createFilterList(): List<FilterTypeFilter> = values().toList()

        fun createGlFilter(filterType: FilterTypeFilter, context: Context): GlFilter {
            return when (filterType) {
                DEFAULT -> GlFilter()
                SEPIA -> GlSepiaFilter()
                GRAY_SCALE -> GlGrayScaleFilter()
                INVERT -> GlInvertFilter()
                VIGNETTE -> GlVignetteFilter()
                SHARPEN -> GlSharpenFilter()
                BLUR -> GlGaussianBlurFilter()
            }
        }

        /**
         * The slider's effect for filters that have a strength, null for the others.
         */
        fun createFilterAdjuster(filterType: FilterTypeFilter): FilterAdjuster? {
            return when (filterType) {
                VIGNETTE -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlVignetteFilter)?.setVignetteStart(range(percentage, 1f, 0f))
                    }
                }
                SHARPEN -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlSharpenFilter)?.setSharpness(range(percentage, 0f, 4f))
                    }
                }
                BLUR -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlGaussianBlurFilter)?.setBlurSize(range(percentage, 0f, 2f))
                    }
                }
                else -> null
            }
        }

        internal fun range(percentage: Int, start: Float, end: Float): Float {
            return (end - start) * percentage / 100.0f + start
        }
    }
}
