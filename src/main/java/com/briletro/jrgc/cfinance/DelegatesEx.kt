/*
 * Builds a StringPreference from a context, a preference name and a default value.
 */
package com.briletro.jrgc.cfinance

import android.content.Context

/**
 * delegate工厂
 */
object DelegatesEx {
    fun stringPreference(context: Context, name: String, default: String): StringPreference {
        return StringPreference(context, name, default)
    }
}
