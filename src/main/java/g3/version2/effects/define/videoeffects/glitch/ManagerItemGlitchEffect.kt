/*
 * Builds the catalogue of glitch effects as twenty-one ItemEffect entries. Each entry wraps a new
 * effect instance made with the shared activity and controller, a label string resource, a number,
 * and the effect's TypeGlitchEffect value as text. The list is filled once, in the constructor.
 * The numbers run from 0 to 20 in insertion order, so each entry's number equals its position in
 * listObject.
 */
package g3.version2.effects.define.videoeffects.glitch

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.util.ArrayList

class ManagerItemGlitchEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {

    /**
     * Public and reassignable; readers get the entries in the order added below, with RGB first
     * and WAVES last.
     */
    var listObject = ArrayList<ItemEffect>()

    init {
        listObject.clear()

        // Each constructor call here creates an effect object at once, so building this manager
        // instantiates all twenty-one effects up front, every one bound to the same activity and
        // controller.
        listObject.add(
            ItemEffect(
                ItemGlitchRgbEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Rgb_Effect,
                0,
                TypeGlitchEffect.RGB.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchFilterEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Filter_Effect,
                1,
                TypeGlitchEffect.FILTER.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchSpectrumEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_spec_trum_effect,
                2,
                TypeGlitchEffect.SPECTRUM.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchVaporEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_vapor_effect,
                3,
                TypeGlitchEffect.VAPOR.toString()
            )
        )


        // Interference, Lens, Bit16, Clones, Data, Drag Image and Hotline wrap classes named with
        // Filter rather than Effect. Only the class differs; the ItemEffect arguments follow the
        // same pattern as the other entries.
        listObject.add(
            ItemEffect(
                ItemGlitchInterferenceFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Interference_Filter,
                4,
                TypeGlitchEffect.INTERFERENCE.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchPlazaEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_plaza_effect,
                5,
                TypeGlitchEffect.PLAZA.toString()
            )
        )

        // RG at 6 is a separate class and type value from RGB at 0 (ItemGlitchRGEffect versus
        // ItemGlitchRgbEffect), though the two names differ only in case and length.
        listObject.add(
            ItemEffect(
                ItemGlitchRGEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_rg_effect,
                6,
                TypeGlitchEffect.RG.toString()
            )
        )

        // The type value here is SHAM_PAIN, written with an underscore, unlike the class name and
        // the string resource.
        listObject.add(
            ItemEffect(
                ItemGlitchShampainEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_shampain_effect,
                7,
                TypeGlitchEffect.SHAM_PAIN.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchSlicerEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_slicer_effect,
                8,
                TypeGlitchEffect.SLICER.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemGlitchVHSPauseEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_vhs_pause_effect,
                9,
                TypeGlitchEffect.VHS_PAUSE.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchLensFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Lens_Filter,
                10,
                TypeGlitchEffect.LENS.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchBit16Filter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Bit16_Filter,
                11,
                TypeGlitchEffect.BIT16.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchClonesFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Clones_Filter,
                12,
                TypeGlitchEffect.CLONES.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchDataFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Data_Filter,
                13,
                TypeGlitchEffect.DATA.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemGlitchDragImageFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Drag_Image_Filter,
                14,
                TypeGlitchEffect.DRAG_IMAGE.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemGlitchPixelEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_pixel_effect,
                15,
                TypeGlitchEffect.PIXEL.toString()
            )
        )

        // The ripple label uses glitch_ripple_effect, without the basic_ prefix that the other
        // label resources in this list carry.
        listObject.add(
            ItemEffect(
                ItemGlitchRippleEffect(mainEditorActivity, controllerEffects),
                R.string.glitch_ripple_effect,
                16,
                TypeGlitchEffect.RIPPLE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemGlitchSinewaveEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_sine_wave_effect,
                17,
                TypeGlitchEffect.SINE_WAVE.toString()
            )
        )
        // The fall entry wraps ItemGlitchFallFilterEffect, whose name combines Filter and Effect;
        // its type value is FALL.
        listObject.add(
            ItemEffect(
                ItemGlitchFallFilterEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Fall_Effect,
                18,
                TypeGlitchEffect.FALL.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemGlitchHotlineFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Hotline_Filter,
                19,
                TypeGlitchEffect.HOTLINE.toString()
            )
        )

        // Last entry, number 20. Its type string matches what
        // ItemGlitchWavesEffect.getTitleFunction writes into typeDefineEffect, but that method's
        // label is R.string.glitch_waves_effect rather than the basic_glitch_waves_effect given
        // here. An entry appended after it would need number 21 to keep numbers equal to
        // positions.
        listObject.add(
            ItemEffect(
                ItemGlitchWavesEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_waves_effect,
                20,
                TypeGlitchEffect.WAVES.toString()
            )
        )

    }

}
