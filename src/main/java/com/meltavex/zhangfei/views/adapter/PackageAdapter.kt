package com.meltavex.zhangfei.views.adapter

import android.content.Context
import com.meltavex.zhangfei.data.model.ProductListResponse

/** 套餐类型 */
class PackageAdapter(context: Context, click: (ProductListResponse.PackageType) -> Unit) :
        SelectAdapter<ProductListResponse.PackageType>(context, click) {

    override fun text(item: ProductListResponse.PackageType): String = item.packageTypeName ?: ""
}
