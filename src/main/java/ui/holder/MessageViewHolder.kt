package ui.holder

import android.view.View
import android.widget.TextView
import com.belrivia.collector.R

/**
 * View holder used for displaying an empty adapter message.
 */
internal class MessageViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Text is assigned by the adapter from its empty-list message.
     */
    val messageView: TextView = view.findViewById(R.id.message)
}
