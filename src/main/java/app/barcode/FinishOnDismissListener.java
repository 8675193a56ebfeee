/*
 * Finishes the given scanner activity as soon as the dialog it is attached to is dismissed,
 * whatever the cause.
 */
package app.barcode;

import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final CameraScannerActivity activity;

    public FinishOnDismissListener(CameraScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
