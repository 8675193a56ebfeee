package com.belrivia.auth

import android.view.View
import com.belrivia.collector.CollectionFragment

/**
 * kind 0 expects a BaseAddAccountActivity; any other kind expects a CollectionFragment.
 */
class ViewClickListener(
        val kind: Int,
        val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as BaseAddAccountActivity<*>).submitIfValid()
            else -> (target as CollectionFragment).onActionClick()
        }
    }
}
