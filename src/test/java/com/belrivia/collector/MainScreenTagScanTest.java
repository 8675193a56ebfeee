/*
 * Delivers an NDEF_DISCOVERED intent carrying a tag record to a running ActivityMain, then checks
 * the database. The first test builds an organization, person, team and account with SyncFixture,
 * waits for the pager and activity to be ready, and sends the equipment from BarcodeScannerTest,
 * expecting it to be saved and added to the team. The second signs in through the stub service,
 * opens the collection tab and sends a responder tag, expecting the person to be saved and to have
 * exactly one team membership. await polls with a 60-second limit.
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.belrivia.auth.AddAccountViewModel;
import com.belrivia.collector.accounts.CollectorAddAccountViewModel;
import com.belrivia.stubs.service.ReplacementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import app.entity.Organization;
import app.entity.Responder;
import app.sync.SyncFixture;
import app.tags.convert.TagSerializer;

/**
 * A tag read on the main screen: the NDEF intent the system delivers to ActivityMain is read by
 * NdefReadTask, accepted, and the equipment it names joins the working team.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MainScreenTagScanTest {

    /**
     * Sleeps 20 ms and then idles the main looper on each pass, so tasks posted from background
     * threads get to run. A timeout fails on the last assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void ndefTagOnTheMainScreenAddsTheEquipmentToTheTeam() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncFixture db = new SyncFixture(app.getContentResolver());
        long org = db.organization("RFD01", 10, "Riverside Fire", 1001L);
        long person = db.insert("people", "organization_id", org, "identity_code", "R1001", "first_name", "Jane",
                "last_name", "Doe");
        long team = db.insert("teams", "organization_id", org, "identity_code", "R1001", "name", "Doe");
        // The person is already a member with entity type 5, so the later count filtered on entity
        // type 2 sees only the scanned equipment.
        db.insert("team_members", "team_id", team, "entity_type", 5, "entity_id", person);
        // The account ties the signed-in user to this organization, person and team, which is the
        // team the tag should join.
        db.account("jdoe", org, person, team);

        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().visible();
        ActivityMain activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null && activity.isReady());

        byte[] bytes = TagSerializer.encode(BarcodeScannerTest.equipment());
        // The tag payload is one MIME record of the app's tag type, holding the serialized entity.
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/vnd.com.belrivia.tag", bytes));
        // newIntent hands the NDEF intent to the activity already running instead of building a
        // new one.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));

        await(() -> db.count("team_members", "team_id = ? and entity_type = 2", team) == 1);
        // After the tag is accepted, the pager is expected on page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("HOSE-3", db.value("equipment", "identity_code", "description = ?", "Hose reel"));
        assertNotNull(db.value("equipment", "equipment_id", "identity_code = ?", "HOSE-3"));
    }

    @Test
    public void afterTheFirstSignInTheFirstResponderTagLandsInTheNewCollection() throws Exception {
        ReplacementService.start();
        Application app = RuntimeEnvironment.getApplication();
        CollectorAddAccountViewModel signIn = new CollectorAddAccountViewModel(app);
        // run() is called directly, so sign-in has finished before the screen opens.
        new AddAccountViewModel.LoginTask(signIn, new Account("jdoe", SyncFixture.ACCOUNT_TYPE), "alpha-123", true).run();
        SyncFixture db = new SyncFixture(app.getContentResolver());

        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().visible();
        ActivityMain activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        // The collection tab is page 1.
        pager.setCurrentItem(1);
        // The collection tab creates the account's collection; the open screen hears of it.
        await(activity::isReady);

        Organization.OrganizationBuilder org = new Organization.OrganizationBuilder();
        org.resourceCategory = 10;
        org.setCountryCode("US");
        org.setTerritoryCode("WA");
        org.setIdentityCode("STATION9");
        Responder.ResponderBuilder responder = new Responder.ResponderBuilder();
        responder.organization = org;
        responder.setIdentityCode("R7007");
        responder.firstName = "Ann";
        responder.lastName = "Lee";
        byte[] bytes = TagSerializer.encode(responder.create());
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/vnd.com.belrivia.tag", bytes));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));

        // db.value returns the person id as text, which is used as the selection argument. The
        // condition stays false while the person row is missing.
        await(() -> {
            String person = db.value("people", "person_id", "identity_code = ?", "R7007");
            return person != null && db.count("team_members", "entity_type = 5 and entity_id = ?", person) == 1;
        });
    }
}
