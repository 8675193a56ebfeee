/*
 * Base fragment that tracks whether the NFC adapter is on and reports each change through
 * onNfcStateChanged. The last reported state lives in nfcState and is kept across recreation
 * through the saved-instance bundle. It is updated in onResume by polling isEnabled, and by
 * AdapterStateReceiver while the fragment is resumed. The receiver is registered in onResume and
 * unregistered in onPause, together with foreground dispatch. It also creates the TripleDesCrypto
 * and TagDecoder instances held for subclasses.
 */
package app.barcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import decoder.TagDecoder;

public abstract class NfcFragment extends Fragment implements TagReadTask.TagResultListener {
    public NfcAdapter nfcAdapter;
    public AdapterStateReceiver stateReceiver;
    /**
     * Holds NfcAdapter.STATE_ON when enabled and 2 when disabled. The 0 set without saved state
     * matches neither, so the first onResume always notifies.
     */
    public int nfcState;

    public TripleDesCrypto crypto;
    public TagDecoder tagDecoder;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            nfcState = NfcAdapter.STATE_OFF;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        crypto = new TripleDesCrypto();
        tagDecoder = new TagDecoder();

        // onCreate runs after onAttach, so this replaces the STATE_OFF set there when no adapter
        // exists.
        if (savedInstanceState != null) {
            nfcState = savedInstanceState.getInt("last_received_nfc_state");
        } else {
            nfcState = 0;
        }
    }

    public abstract void onNfcStateChanged(boolean enabled);

    @Override
    public final void onPause() {
        super.onPause();

        if (nfcAdapter != null) {
            Context context = getContext();
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                // Relies on onResume having registered stateReceiver with the same activity; both
                // methods act only when nfcAdapter is non-null.
                activity.unregisterReceiver(stateReceiver);
                nfcAdapter.disableForegroundDispatch(activity);
            } else {
                throw new IllegalStateException("Fragment is not attached to an activity.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (nfcAdapter != null) {
            Context context = getContext();
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                DateTimes.configure(nfcAdapter, activity);
                if (stateReceiver == null) {
                    stateReceiver = new AdapterStateReceiver();
                }
                activity.registerReceiver(
                        stateReceiver,
                        new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                );

                // A disabled adapter is recorded as 2, the same value AdapterStateReceiver stores
                // on STATE_OFF, so the two paths compare equal.
                int newState = NfcAdapter.STATE_ON;
                if (!nfcAdapter.isEnabled()) {
                    newState = 2;
                }

                // Notifies only on a change, so a resume with an unchanged adapter stays silent.
                if (newState != nfcState) {
                    nfcState = newState;
                    onNfcStateChanged(newState == NfcAdapter.STATE_ON);
                }
            } else {
                throw new IllegalStateException("Fragment is not attached to an activity.");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("last_received_nfc_state", nfcState);
    }

    public final class AdapterStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction()) &&
                    nfcAdapter != null
            ) {

                // Only the final OFF and ON states are handled; transitional states and a missing
                // extra (default 0) are ignored. Unlike onResume, every matching broadcast
                // notifies, even when nfcState already holds that value.
                switch (intent.getIntExtra(
                        NfcAdapter.EXTRA_ADAPTER_STATE,
                        0
                )
                ) {
                    case NfcAdapter.STATE_OFF:
                        nfcState = 2;
                        onNfcStateChanged(false);
                        break;
                    case NfcAdapter.STATE_ON:
                        nfcState = NfcAdapter.STATE_ON;
                        onNfcStateChanged(true);
                        break;
                }
            }
        }
    }
}
