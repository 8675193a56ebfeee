/*
 * Submits the add-account form from the keyboard, on the Done action or on the release of a plain
 * Enter key.
 */
package com.belrivia.auth

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SubmitEditorActionListener(
        val activity: BaseAddAccountActivity<*>) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> activity.submitIfValid()
            // Enter's press and release both return true and are consumed, but only the release
            // submits, so one press submits once.
            EditorInfo.IME_NULL -> if (event != null && event.hasNoModifiers() && (event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (!event.isCanceled && (event.action == KeyEvent.ACTION_UP)) {
                    activity.submitIfValid()
                }
            } else {
                return false
            }
            else -> return false
        }
        return true
    }
}
