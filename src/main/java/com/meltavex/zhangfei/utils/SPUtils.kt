/*
 * Keeps a process-wide key-value store of strings, booleans, ints and longs in one private
 * SharedPreferences file. The file is opened once, when the object is first touched, through the
 * application instance. Each getter returns null, and each write, remove or clear does nothing,
 * while that handle is null. Writes go through apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.meltavex.zhangfei.utils

import android.content.Context
import android.content.SharedPreferences
import com.meltavex.zhangfei.application.MyAppliciton

object SPUtils {
    private var sharedPreferences: SharedPreferences? = null
    private val APP_NAME = "com.meltavex.zhangfei"
    const val TOKEN = "token"
    const val REFRESH_TOKEN = "refresh_token"
    const val PHONE = "phone"
    const val QRCODE = "qr_code"
    const val ADDRESS = "address"
    val NEED_UPDATE = "need_update"
    val SELECT_NEXT_UPDATE = "next_update"
    val LAST_VERSION = "last_version"
    val HAS_FIRST_RUN = "has_first_run"

    init {
        // MyAppliciton.instance must be set before SPUtils is first used; otherwise the !! throws
        // during object initialisation.
        sharedPreferences = MyAppliciton.instance!!.getSharedPreferences(
            APP_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * A missing key yields "" rather than null, so a stored empty string and an absent key look
     * the same; use contains to tell them apart.
     */
    fun getValue(key: String): String? {
        return if (sharedPreferences != null) sharedPreferences!!.getString(key, "") else null
    }

    /**
     * An absent key reads as false.
     */
    fun getBoolValue(key: String): Boolean? {
        return if (sharedPreferences != null) sharedPreferences!!.getBoolean(
            key,
            false
        ) else null
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {

        return if (sharedPreferences != null) sharedPreferences!!.getBoolean(
            key,
            defaultValue
        ) else null
    }

    /**
     * An absent key reads as 0, as in getIntValue(key) below.
     */
    fun getLong(key: String): Long? {
        return if (sharedPreferences != null) sharedPreferences!!.getLong(key, 0) else null
    }

    fun getIntValue(key: String): Int? {
        return if (sharedPreferences != null) sharedPreferences!!.getInt(key, 0) else null
    }

    fun getIntValue(key: String, deft: Int): Int? {
        return if (sharedPreferences != null) sharedPreferences!!.getInt(key, deft) else null
    }

    /**
     * A null value is stored as false, so getBoolValue cannot tell it from an explicit false.
     */
    fun setValue(key: String, value: Boolean?) {
        val editor = if (sharedPreferences != null) sharedPreferences!!.edit() else null
        if (editor != null) {
            editor.putBoolean(key, value ?: false)
        }
        if (editor != null) {
            editor.apply()
        }
    }

    fun setValue(key: String, value: String) {
        val editor = if (sharedPreferences != null) sharedPreferences!!.edit() else null
        if (editor != null) {
            editor.putString(key, value)
        }
        if (editor != null) {
            editor.apply()
        }
    }

    fun setValue(key: String, value: Int) {
        val editor = if (sharedPreferences != null) sharedPreferences!!.edit() else null
        if (editor != null) {
            editor.putInt(key, value)
        }
        if (editor != null) {
            editor.apply()
        }
    }

    fun setValue(key: String, value: Long) {
        val editor = if (sharedPreferences != null) sharedPreferences!!.edit() else null
        if (editor != null) {
            editor.putLong(key, value)
        }
        if (editor != null) {
            editor.apply()
        }
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    fun remove(key: String) {
        val editor = if (sharedPreferences != null) sharedPreferences!!.edit() else null
        if (editor != null) {
            editor.remove(key)
        }
        if (editor != null) {
            editor.apply()
        }
    }

    /**
     * Wipes every key in this file, including tokens and first-run flags.
     */
    fun clear() {
        val editor = if (sharedPreferences != null) sharedPreferences!!.edit() else null
        if (editor != null) {
            editor.clear()
        }
        if (editor != null) {
            editor.apply()
        }
    }

    /**
     * Declared as an operator so callers can write key in SPUtils.
     */
    operator fun contains(key: String): Boolean {
        return if (sharedPreferences != null) sharedPreferences!!.contains(key) else false
    }
}
