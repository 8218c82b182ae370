/*
 * Answer of bodyBg: the backgrounds for body photos, each Parcelable so it can be put in an Intent
 * or Bundle.
 */
package com.cymezo.idPhotoVerify.model

import android.os.Parcel
import android.os.Parcelable

class BodyBackgroundBean : BaseCode() {
    var result: List<ResultBean>? = null

    class ResultBean() : Parcelable {
        var name: String? = null
        var url: String? = null
        var selected: Boolean = false

        /**
         * Reads in the order writeToParcel writes: name, url, then one byte for selected.
         */
        constructor(parcel: Parcel) : this() {
            name = parcel.readString()
            url = parcel.readString()
            // Any nonzero byte reads as true.
            selected = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(url)
            parcel.writeByte(if (selected) 1 else 0)
        }

        override fun describeContents() = 0

        /**
         * Android finds this creator through the static field CREATOR, which the companion's name
         * provides.
         */
        companion object CREATOR : Parcelable.Creator<ResultBean> {
            override fun createFromParcel(parcel: Parcel) = ResultBean(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ResultBean>(size)
        }
    }
}
