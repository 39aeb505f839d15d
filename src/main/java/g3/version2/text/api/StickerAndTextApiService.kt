/*
 * Retrofit endpoints that fetch text templates, text bubbles and font lists as RxJava Singles,
 * each from a URL passed per call through @Url instead of a fixed path.
 */
package g3.version2.text.api

import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.version2.text.font.FontResponseModel

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface StickerAndTextApiService {
    @GET
    fun getApiDataTextTemplate(@Url name:String): Single<TextTemplate>

    @GET
    fun getApiDataBubble(@Url name:String): Single<ModelTextBubble>

    @GET
    fun getApiDataFont(@Url name:String): Single<FontResponseModel>
}
