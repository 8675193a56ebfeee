package app.barcode;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Build;

/**
 * Sends the app's tags to the resumed activity while it is in front: NDEF tags of the app's MIME
 * type and IsoDep (DESFire) tags arrive in its onNewIntent.
 */
public final class DateTimes {
    private DateTimes() {
    }

    public static void configure(NfcAdapter adapter, Activity activity) {
        if (adapter == null) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system adds the tag extras, so the intent must stay mutable from API 31 on.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("application/vnd.com.belrivia.tag");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        String[][] techLists = new String[][] { new String[] { IsoDep.class.getName() } };

        adapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[] { ndef, tech }, techLists);
    }
}
