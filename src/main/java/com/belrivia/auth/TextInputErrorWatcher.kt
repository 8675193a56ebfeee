/*
 * Shows a required-field error on a TextInputLayout whenever its text is empty and clears it
 * otherwise. The check runs on each edit and when a TextView loses focus.
 */
package com.belrivia.auth

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

internal class TextInputErrorWatcher(
        private val inputLayout: TextInputLayout,
        @StringRes private val errorMessageResId: Int,
) : View.OnFocusChangeListener, TextWatcher {
    /**
     * Gaining focus is ignored, so an untouched empty field is flagged only after the user leaves
     * it. Once they type and then delete everything, afterTextChanged flags it at once.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v is TextView && !hasFocus) {
            inputLayout.error = if (v.text.isEmpty()) inputLayout.context.getString(errorMessageResId) else ""
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        inputLayout.error = if (s.isEmpty()) inputLayout.context.getString(errorMessageResId) else ""
    }
}
