package ui.holder

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrivia.collector.R

/**
 * Header and empty-message rows span all columns; entity rows take one.
 */
class GridSpanSizeLookup(private val adapter: RecyclerView.Adapter<*>, private val columns: Int) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        when (adapter.getItemViewType(position)) {
            R.layout.entity_adapter_item_header, R.layout.entity_adapter_item_empty -> columns
            else -> 1
        }
}
