/*
 * Artist name and image URL passed between screens as the "artist" extra. It is parcelled by hand,
 * so writeToParcel and createFromParcel must keep the same order: name first, then imageUrl.
 */
package com.tormerio.billieeilishfakevideocall.model

import android.os.Parcel
import android.os.Parcelable

data class ArtistApi(val name: String?, val imageUrl: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imageUrl)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so Android finds it as the Parcelable creator field.
     */
    companion object CREATOR : Parcelable.Creator<ArtistApi> {
        override fun createFromParcel(parcel: Parcel) = ArtistApi(parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<ArtistApi>(size)
    }
}
