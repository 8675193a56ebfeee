/*
 * Handles clicks on the buttons of a dialog shown by a PrivacyDialog fragment. Negative calls
 * markDisclosureShown on the application, neutral opens the privacy policy URL string in a viewing
 * activity, and positive marks the disclosure and then, if the fragment has a dismiss listener,
 * launches the hosting activity's fine location permission request. Any other button value does
 * nothing.
 */
package dialogs

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.values.CollectorApplication
import disclosure.LocationDisclosureListener
import com.belrivia.collector.ActivityIncident
import com.belrivia.collector.R

class PermissionDialogClickListener(private val fragment: PrivacyDialog) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        // The cast throws if the application context is not a CollectorApplication.
        val app = fragment.requireContext().applicationContext as CollectorApplication
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                app.markDisclosureShown()
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                val privacyPolicyUrl = fragment.getString(R.string.privacyPolicyUrl)
                val uri = Uri.parse(privacyPolicyUrl)

                // Android throws ActivityNotFoundException here if no installed app handles the
                // view intent.
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            DialogInterface.BUTTON_POSITIVE -> {
                app.markDisclosureShown()

                val listener = fragment.dismissListener
                // Without a dismiss listener, the positive button only marks the disclosure and
                // requests no permission.
                if (listener != null) {
                    // The dismiss listener must be a LocationDisclosureListener whose activity is an
                    // ActivityIncident, otherwise the casts throw.
                    val activity = (listener as LocationDisclosureListener).activity as ActivityIncident
                    activity.locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }
    }
}
