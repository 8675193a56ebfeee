package com.belrivia.auth

import android.view.View

/**
 * kind 0 expects a BaseAddAccountActivity; nothing creates another kind.
 */
class ViewClickListener(
        val kind: Int,
        val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as BaseAddAccountActivity<*>).submitIfValid()
        }
    }
}
