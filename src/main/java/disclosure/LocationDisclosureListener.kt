package disclosure

import dialogs.PrivacyDialog

/**
 * The location disclosure dialog's listener; it carries the activity that asks for the location
 * permission once the disclosure is accepted.
 */
class LocationDisclosureListener(val activity: Any) : PrivacyDialog.DismissListener
