/*
 * Builds the list of GPUImage filters the editor offers and the objects that drive them.
 * initFilterType returns three parallel lists in the same order as FilterType. createFilterForType
 * turns a type into a newly built filter with fixed starting parameters. FilterAdjuster wraps one
 * such filter and maps a 0..100 value onto that filter's parameter by straight-line interpolation.
 * The default values in the list are on the same 0..100 scale that adjust takes.
 */
package g3.version2.filter

import android.content.Context
import android.graphics.PointF

import g3.videoeditor.R

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

/**
 * The clip filters the filter popup offers: their names (position 0 is "no filter"), a builder
 * for each, the seekbar value each starts at, and an adjuster that maps the seekbar's 0..100 onto
 * the filter's own parameter.
 */
class GPUImageFilterTools {

    /**
     * The 36 constants are in the same order as the addFilter calls in initFilterType, so a
     * constant's ordinal equals its index in FilterList; reordering either side breaks that match.
     * createFilterForType uses a `when` over this enum as an expression, so it must cover every
     * constant and a new constant will not compile without its own branch.
     */
    enum class FilterType {
        NONE, CONTRAST, BRIGHTNESS, SATURATION, EXPOSURE, HUE, GAMMA, SHARPEN, VIBRANCE,
        WHITE_BALANCE, HIGHLIGHT_SHADOW, VIGNETTE, GRAYSCALE, SEPIA, MONOCHROME, INVERT,
        RGB, OPACITY, TONE_CURVE, POSTERIZE, PIXELATION, HALFTONE, CROSSHATCH, SKETCH,
        TOON, EMBOSS, SOBEL_EDGE, CGA_COLORSPACE, SOLARIZE, KUWAHARA, HAZE, GAUSSIAN_BLUR,
        BOX_BLUR, ZOOM_BLUR, SWIRL, BULGE
    }

    /**
     * Index i of names, filters and defaultAdjusters describes the same filter as long as entries
     * are added only through addFilter. The lists are public and mutable, so code that edits one
     * of them directly can break that alignment.
     */
    class FilterList {
        val names = ArrayList<String>()
        val filters = ArrayList<FilterType>()
        val defaultAdjusters = ArrayList<Int>()

        /**
         * Appends one value to each of the three lists in a single step, which keeps the three
         * lists the same length.
         */
        fun addFilter(name: String, filter: FilterType, defaultAdjuster: Int) {
            names.add(name)
            filters.add(filter)
            defaultAdjusters.add(defaultAdjuster)
        }
    }

