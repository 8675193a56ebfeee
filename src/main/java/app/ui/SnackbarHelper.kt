package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.belrivia.collector.R
import com.belrivia.collector.RefreshOnClickListener

/**
 * Helper class used to display error [Snackbar] instances and keep track of the one currently shown.
 */
class SnackbarHelper {
    /**
     * Clears the reference only when the dismissed snackbar is still the tracked one, so an older
     * snackbar dismissed after a newer one appeared leaves the newer reference in place.
     */
    private val callback = object : Snackbar.Callback() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            if (transientBottomBar == this@SnackbarHelper.snackbar) this@SnackbarHelper.snackbar = null
        }
    }

    /** The currently displayed error Snackbar, or null if none. */
    var snackbar: Snackbar? = null
        private set

    /**
     * Shows the message without an action: action 0 and a null listener skip the action styling.
     */
    fun show(view: View, @StringRes messageRes: Int) {
        val context = view.context
        val text = context.resources.getText(messageRes)
        showWithAction(view, text, 0, null)
    }

    @Suppress("SameParameterValue")
    fun showWithAction(view: View, text: CharSequence, @StringRes actionRes: Int, listener: RefreshOnClickListener?) {
        val context = view.context

        // Create the error snackbar.
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
        // Registered before show so every dismissal of this snackbar reaches the callback.
        snackbar.addCallback(callback)

        // Set the background and action style.
        val snackbarView = snackbar.view

        if (actionRes != 0 && listener != null) {
            snackbar.setAction(actionRes, listener)
            val actionColor = ContextCompat.getColor(context, R.color.white)
            // The action text is reached through the first child of the snackbar view, which must
            // be a SnackbarContentLayout or the cast throws.
            val snackbarContent = (snackbarView as ViewGroup).getChildAt(0) as SnackbarContentLayout
            snackbarContent.actionView.setTextColor(actionColor)
        }

        val backgroundColor = ContextCompat.getColor(context, R.color.red)
        snackbarView.setBackgroundColor(backgroundColor)

        // Display the error snackbar.
        snackbar.show()
        // Replaces the tracked reference; a previously tracked snackbar is not dismissed here.
        this.snackbar = snackbar
    }
}
