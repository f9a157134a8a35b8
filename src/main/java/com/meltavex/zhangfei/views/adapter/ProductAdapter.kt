package com.meltavex.zhangfei.views.adapter

import android.content.Context
import com.meltavex.zhangfei.data.model.ProductListResponse

/** 电池型号（产品） */
class ProductAdapter(context: Context, click: (ProductListResponse.Product) -> Unit) :
        SelectAdapter<ProductListResponse.Product>(context, click) {

    override fun text(item: ProductListResponse.Product): String = item.name ?: ""
}
