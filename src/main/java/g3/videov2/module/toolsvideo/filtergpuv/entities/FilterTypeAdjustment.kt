package g3.videov2.module.toolsvideo.filtergpuv.entities

import android.content.Context

import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlBrightnessFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlContrastFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlExposureFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlHueFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlSaturationFilter
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlWhiteBalanceFilter

/**
 * The adjustments of the adjust tool, in the order of R.array.adjustmentDefaultVideo and
 * adjustmentSelectedVideo; entry 0 is no adjustment. A slider at 50 leaves the picture unchanged
 * (hue: at 0).
 */
enum class FilterTypeAdjustment {
    DEFAULT,
    BRIGHTNESS,
    CONTRAST,
    EXPOSURE,
    HUE,
    SATURATION,
    WHITE_BALANCE;

    companion object {
        fun createFilterList(): List<FilterTypeAdjustment> = values().toList()

        fun createGlFilter(filterType: FilterTypeAdjustment, context: Context): GlFilter {
            return when (filterType) {
                DEFAULT -> GlFilter()
                BRIGHTNESS -> GlBrightnessFilter()
                CONTRAST -> GlContrastFilter()
                EXPOSURE -> GlExposureFilter()
                HUE -> GlHueFilter()
                SATURATION -> GlSaturationFilter()
                WHITE_BALANCE -> GlWhiteBalanceFilter()
            }
        }

        fun createFilterAdjuster(filterType: FilterTypeAdjustment): FilterAdjuster? {
            return when (filterType) {
                DEFAULT -> null
                BRIGHTNESS -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlBrightnessFilter)?.setBrightness(range(percentage, -0.5f, 0.5f))
                    }
                }
                CONTRAST -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlContrastFilter)?.setContrast(range(percentage, 0f, 2f))
                    }
                }
                EXPOSURE -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlExposureFilter)?.setExposure(range(percentage, -2f, 2f))
                    }
                }
                HUE -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlHueFilter)?.setHue(range(percentage, 0f, 360f))
                    }
                }
                SATURATION -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlSaturationFilter)?.setSaturation(range(percentage, 0f, 2f))
                    }
                }
                WHITE_BALANCE -> object : FilterAdjuster {
                    override fun adjust(filter: GlFilter?, percentage: Int) {
                        (filter as? GlWhiteBalanceFilter)?.setTemperature(range(percentage, 2000f, 8000f))
                    }
                }
            }
        }

        private fun range(percentage: Int, start: Float, end: Float): Float {
            return (end - start) * percentage / 100.0f + start
        }
    }
}
