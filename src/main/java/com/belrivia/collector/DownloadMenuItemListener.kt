/*
 * Handles the toolbar's done action for DownloadResourcesActivity. It copies the entity IDs of the
 * items checked in the primary fragment's adapter into an array and starts a
 * ResolveSearchResultsTask with the fragment's search URI. When nothing is checked it finishes the
 * activity instead. While activity.searchTask is set, further taps only log, and other menu items
 * return false.
 */
package com.belrivia.collector

import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.values.EntityDescriptor

class DownloadMenuItemListener(private val activity: DownloadResourcesActivity) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> if (activity.searchTask != null) {
                Log.i("DownloadResources", "Already handling selected items.")
            } else {
                // Throws if the pager adapter has no primary fragment yet.
                val fragment = activity.pagerAdapter.primaryFragment ?: throw IllegalStateException("The primary item has not been set.")
                val selection: Set<EntityDescriptor> = fragment.adapter.checkedItems
                val size = selection.size
                // IDs follow the selection set's iteration order, so three checked items give an
                // array of three IDs.
                val ids = LongArray(size)
                
                if (size > 0) {
                    var index = 0
                    
                    for (id in selection) {
                        ids[index] = id.entityId
                        
                        index++
                    }
                }
                
                if (size > 0) {
                    // The task is stored before execute, so a second tap while it runs takes the
                    // logging branch.
                    DownloadResourcesActivity
                            .ResolveSearchResultsTask(activity, fragment.searchUri, ids)
                            .also { task -> activity.searchTask = task }
                            .execute()
                } else {
                    activity.finish()
                }
            }
            else -> return false
        }
        
        return true
    }
}
