/*
 * Answer of queryPackages. productList and packageType may be null when absent, while packageList
 * starts empty, so iterating it needs no null check. A chosen Package is passed between screens as
 * a Parcelable.
 */
package com.meltavex.zhangfei.data.model

import android.os.Parcel
import android.os.Parcelable

/** Products (battery kinds with their deposit), package types, and the packages that join them. */
class ProductListResponse : BaseResponse<ProductListResponse.ProductListInfo>() {

    class ProductListInfo {
        var productList: MutableList<Product>? = null
        var packageType: MutableList<PackageType>? = null
        var packageList: MutableList<Package> = mutableListOf()
    }

    class Product {
        var id: Int = 0
        var deposit: String? = null
        var productName: String? = null
    }

    class PackageType {
        var packageTypeId: Int = 0
        var packageTypeName: String? = null
    }

    /** Parcelable: handed on in a Bundle ("package"). */
    class Package() : Parcelable {
        var id: String? = null
        var productId: Int = 0
        var packageType: Int = 0
        var monthlyType: Int = 0
        var monthlyMoney: String? = null
        var onceMoney: String? = null

        /**
         * Reads in writeToParcel's exact order (a string, three ints, two strings); reading an int
         * where a string was written shifts every later field.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            productId = parcel.readInt()
            packageType = parcel.readInt()
            monthlyType = parcel.readInt()
            monthlyMoney = parcel.readString()
            onceMoney = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeInt(productId)
            parcel.writeInt(packageType)
            parcel.writeInt(monthlyType)
            parcel.writeString(monthlyMoney)
            parcel.writeString(onceMoney)
        }

        override fun describeContents(): Int = 0

        /**
         * The companion named CREATOR becomes the static CREATOR field Android needs to recreate a
         * Package from a Bundle.
         */
        companion object CREATOR : Parcelable.Creator<Package> {
            override fun createFromParcel(parcel: Parcel): Package = Package(parcel)
            override fun newArray(size: Int): Array<Package?> = arrayOfNulls(size)
        }
    }
}
