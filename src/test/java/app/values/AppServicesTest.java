/*
 * Runs under Robolectric, which creates the Application before each test, so the first test only
 * inspects what start-up left behind: the monitor singleton and the stored version code, followed
 * by a round trip of the disclosure flag through shared preferences. The monitor test drives the
 * network callback registered on the shadow ConnectivityManager and advances the main looper by
 * hand to see exactly when listeners are told. The last two tests read country, subdivision and
 * NIMS type names from the app's XML resources.
 */
package app.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import android.util.SparseArray;

import com.belrivia.collector.R;
import com.google.android.gms.internal.mlkit_vision_common.NimsTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nims.NimsTypeLookup;

/**
 * App start, the connectivity watch and the code-to-name lookups of the value layer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Test
    public void startCreatesTheMonitorAndStoresTheVersion() throws Exception {
        CollectorApplication app = (CollectorApplication) RuntimeEnvironment.getApplication();
        assertNotNull(InternetAvailabilityMonitor.instance);
        SharedPreferences prefs = app.getSharedPreferences("STICollector", Context.MODE_PRIVATE);
        long version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        assertEquals(version, prefs.getLong("lastVersion", 0));

        // Shared preferences start empty in each Robolectric test, so the disclosure has not been
        // shown yet.
        assertEquals(false, app.getDisclosureShown());
        app.markDisclosureShown();
        assertTrue(app.getDisclosureShown());
        assertTrue(prefs.getBoolean("initialLocationDisclosureShown", false));
    }

    @Test
    public void listenersHearTheStateOnceAndThenOnlyChanges() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        InternetAvailabilityMonitor monitor = InternetAvailabilityMonitor.instance;
        List<Boolean> heard = new ArrayList<>();
        InternetAvailabilityMonitor.Listener listener = heard::add;

        // Adding the first listener registers one network callback and, once the main looper runs,
        // reports the current state once; the shadow's default network is connected, hence the
        // single true.
        monitor.addListener(listener);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), heard);
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        // Two losses in a row, both before the delay ends, still produce only one report.
        callback.onLost(manager.getActiveNetwork());
        callback.onLost(manager.getActiveNetwork());
        // Nothing is heard at 499 ms and false arrives at 500 ms, so a report follows a callback
        // only after 500 ms on the main looper.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(List.of(true), heard);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of(true, false), heard);

        // A re-check without a change tells nobody.
        callback.onAvailable(manager.getActiveNetwork());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(true, false), heard);

        // Removing the only listener also unregisters the network callback.
        monitor.removeListener(listener);
        assertEquals(0, shadowOf(manager).getNetworkCallbacks().size());
    }

    @Test
    public void countryAndTerritoryNames() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("United States", ResourceMapping.loadByCode(R.xml.countries, res, "US").text);
        assertEquals("Canada", ResourceMapping.loadByCode(R.xml.countries, res, "CA").text);
        // An unknown code gives the shared EMPTY mapping rather than null.
        assertSame(ResourceMapping.EMPTY, ResourceMapping.loadByCode(R.xml.countries, res, "ZZ"));
        // The subdivision file is found by a resource name built from the country code; there is
        // no resource for "subdivisions_zz", so getIdentifier returns 0.
        int subdivisions = res.getIdentifier("subdivisions_us", "xml", context.getPackageName());
        assertEquals("California", ResourceMapping.loadByCode(subdivisions, res, "CA").text);
        assertEquals(0, res.getIdentifier("subdivisions_zz", "xml", context.getPackageName()));
    }

    @Test
    public void nimsTypeNamesReadBackToTheirCodes() {
        SparseArray<String> names = NimsTypes.names(RuntimeEnvironment.getApplication().getResources());
        // Each name must map back to its own code through NimsTypeLookup.codeOf, so the resource
        // list and the lookup agree on all nine entries.
        assertEquals(9, names.size());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.keyAt(i), NimsTypeLookup.codeOf(names.valueAt(i)));
        }
        assertEquals("Type I", names.get(2));
    }
}
