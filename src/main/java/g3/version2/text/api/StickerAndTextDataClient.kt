/*
 * Builds Retrofit services over OkHttp with 60-second connect and read timeouts, Gson JSON
 * conversion and RxJava 2 call adapters, so service methods can return Single.
 */
package g3.version2.text.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object StickerAndTextDataClient {
    fun getClient(api: String): StickerAndTextApiService {
        return getClient(api, StickerAndTextApiService::class.java)
    }

    /**
     * The same client for any Retrofit service interface, such as the content list API.
     */
    fun <T> getClient(api: String, service: Class<T>): T {
        // A new OkHttpClient and Retrofit are built on every call and nothing is cached, so each
        // call makes a separate client.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build()
        // Retrofit rejects a base URL whose path does not end in a slash, and relative @Url values
        // resolve against this base.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(api)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
