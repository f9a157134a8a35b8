package com.meltavex.zhangfei.views.adapter

import android.content.Context
import com.meltavex.zhangfei.data.model.ProductListResponse

/**
 * 套餐类型列表
 */
class PackageAdapter(context: Context, click: (ProductListResponse.PackageType) -> Unit)
    : ChoiceAdapter<ProductListResponse.PackageType>(context, click, { it.packageTypeName ?: "" })
