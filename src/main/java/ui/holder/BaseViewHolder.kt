package ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's view holders (entity, header, message and incident rows).
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