    /**
     * Builds a new list on every call, with one entry per FilterType in declaration order. Each
     * default is the value handed to FilterAdjuster.adjust. For example, Contrast 50 maps to
     * (2-0)*50/100 = 1.0, the value the contrast filter is constructed with.
     */
    fun initFilterType(): FilterList {
        val filters = FilterList()
        // The plain GPUImageFilter has no adjuster, so the 0 given for NONE has no effect on
        // adjust.
        filters.addFilter("None", FilterType.NONE, 0)
        filters.addFilter("Contrast", FilterType.CONTRAST, 50)
        filters.addFilter("Brightness", FilterType.BRIGHTNESS, 50)
        filters.addFilter("Saturation", FilterType.SATURATION, 50)
        filters.addFilter("Exposure", FilterType.EXPOSURE, 50)
        // 50 maps to a hue of 180 on the 0..360 range, while createFilterForType builds the hue
        // filter at 90.
        filters.addFilter("Hue", FilterType.HUE, 50)
        // 33 maps to 3*33/100 = 0.99, close to the gamma of 1.0 the filter is constructed with.
        filters.addFilter("Gamma", FilterType.GAMMA, 33)
        filters.addFilter("Sharpen", FilterType.SHARPEN, 50)
        filters.addFilter("Vibrance", FilterType.VIBRANCE, 50)
        filters.addFilter("White Balance", FilterType.WHITE_BALANCE, 50)
        // 0 gives shadows 0 and highlights 1.0, the pair the filter is constructed with.
        filters.addFilter("Highlight Shadow", FilterType.HIGHLIGHT_SHADOW, 0)
        filters.addFilter("Vignette", FilterType.VIGNETTE, 50)
        filters.addFilter("Grayscale", FilterType.GRAYSCALE, 0)
        // 100 maps to an intensity of 2.0, twice the 1.0 the sepia filter is constructed with.
        filters.addFilter("Sepia", FilterType.SEPIA, 100)
        filters.addFilter("Monochrome", FilterType.MONOCHROME, 100)
        filters.addFilter("Invert", FilterType.INVERT, 0)
        filters.addFilter("RGB", FilterType.RGB, 100)
        filters.addFilter("Opacity", FilterType.OPACITY, 100)
        filters.addFilter("Tone Curve", FilterType.TONE_CURVE, 0)
        // Integer mapping: 49*20/100 = 9, plus 1 gives 10 colour levels, the same as the
        // constructor.
        filters.addFilter("Posterize", FilterType.POSTERIZE, 20)
        filters.addFilter("Pixelation", FilterType.PIXELATION, 10)
        filters.addFilter("Halftone", FilterType.HALFTONE, 10)
        filters.addFilter("Crosshatch", FilterType.CROSSHATCH, 20)
        filters.addFilter("Sketch", FilterType.SKETCH, 0)
        filters.addFilter("Toon", FilterType.TOON, 0)
        filters.addFilter("Emboss", FilterType.EMBOSS, 25)
        filters.addFilter("Sobel Edge", FilterType.SOBEL_EDGE, 20)
        filters.addFilter("CGA Colorspace", FilterType.CGA_COLORSPACE, 0)
        filters.addFilter("Solarize", FilterType.SOLARIZE, 50)
        // 9*30/100 truncates to 2, plus 1 gives a radius of 3.
        filters.addFilter("Kuwahara", FilterType.KUWAHARA, 30)
        // 60 gives 0.6*60/100 - 0.3 = 0.06 for both distance and slope.
        filters.addFilter("Haze", FilterType.HAZE, 60)
        filters.addFilter("Gaussian Blur", FilterType.GAUSSIAN_BLUR, 20)
        filters.addFilter("Box Blur", FilterType.BOX_BLUR, 20)
        filters.addFilter("Zoom Blur", FilterType.ZOOM_BLUR, 20)
        filters.addFilter("Swirl", FilterType.SWIRL, 50)
        filters.addFilter("Bulge", FilterType.BULGE, 50)
        return filters
    }

