/*
 * Holds the title TextView, looked up once by R.id.title in the given view.
 */
package ui.holder

import android.view.View
import android.widget.TextView
import com.belrivia.collector.R

class TitleViewHolder(view: View) : BaseViewHolder(view) {

    val title: TextView = view.findViewById(R.id.title)

}
