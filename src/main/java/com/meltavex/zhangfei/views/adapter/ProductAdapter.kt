package com.meltavex.zhangfei.views.adapter

import android.content.Context
import com.meltavex.zhangfei.data.model.ProductListResponse

/**
 * 产品（电池型号）列表
 */
class ProductAdapter(context: Context, click: (ProductListResponse.Product) -> Unit)
    : ChoiceAdapter<ProductListResponse.Product>(context, click, { it.productName ?: "" })
