/*
 * Click listener whose action depends on kind. Kind 0 retries the incident list load in a fragment
 * and treats refreshView as a SwipeRefreshLayout. Any other kind treats the target as a
 * CameraScannerActivity and refreshView as the permission names to request.
 */
package com.belrivia.collector

import android.view.View
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.barcode.CameraScannerActivity

class RefreshOnClickListener(private val target: Any, private val kind: Int, private val refreshView: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as FragmentIncidentList<*>
                val refreshLayout = refreshView as SwipeRefreshLayout
                // The indicator is shown only when loadPage(false) reports that a load started.
                if (fragment.requireViewModel().content().loadPage(false)) {
                    refreshLayout.isRefreshing = true
                }
            }
            else -> {
                val activity = target as CameraScannerActivity
                val permissions = refreshView as Array<String>
                
                // Request code 1 identifies this request in the activity's permission result
                // callback.
                ActivityCompat.requestPermissions(activity, permissions, 1)
            }
        }
    }
}
