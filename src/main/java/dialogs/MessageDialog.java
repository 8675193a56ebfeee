/*
 * Shows a dialog with a title, a message and a single OK button, where the title and message are
 * given as resource IDs. newInstance validates the IDs and stores them as arguments,
 * onCreateDialog reads them back, and an optional listener is told when the dialog is dismissed.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.ui.ViewUtils;

public final class MessageDialog extends BaseDialog {

    public DialogInterface.OnDismissListener dismissListener;

    public static MessageDialog newInstance(int title, int message) {
        if (title == 0) {
            throw new IllegalArgumentException("titleId is invalid.");
        }
        if (message == 0) {
            throw new IllegalArgumentException("messageId is invalid.");
        }
        // Capacity 2 matches the two entries stored.
        final Bundle b = new Bundle(2);
        b.putInt("com.belrivia.title", title);
        b.putInt("com.belrivia.message", message);

        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base handling, and only if a listener was set.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        // A MessageDialog made with its constructor instead of newInstance has no arguments and
        // fails here.
        if (b == null) {
            throw new NullPointerException("Arguments were not provided.");
        }
        if (b.isEmpty()) {
            throw new IllegalStateException("Arguments bundle is empty.");
        }
        final Context context = getContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ViewUtils.getCharSequenceExtra(context, b, "com.belrivia.title"));
        builder.setMessage(ViewUtils.getCharSequenceExtra(context, b, "com.belrivia.message"));
        // A null listener is enough because AlertDialog dismisses itself when a button is pressed,
        // which then reaches onDismiss.
        builder.setPositiveButton(builder.getContext().getText(android.R.string.ok), null);

        return builder.create();
    }
}
