/*
 * Wraps a single hashtag name that Gson fills from the "name" key and that the Parcelable methods
 * carry as one string.
 */
package g3.videov2.module.uihome.template.firebase.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Hashtag : Parcelable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    constructor()

    /**
     * Reads back the single string that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
    }

    /**
     * Despite its parameter name, this takes the hashtag text itself, not a parcel.
     */
    constructor(parcel: String) : this() {
        this.name = parcel
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Hashtag> {
        override fun createFromParcel(parcel: Parcel): Hashtag {
            return Hashtag(parcel)
        }

        override fun newArray(size: Int): Array<Hashtag?> {
            return arrayOfNulls(size)
        }
    }
}
