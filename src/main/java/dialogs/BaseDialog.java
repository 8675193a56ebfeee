package dialogs;

import android.app.Dialog;

import compat.CompatDialogFragment;

/**
 * Base for the app's dialog fragments. Subclasses cannot override onDestroyView.
 */
public abstract class BaseDialog extends CompatDialogFragment {

    @Override
    public final void onDestroyView() {
        // Clear the dialog's dismiss message before the view is destroyed.
        if (dialog != null) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
