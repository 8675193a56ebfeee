/*
 * Focus listener for an EditText that shows the soft keyboard when the field gains focus and hides
 * it when focus is lost. Each event is first forwarded to the listener the EditText had when this
 * object was built. The show step runs later by posting this Runnable to the view. Losing focus
 * removes any pending post before hiding the keyboard.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SoftKeyboardFocusListener implements View.OnFocusChangeListener, Runnable {
    public final boolean showOnFocus;
    public final View view;
    public final View.OnFocusChangeListener wrappedListener;

    public SoftKeyboardFocusListener(EditText editText) {
        if (editText == null) {
            throw new IllegalArgumentException();
        }
        this.view = editText;
        // The previous listener is captured here; installing this object on the view is left to
        // the caller.
        this.wrappedListener = editText.getOnFocusChangeListener();
        this.showOnFocus = true;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        View.OnFocusChangeListener onFocusChangeListener = this.wrappedListener;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, z);
        }
        if (this.showOnFocus) {
            View focusedView = this.view;
            if (z) {
                // The show request is deferred to a later pass of the view's message queue, not
                // made inside the focus callback.
                focusedView.post(this);
                return;
            }
            // Removing the pending post stops a quick focus-then-blur from reopening the keyboard
            // after it has been hidden.
            focusedView.removeCallbacks(this);
            InputMethodManager inputMethodManager = (InputMethodManager) focusedView.getContext().getSystemService("input_method");
            if (inputMethodManager != null) {
                // Flag 1 is InputMethodManager.HIDE_IMPLICIT_ONLY.
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 1);
            }
        }
    }

    @Override
    public final void run() {
        View view = this.view;
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
            inputMethodManager.showSoftInput(view, 1);
        }
    }
}
