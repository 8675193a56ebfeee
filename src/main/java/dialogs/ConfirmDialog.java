/*
 * Shows a two-button confirmation dialog whose title, message and action label come from string
 * resource IDs the Builder stores in the fragment arguments. A button click records whether the
 * positive button was chosen. When the dialog is dismissed, the optional callback is told
 * onConfirm or onCancel from that record, so the choice is reported once, on dismissal rather than
 * on click.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belrivia.collector.R;

import app.ui.ViewUtils;

public final class ConfirmDialog extends BaseDialog implements DialogInterface.OnClickListener {

    /**
     * False by default, so dismissing without pressing a button, for example with back, reports a
     * cancel.
     */
    public boolean confirmed;
    /**
     * Held as a plain field rather than in the arguments, so an instance recreated by the fragment
     * manager has no callback and reports nothing.
     */
    public ConfirmCallback callback;

    public static final class Builder {

        public final Bundle arguments = new Bundle();
        public ConfirmCallback callback;

        /**
         * All three keys must be present; because of the check order, a builder with nothing set
         * reports the missing action text first.
         */
        public final ConfirmDialog build() {
            final Bundle arguments = this.arguments;
            if (!arguments.containsKey("com.belrivia.action_text")) {
                throw new IllegalStateException("The action text has not been set.");
            }
            if (!arguments.containsKey("com.belrivia.message")) {
                throw new IllegalStateException("The message text has not been set.");
            }
            if (!arguments.containsKey("com.belrivia.title")) {
                throw new IllegalStateException("The title text has not been set.");
            }
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setArguments(arguments);
            dialog.callback = callback;
            return dialog;
        }

        public final void setActionText(int actionText) {
            // Zero is never a valid resource ID, so it is rejected here rather than failing later
            // when the text is loaded.
            if (actionText == 0) {
                throw new IllegalArgumentException("Invalid resource ID.");
            }
            arguments.putInt("com.belrivia.action_text", actionText);
        }

        public final void setMessage(int message) {
            if (message == 0) {
                throw new IllegalArgumentException("Invalid resource ID.");
            }
            arguments.putInt("com.belrivia.message", message);
        }

        public final void setTitle(int title) {
            if (title == 0) {
                throw new IllegalArgumentException("Invalid resource ID.");
            }
            arguments.putInt("com.belrivia.title", title);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both buttons share this listener; any button other than the positive one sets false.
        confirmed = which == DialogInterface.BUTTON_POSITIVE;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            // AlertDialog runs the button listener before dismissing, so confirmed already holds
            // the choice here.
            if (confirmed) {
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final Context context = getContext();
        final CharSequence title = ViewUtils.getCharSequenceExtra(context, arguments, "com.belrivia.title");
        final CharSequence message = ViewUtils.getCharSequenceExtra(context, arguments, "com.belrivia.message");
        final CharSequence actionText = ViewUtils.getCharSequenceExtra(context, arguments, "com.belrivia.action_text");

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(actionText, this);
        builder.setNegativeButton(builder.getContext().getText(R.string.action_cancel), this);
        return builder.create();
    }

    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }
}
