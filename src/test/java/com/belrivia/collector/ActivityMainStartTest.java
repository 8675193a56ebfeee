package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

import provider.contracts.AccountContract;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;

/**
 * The start: the manifest's Application, then the launcher activity with its four tabs; a tab
 * click switches the page, and losing the network shows the snackbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ActivityMainStartTest {

    @Test
    public void launcherShowsTabsSwitchesPagesAndReportsNetworkLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TagApplication);
        signedInAccount(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().visible().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        // The active account is read off the main thread; the pages appear once it arrives.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("pages were not created", pager.getAdapter());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(app.getString(R.string.lbl_history), activity.getTitle().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        shadow.setActiveNetworkInfo(null);
        assertTrue("no network callback registered", !shadow.getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Snackbar snackbar = activity.snackbarHelper.getSnackbar();
        assertNotNull("no snackbar", snackbar);
        assertTrue(snackbar.isShownOrQueued());
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.msg_no_network), text.getText().toString());
    }

    /** What signing in leaves behind: the user's organization, person and the active account row. */
    private static void signedInAccount(Context context) {
        ContentValues organization = new ContentValues();
        organization.put("organization_id", 1001L);
        organization.put("name", "Riverside Fire Department");
        organization.put("country", "US");
        organization.put("territory", "CA");
        organization.put("identity_code", "RFD01");
        organization.put("resource_category", 20);
        context.getContentResolver().insert(OrganizationProvider.contentUri, organization);

        ContentValues person = new ContentValues();
        person.put("person_id", 5001L);
        person.put("organization_id", 1001L);
        person.put("first_name", "Jane");
        person.put("last_name", "Doe");
        person.put("identity_code", "R1001");
        context.getContentResolver().insert(PersonProvider.contentUri, person);

        ContentValues account = new ContentValues();
        account.put("user_account_id", 7001L);
        account.put("account_name", "jdoe");
        account.put("account_type", "com.belrivia.android.consumer");
        account.put("user_type", 2);
        account.put("organization_id", 1001L);
        account.put("person_id", 5001L);
        account.put("is_active", 1);
        context.getContentResolver().insert(AccountContract.contentUri, account);
    }
}
