package g3.videov2.module.uihome.template.firebase.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orhanobut.hawk.Hawk

class Database : Parcelable {

    @SerializedName("nameFolder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("nameEn")
    @Expose
    var nameEn: String? = null

    @SerializedName("nameVi")
    @Expose
    var nameVi: String? = null

    @SerializedName("listData")
    @Expose
    var listData: List<ListDatum>? = null

    @SerializedName("countryCode")
    @Expose
    var countryCode: String = ""

    @Transient
    private var randomCateLoaded: Boolean = false

    var randomCate: Boolean = false
        get() {
            if (!randomCateLoaded) {
                randomCateLoaded = true
                field = Hawk.get(nameFolder, false)
            }
            return field
        }
        set(value) {
            randomCateLoaded = true
            field = value
        }

    var indexCate: Int = 0

    /**
     * randomCate is read from Hawk on first access, so it uses the folder name set by Gson or the
     * parcel.
     */
    constructor() {
    }

    /**
     * Only nameFolder, nameEn, nameVi and listData travel through the parcel; countryCode and
     * indexCate keep their initial values, and randomCate is read from Hawk on first access.
     */
    constructor(parcel: Parcel) : this() {
        nameFolder = parcel.readString()
        nameEn = parcel.readString()
        nameVi = parcel.readString()
        listData = parcel.createTypedArrayList(ListDatum)
    }

    /**
     * Write order must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nameFolder)
        parcel.writeString(nameEn)
        parcel.writeString(nameVi)
        parcel.writeTypedList(listData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Database> {
        override fun createFromParcel(parcel: Parcel): Database {
            return Database(parcel)
        }

        override fun newArray(size: Int): Array<Database?> {
            return arrayOfNulls(size)
        }
    }

}
