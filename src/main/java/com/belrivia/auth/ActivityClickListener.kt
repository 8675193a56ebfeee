/*
 * Dispatches a click by targetId. 0 finishes the add-account activity. Any other value clears the
 * checked items in the download activity's primary fragment, and throws IllegalStateException if
 * the pager has no primary fragment yet.
 */
package com.belrivia.auth

import android.view.View
import com.belrivia.collector.DownloadResourcesActivity
import androidx.appcompat.app.AppCompatActivity

class ActivityClickListener(
        val activity: AppCompatActivity,
        val targetId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (targetId) {
            0 -> (activity as BaseAddAccountActivity<*>).finish()
            else -> {
                val downloadActivity = activity as DownloadResourcesActivity
                val primaryItem = downloadActivity.pagerAdapter.primaryFragment
                        ?: throw IllegalStateException("The primary item has not been set.")
                // The selection bar's navigation clears the selection, as Back does.
                primaryItem.adapter!!.clearChecked()
            }
        }
    }
}
