/*
 * Fetches font packs, text bubbles and text templates from a remote API with RxJava. Each request
 * runs on the IO scheduler, and its result or error reaches the caller's callbacks on the Android
 * main thread. Each fetch builds a client for the given base URL and adds its subscription to the
 * caller's CompositeDisposable, so clearing that container cancels pending requests. readDataFont
 * works synchronously on an already fetched response.
 */
package g3.version2.text.font

import g3.version2.text.api.StickerAndTextDataClient
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FontDataFactory {

    fun getDataFont(
        compositeDisposable: CompositeDisposable,
        urlApi:String,
        parameterName:String,
        onDataSuccess: (fontResponseModel: FontResponseModel) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ){
        // subscribeOn moves the network call off the main thread, and observeOn makes both
        // callbacks run on the main thread, so they may touch views directly.
        val single = StickerAndTextDataClient.getClient(urlApi)
            .getApiDataFont(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The subscription goes into the caller's container, so disposing that container stops the
        // request and neither callback fires afterwards.
        compositeDisposable.add(single.subscribe(
            { fontResponseModel ->
                onDataSuccess(fontResponseModel)
            },
            {
                error->
                onDataError(error)

            }
        ))

    }
    fun readBubble(
        compositeDisposable: CompositeDisposable,
        urlApi:String,
        parameterName:String,
        onDataSuccess: (ModelTextBubble: ModelTextBubble) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ){
        // Uses the same threading and disposal pattern as getDataFont, but the success value is a
        // ModelTextBubble.
        val single = StickerAndTextDataClient.getClient(urlApi)
            .getApiDataBubble(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(single.subscribe(
            { fontResponseModel ->
                onDataSuccess(fontResponseModel)
            },
            {
                    error->
                onDataError(error)

            }
        ))

    }


    fun readDataFont(data: FontResponseModel, onSuccess:(listFont:ArrayList<FontItemModel>)->Unit) {
        val list = ArrayList<FontItemModel>()
        // Copies into a new list, so adding or removing entries in the delivered list leaves
        // data.arrayFont unchanged, although the FontItemModel objects stay shared.
        list.addAll(data.arrayFont)
        onSuccess(list)
    }




    fun readTextTemplate(
        compositeDisposable: CompositeDisposable,
        urlApi:String,
        parameterName:String,
        onDataSuccess: (TextTemplate: TextTemplate) -> Unit,
        onDataError: (error: Throwable) -> Unit
    ){
        // Uses the same pattern again, delivering a TextTemplate on success.
        val single = StickerAndTextDataClient.getClient(urlApi)
            .getApiDataTextTemplate(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(single.subscribe(
            { data ->
                onDataSuccess(data)
            },
            {
                    error->
                onDataError(error)

            }
        ))

    }



}
