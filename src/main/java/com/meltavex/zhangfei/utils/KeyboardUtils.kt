/*
 * Hides or shows the soft keyboard through the context's InputMethodManager; a null view or
 * context makes either call do nothing.
 */
package com.meltavex.zhangfei.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideKeyboard(view: View?, context: Context?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (view != null) {
            // Hiding goes through the view's window token, so any view in the window will do.
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    fun showSoftInput(view: View?, context: Context?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (view != null) {
            view.requestFocus()
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
