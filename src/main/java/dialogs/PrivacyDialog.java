/*
 * Shows a privacy prompt with accept, deny and privacy-policy buttons, all routed to one
 * PermissionDialogClickListener that holds this dialog; the message text comes from a string
 * argument.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belrivia.collector.R;

public final class PrivacyDialog extends BaseDialog {

    public static final int CODE_ACCEPT = 0;
    /**
     * Created once with the field, so every button shares the same listener instance.
     */
    public final PermissionDialogClickListener clickListener = new PermissionDialogClickListener(this);
    public DismissListener dismissListener;

    public interface DismissListener {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        final Bundle b = getArguments();
        String message = null;
        // With no arguments or no message entry the dialog still opens, showing an empty message.
        if (b != null) {
            message = b.getString("com.belrivia.ui.dialogs.MESSAGE");
        }
        if (message == null) {
            message = "";
        }
        final Context context = builder.getContext();
        builder.setMessage(message);
        builder.setPositiveButton(context.getText(R.string.action_accept), clickListener);
        builder.setNegativeButton(context.getText(R.string.action_deny), clickListener);
        builder.setNeutralButton(context.getText(R.string.action_privacy_policy), clickListener);
        return builder.create();
    }
}
