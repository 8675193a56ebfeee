package dialogs;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base for the app's dialog fragments. Subclasses cannot override onDestroyView.
 */
public abstract class BaseDialog extends AppCompatDialogFragment {

    @Override
    public final void onDestroyView() {
        // Clear the dialog's dismiss message before the view is destroyed.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
