package com.belrivia.auth

import android.view.View
import com.belrivia.collector.DownloadResourcesActivity
import d.d_2

/**
 * targetId 0 expects a BaseAddAccountActivity; any other value expects a
 * DownloadResourcesActivity.
 */
class ActivityClickListener(
        val activity: d_2,
        val targetId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (targetId) {
            0 -> (activity as BaseAddAccountActivity).finish()
            else -> {
                val downloadActivity = activity as DownloadResourcesActivity
                // A click before the pager has a primary item throws instead of doing nothing.
                val primaryItem = downloadActivity.pagerAdapter.primaryItem
                        ?: throw IllegalStateException("The primary item has not been set.")
                primaryItem.downloader.start()
            }
        }
    }
}
