/*
 * Describes one template item. Gson fills the annotated fields, while nameFolder, the index fields
 * and typeItem carry no annotations and keep their defaults unless assigned. typeItem marks the
 * entry as either an ad slot or a real item. Parceling carries only description, download, id,
 * type and view, so every other field returns to its default after a trip through a Parcel.
 */
package g3.videov2.module.uihome.template.firebase.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDatum : Parcelable {
    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("download")
    @Expose
    var download: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null
    var nameFolder: String = ""

    @SerializedName("view")
    @Expose
    var view: Int? = null

    @SerializedName("hashtag")
    @Expose
    var hashtag: List<Hashtag>? = null

    @SerializedName("favorite")
    @Expose
    var favorite: List<Favorite>? = null

    @SerializedName("ratio")
    @Expose
    var ratio: String? = null

    var indexAmazon: Int = 0

    var indexNoAds: Int = 0

    var indexCate: Int = 0

    var indexServer: Int = 0

    var typeItem: TypeTemplate = TypeTemplate.TYPE_ITEM

    constructor()

    constructor(parcel: Parcel) : this() {
        description = parcel.readString()
        // readValue gives the boxed value or null, and the safe cast keeps a missing download as
        // null; the read order here must match writeToParcel.
        download = parcel.readValue(Int::class.java.classLoader) as? Int
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        type = parcel.readString()
        view = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        // writeValue keeps a null Int apart from zero when it is read back.
        parcel.writeValue(download)
        parcel.writeValue(id)
        parcel.writeString(type)
        parcel.writeValue(view)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListDatum> {
        override fun createFromParcel(parcel: Parcel): ListDatum {
            return ListDatum(parcel)
        }

        override fun newArray(size: Int): Array<ListDatum?> {
            return arrayOfNulls(size)
        }
    }

    enum class TypeTemplate {
        TYPE_ADS,
        TYPE_ITEM
    }

}