    /**
     * Returns a new filter object on every call, so callers never share filter state. context is
     * read only by the TONE_CURVE branch.
     */
    fun createFilterForType(context: Context, type: FilterType): GPUImageFilter {
        return when (type) {
            FilterType.NONE -> GPUImageFilter()
            FilterType.CONTRAST -> GPUImageContrastFilter(1.0f)
            FilterType.BRIGHTNESS -> GPUImageBrightnessFilter(0.0f)
            FilterType.SATURATION -> GPUImageSaturationFilter(1.0f)
            FilterType.EXPOSURE -> GPUImageExposureFilter(0.0f)
            FilterType.HUE -> GPUImageHueFilter(90.0f)
            FilterType.GAMMA -> GPUImageGammaFilter(1.0f)
            FilterType.SHARPEN -> GPUImageSharpenFilter(0.0f)
            FilterType.VIBRANCE -> GPUImageVibranceFilter(0.0f)
            // Temperature 5000 equals what the White Balance default of 50 yields on the
            // 2000..8000 range.
            FilterType.WHITE_BALANCE -> GPUImageWhiteBalanceFilter(5000.0f, 0.0f)
            FilterType.HIGHLIGHT_SHADOW -> GPUImageHighlightShadowFilter(0.0f, 1.0f)
            // Centred at (0.5, 0.5) with a black vignette colour, starting at 0.3 and ending at
            // 0.75. The adjuster later moves only the start value.
            FilterType.VIGNETTE -> GPUImageVignetteFilter(
                PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f
            )
            FilterType.GRAYSCALE -> GPUImageGrayscaleFilter()
            FilterType.SEPIA -> GPUImageSepiaToneFilter(1.0f)
            // The tint is given as four floats (red, green, blue, alpha), here a warm brown at
            // full alpha.
            FilterType.MONOCHROME -> GPUImageMonochromeFilter(1.0f, floatArrayOf(0.6f, 0.45f, 0.3f, 1.0f))
            FilterType.INVERT -> GPUImageColorInvertFilter()
            FilterType.RGB -> GPUImageRGBFilter(1.0f, 1.0f, 1.0f)
            FilterType.OPACITY -> GPUImageOpacityFilter(1.0f)
            // Loads its curve from a raw resource each time. `use` closes the stream even if
            // parsing throws.
            FilterType.TONE_CURVE -> GPUImageToneCurveFilter().apply {
                // A missing or unreadable resource throws out of createFilterForType, because
                // nothing here catches the exception.
                context.resources.openRawResource(R.raw.tone_cuver_sample_effect).use {
                    setFromCurveFileInputStream(it)
                }
            }
            // Starts at 10 colour levels.
            FilterType.POSTERIZE -> GPUImagePosterizeFilter(10)
            // The filters from here down are built with the library's own default parameters.
            FilterType.PIXELATION -> GPUImagePixelationFilter()
            FilterType.HALFTONE -> GPUImageHalftoneFilter()
            FilterType.CROSSHATCH -> GPUImageCrosshatchFilter()
            FilterType.SKETCH -> GPUImageSketchFilter()
            FilterType.TOON -> GPUImageToonFilter()
            FilterType.EMBOSS -> GPUImageEmbossFilter()
            FilterType.SOBEL_EDGE -> GPUImageSobelEdgeDetectionFilter()
            FilterType.CGA_COLORSPACE -> GPUImageCGAColorspaceFilter()
            FilterType.SOLARIZE -> GPUImageSolarizeFilter()
            FilterType.KUWAHARA -> GPUImageKuwaharaFilter()
            FilterType.HAZE -> GPUImageHazeFilter()
            FilterType.GAUSSIAN_BLUR -> GPUImageGaussianBlurFilter()
            FilterType.BOX_BLUR -> GPUImageBoxBlurFilter()
            FilterType.ZOOM_BLUR -> GPUImageZoomBlurFilter()
            FilterType.SWIRL -> GPUImageSwirlFilter()
            FilterType.BULGE -> GPUImageBulgeDistortionFilter()
        }
    }

