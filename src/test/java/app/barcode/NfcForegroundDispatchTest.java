/*
 * Checks, under Robolectric with a shadowed NFC adapter, that the scan fragment enables foreground
 * dispatch while resumed and reports adapter on and off changes to its host. HostActivity records
 * each reported state in order. The single test takes the activity through resume, three
 * adapter-state broadcasts, pause and a second resume, and compares the recorded list after each
 * stage.
 */
package app.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrivia.collector.ScanSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.List;

import app.entity.DecodedTag;

/**
 * NfcFragment (as ScanSupportFragment) turns on foreground dispatch for the app's NDEF type and
 * IsoDep while resumed, and reports the adapter being switched on and off to its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcForegroundDispatchTest {

    /** Test host: the activity side of ScanSupportFragment. */
    public static class HostActivity extends FragmentActivity implements ScanSupportFragment.OnScanEventListener {
        /**
         * One entry per onLoadingChanged call, true for on; the test compares the whole sequence.
         */
        final List<Boolean> loading = new ArrayList<>();

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onTagAccepted(DecodedTag tag) {
        }

        @Override
        public void onLoadingChanged(boolean connected) {
            loading.add(connected);
        }

        @Override
        public void showError(String errorMessage) {
        }
    }

    @Test
    public void resumedFragmentDispatchesTagsAndTracksTheAdapter() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        HostActivity activity = controller.get();
        // The NFC feature has to be declared before the default adapter is requested, and the
        // adapter enabled before the fragment resumes.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        adapter.setEnabled(true);
        // The fragment is added after create and before start and resume, so it goes through
        // resume together with the activity.
        ScanSupportFragment.getOrCreate(activity.getSupportFragmentManager(), null);
        controller.start().resume();
        // Runs posted main-thread work, such as fragment transactions and broadcasts, before the
        // assertions read the shadow.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, adapter.getEnabledActivity());
        // filters[0] matches the app's NDEF MIME type and filters[1] matches tech discovery,
        // paired with the single IsoDep tech list.
        IntentFilter[] filters = adapter.getFilters();
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, filters[0].getAction(0));
        assertEquals("application/vnd.com.belrivia.tag", filters[0].getDataType(0));
        assertEquals(NfcAdapter.ACTION_TECH_DISCOVERED, filters[1].getAction(0));
        assertArrayEquals(new String[][]{{IsoDep.class.getName()}}, adapter.getTechLists());
        assertTrue(adapter.getIntent().isActivity());
        // Resuming with the adapter on reports true once.
        assertEquals(List.of(true), activity.loading);

        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Three broadcasts are sent, but only OFF and ON add entries, so the list grows by false
        // and then true.
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_TURNING_ON));
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, true), activity.loading);

        // Pausing disables dispatch for this activity and removes the receiver, so the STATE_OFF
        // broadcast below adds nothing.
        controller.pause();
        assertSame(activity, adapter.getDisabledActivity());
        // The receiver is gone while paused.
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.loading.size());

        // Turned off while away: resuming reports it once.
        adapter.setEnabled(false);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, true, false), activity.loading);
    }
}
