/*
 * Contract for list adapters that replace or append their items.
 */
package com.meltavex.zhangfei.views.base

interface BaseAdapterInterface<T> {
    fun refreshItems(items: MutableList<T>?)
    fun concatItems(items: MutableList<T>?)
}