    /**
     * Moves the one parameter of the filter it was made for; a filter with nothing to adjust
     * (grayscale, invert, sketch, ...) gives canAdjust() false and adjust does nothing.
     */
    inner class FilterAdjuster(filter: GPUImageFilter?) {
        /**
         * Picks an interpolation lambda by the filter's runtime class, and the first `is` branch
         * that matches wins. A null filter, or a class with no branch here, gives null.
         */
        private val adjuster: ((Int) -> Unit)? = when (filter) {
            is GPUImageSharpenFilter -> { p -> filter.setSharpness(range(p, -4.0f, 4.0f)) }
            is GPUImageSepiaToneFilter -> { p -> filter.setIntensity(range(p, 0.0f, 2.0f)) }
            is GPUImageContrastFilter -> { p -> filter.setContrast(range(p, 0.0f, 2.0f)) }
            is GPUImageGammaFilter -> { p -> filter.setGamma(range(p, 0.0f, 3.0f)) }
            is GPUImageBrightnessFilter -> { p -> filter.setBrightness(range(p, -1.0f, 1.0f)) }
            is GPUImageSobelEdgeDetectionFilter -> { p -> filter.setLineSize(range(p, 0.0f, 5.0f)) }
            is GPUImageEmbossFilter -> { p -> filter.setIntensity(range(p, 0.0f, 4.0f)) }
            is GPUImageHueFilter -> { p -> filter.setHue(range(p, 0.0f, 360.0f)) }
            is GPUImagePosterizeFilter -> { p -> filter.setColorLevels(range(p, 1, 50)) }
            is GPUImagePixelationFilter -> { p -> filter.setPixel(range(p, 1.0f, 100.0f)) }
            is GPUImageSaturationFilter -> { p -> filter.setSaturation(range(p, 0.0f, 2.0f)) }
            is GPUImageExposureFilter -> { p -> filter.setExposure(range(p, -10.0f, 10.0f)) }
            is GPUImageHighlightShadowFilter -> { p ->
                filter.setShadows(range(p, 0.0f, 1.0f))
                // The end points are reversed, so highlights fall as shadows rise. At p=0 the
                // values are shadows 0 and highlights 1.0; at p=100 they are shadows 1.0 and
                // highlights 0.
                filter.setHighlights(range(p, 1.0f, 0.0f))
            }
            is GPUImageMonochromeFilter -> { p -> filter.setIntensity(range(p, 0.0f, 1.0f)) }
            is GPUImageOpacityFilter -> { p -> filter.setOpacity(range(p, 0.0f, 1.0f)) }
            is GPUImageRGBFilter -> { p -> filter.setRed(range(p, 0.0f, 1.0f)) }
            is GPUImageWhiteBalanceFilter -> { p -> filter.setTemperature(range(p, 2000.0f, 8000.0f)) }
            is GPUImageVignetteFilter -> { p -> filter.setVignetteStart(range(p, 0.0f, 1.0f)) }
            is GPUImageVibranceFilter -> { p -> filter.setVibrance(range(p, -1.2f, 1.2f)) }
            is GPUImageHalftoneFilter -> { p -> filter.setFractionalWidthOfAPixel(range(p, 0.001f, 0.1f)) }
            is GPUImageCrosshatchFilter -> { p ->
                filter.setCrossHatchSpacing(range(p, 0.005f, 0.06f))
                // One value drives both parameters. p=20 gives a spacing of 0.005+0.055*0.2 =
                // 0.016 and a line width of 0.002.
                filter.setLineWidth(range(p, 0.001f, 0.006f))
            }
            is GPUImageSolarizeFilter -> { p -> filter.setThreshold(range(p, 0.0f, 1.0f)) }
            is GPUImageKuwaharaFilter -> { p -> filter.setRadius(range(p, 1, 10)) }
            is GPUImageHazeFilter -> { p ->
                filter.setDistance(range(p, -0.3f, 0.3f))
                // Distance and slope always get the same value. p=50 sets both to 0, and p=100
                // sets both to 0.3.
                filter.setSlope(range(p, -0.3f, 0.3f))
            }
            is GPUImageGaussianBlurFilter -> { p -> filter.setBlurSize(range(p, 0.0f, 1.0f)) }
            is GPUImageBoxBlurFilter -> { p -> filter.setBlurSize(range(p, 0.0f, 1.0f)) }
            is GPUImageZoomBlurFilter -> { p -> filter.setBlurSize(range(p, 0.0f, 2.5f)) }
            is GPUImageSwirlFilter -> { p -> filter.setAngle(range(p, 0.0f, 2.0f)) }
            is GPUImageBulgeDistortionFilter -> { p -> filter.setScale(range(p, -1.0f, 1.0f)) }
            else -> null
        }

        /**
         * False means adjust does nothing for this filter.
         */
        fun canAdjust(): Boolean = adjuster != null

        /**
         * The percentage is not clamped, so values outside 0..100 land past the range ends. For
         * example, 150 on the contrast range gives 3.0.
         */
        fun adjust(percentage: Int) {
            adjuster?.invoke(percentage)
        }

        /**
         * Linear interpolation from start to end. For example, p=25 on -4..4 gives 8*25/100 - 4 =
         * -2.
         */
        private fun range(percentage: Int, start: Float, end: Float): Float =
            (end - start) * percentage / 100.0f + start

        /**
         * Integer division truncates toward zero before start is added. For example, p=99 on 1..10
         * gives 891/100 = 8, plus 1 = 9, so 10 is reached only at p=100.
         */
        private fun range(percentage: Int, start: Int, end: Int): Int =
            (end - start) * percentage / 100 + start
    }
}
