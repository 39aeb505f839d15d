/*
 * Declares the Retrofit GET endpoints that download the editor's remote libraries, each returning
 * an RxJava Single of the parsed model. Every method takes the target through @Url, so one
 * interface serves any JSON address the caller passes.
 */
package g3.videoeditor.database

import g3.version2.effects.entities.EffectData
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.text.entities.TextStyle
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface APIInterface {
    @GET
    fun getBackgroundLibrary(@Url name: String): Single<BackgroundModel>

    @GET
    fun getBubble(@Url name: String): Single<BubbleModel>

    @GET
    fun getDispersion(@Url name: String): Single<DispersionModel>

    @GET
    fun getEffectData(@Url name: String?): Single<EffectData>

    @GET
    fun getExposure(@Url name: String?): Single<ExposureModel>

    @GET
    fun getFrame(@Url name: String?): Single<FrameModel>

    @GET
    fun getLibraryExposure(@Url name: String?): Single<ExposureModel>

    @GET
    fun getLibraryMusic(@Url name: String): Single<LibraryMusicModel>

    @GET
    fun getMusic(@Url name: String): Single<MusicModel>

    @GET
    fun getOverlayLibrary(@Url name: String?): Single<OverlayModel>

    @GET
    fun getPreset(@Url name: String): Single<PresetModel>

    @GET
    fun getPresetLibrary(@Url name: String?): Single<PresetLibraryModel>

    @GET
    fun getSky(@Url name: String?): Single<SkyModel>

    @GET
    fun getSticker(@Url name: String?): Single<StickerModel>

    @GET
    fun getTextStyleLibrary(@Url name: String): Single<TextStyle>

    @GET
    fun getTransitionLibrary(@Url name: String?): Single<TransitionsData>
}
