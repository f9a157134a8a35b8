/*
 * Answer of queryCurrPackage; its data can travel between screens as a Parcelable.
 */
package com.meltavex.zhangfei.data.model

import android.os.Parcel
import android.os.Parcelable

class CurrPackageResponse : BaseResponse<CurrPackageResponse.CurrPackage>() {

    /** Parcelable: handed on in a Bundle ("curr_package"). */
    class CurrPackage() : Parcelable {
        var packageName: String? = null
        var packageType: String? = null
        var batteryName: String? = null
        var endDate: String? = null

        /**
         * Reads the four strings in exactly the order writeToParcel writes them, so changing one
         * order without the other swaps fields. Nulls survive, because writeString and readString
         * both carry null.
         */
        constructor(parcel: Parcel) : this() {
            packageName = parcel.readString()
            packageType = parcel.readString()
            batteryName = parcel.readString()
            endDate = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(packageName)
            parcel.writeString(packageType)
            parcel.writeString(batteryName)
            parcel.writeString(endDate)
        }

        override fun describeContents(): Int = 0

        /**
         * Named CREATOR so that Kotlin emits the static CREATOR field Android looks up to rebuild
         * a CurrPackage.
         */
        companion object CREATOR : Parcelable.Creator<CurrPackage> {
            override fun createFromParcel(parcel: Parcel): CurrPackage = CurrPackage(parcel)
            override fun newArray(size: Int): Array<CurrPackage?> = arrayOfNulls(size)
        }
    }
}
