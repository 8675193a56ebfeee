/*
 * Fills the content provider through `SyncFixture` with an organization, two people, a phone
 * number, a qualification, a team and a team membership. It then opens `ActivityResource` with a
 * user account id and an `EntityDescriptor` and inspects its `ResourceDetailFragment`. The
 * fragment fills its sections asynchronously, so tests poll the main looper until the rows they
 * need exist. They then collect the text of visible views only. The checks cover shown fields,
 * intents from contact rows and menu items, removal of a team member, and the notices for another
 * account type and a missing resource.
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrivia.util.EntityType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.sync.SyncFixture;
import app.values.EntityDescriptor;

/**
 * J2-J4: the resource screen of a responder read from the provider, its menu and its contact
 * actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityResourceTest {

    /**
     * Row ids returned by the fixture; the tests use them to build descriptors and account rows.
     */
    private Application app;
    private SyncFixture db;
    private long org;
    private long team;
    private long me;
    private long smith;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new SyncFixture(app.getContentResolver());
        org = db.organization("RFD01", 10, "Riverside Fire Department", 1001L);
        me = db.insert("people", "organization_id", org, "identity_code", "R1001", "first_name", "Jane",
                "last_name", "Doe", "source_key", 5001L);
        // The second person has the full set of contact, address and employment columns, so every
        // section of the detail screen has data to show.
        smith = db.insert("people", "organization_id", org, "identity_code", "R1002", "first_name", "Mark",
                "last_name", "Smith", "rank", "FF", "email", "mark.smith@riverside.example", "employment_status", 1,
                "address", "8 Pine Road", "city", "Riverside", "territory", "CA", "country", "US",
                "postal_code", "92503", "version", 1705759200000L, "source_key", 5002L);
        db.insert("phone_numbers", "person_id", smith, "class", "2", "number", "9515550202");
        // The qualification is linked through the `EntityType` code plus the person's row id, not
        // through a person foreign key.
        db.insert("qualifications", "entity_id", smith, "entity_type", EntityType.RESPONDER.getCode(),
                "code", "FF1", "description", "Firefighter I", "certification_number", "C-77");
        team = db.insert("teams", "organization_id", org, "identity_code", "R1", "name", "Doe");
        // The membership links the second person to the team that the test accounts also join, so
        // the remove-member action has a row to delete.
        db.insert("team_members", "team_id", team, "entity_id", smith, "entity_type", EntityType.RESPONDER.getCode());
    }

    private ActivityResource open(long accountId, long personId) {
        Intent intent = new Intent(app, ActivityResource.class)
                .putExtra("com.belrivia.user_account_id", accountId)
                .putExtra("com.belrivia.entity", new EntityDescriptor(EntityType.RESPONDER, personId));
        return Robolectric.buildActivity(ActivityResource.class, intent).setup().get();
    }

    /**
     * The fragment comes from the activity layout's container id, and the cast fails if a
     * different fragment sits there.
     */
    private static ResourceDetailFragment detail(ActivityResource activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_resource);
        return (ResourceDetailFragment) fragment;
    }

    /**
     * Polls the main looper every 10 ms for up to 60 seconds, then asserts the condition; unlike
     * the medical test, it does not force a collection.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views and all their children are skipped, so the lists compared below contain
        // only what is visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Waits until every section of the fragment has its rows. */
    private static ResourceDetailFragment loaded(ActivityResource activity) throws InterruptedException {
        ResourceDetailFragment fragment = detail(activity);
        // All four conditions must hold at once: the account is loaded, the header has text, and
        // the contact and qualification sections have more than 4 and more than 2 children.
        await(() -> fragment.userAccount != null && fragment.headerDetail.getText().length() > 0
                && fragment.contactLayout.getChildCount() > 4 && fragment.qualificationsLayout.getChildCount() > 2);
        return fragment;
    }

    @Test
    public void responderDetailIsShownFromTheProvider() throws Exception {
        long account = db.account("jdoe", org, me, team);
        ActivityResource activity = open(account, smith);
        ResourceDetailFragment fragment = loaded(activity);

        // The title is built from the person's first and last name.
        assertEquals("Mark Smith", activity.getTitle().toString());
        assertEquals(View.VISIBLE, fragment.scrollView.getVisibility());
        List<String> shown = texts(fragment.scrollView);
        // The address combines the address, city, territory, postal code and country columns into
        // three lines, and the phone digits 9515550202 are formatted as (951)555-0202.
        String[] expected = {"Mark Smith", "FF", "Riverside Fire Department", "mark.smith@riverside.example",
                "8 Pine Road\nRiverside, California 92503\nUnited States", "Work phone", "(951)555-0202",
                "Active", "Firefighter I", "Cert. no. C-77"};
        for (String text : expected) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void equipmentDetailHasMakeModelAndNimsTypeAndNoContactCard() throws Exception {
        long account = db.account("jdoe", org, me, team);
        long engine = db.insert("equipment", "organization_id", org, "identity_code", "E3001", "description", "Engine 1",
                "make", "Pierce", "model", "Enforcer", "nims_type", 2);
        Intent intent = new Intent(app, ActivityResource.class)
                .putExtra("com.belrivia.user_account_id", account)
                .putExtra("com.belrivia.entity", new EntityDescriptor(EntityType.EQUIPMENT, engine));
        ActivityResource activity = Robolectric.buildActivity(ActivityResource.class, intent).setup().get();
        ResourceDetailFragment fragment = detail(activity);
        // A different wait is needed, because equipment has no contact section and `loaded` would
        // never finish.
        await(() -> fragment.headerDetail.getText().length() > 0 && fragment.attributesLayout.getChildCount() > 4);

        assertEquals("Engine 1", activity.getTitle().toString());
        // For equipment the contact section is never created, so the field stays null.
        assertNull(fragment.contactLayout);
        List<String> shown = texts(fragment.scrollView);
        for (String text : new String[] {"Engine 1", "E3001", "Riverside Fire Department", "Pierce", "Enforcer", "Type I"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void contactRowsDialTextAndMail() throws Exception {
        long account = db.account("jdoe", org, me, team);
        ResourceDetailFragment fragment = loaded(open(account, smith));
        // Child 4 of the contact section is taken to be the phone row, so changing the order of
        // rows in that section breaks this lookup.
        View phone = fragment.contactLayout.getChildAt(4);

        // Clicking the row itself dials, while the inner button below sends a text; both use the
        // bare stored digits.
        phone.performClick();
        // Started intents are read from the application's shadow.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:9515550202"), dial.getData());

        phone.findViewById(R.id.button).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:9515550202"), sms.getData());

        fragment.emailRow.rowView.performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address goes in the `EXTRA_EMAIL` array rather than in the mailto URI.
        assertEquals("mark.smith@riverside.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void menuOpensTheMedicalProfileAndRemovesTheMember() throws Exception {
        long account = db.account("jdoe", org, me, team);
        ActivityResource activity = open(account, smith);
        loaded(activity);

        // `clickMenuItem` returns true only when the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_view_medical));
        Intent medical = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMedical.class.getName(), medical.getComponent().getClassName());
        assertEquals(account, medical.getLongExtra("com.belrivia.user_account_id", -1));
        // The descriptor read back from the extra must equal one with the same type and id.
        assertEquals(new EntityDescriptor(EntityType.RESPONDER, smith), medical.getParcelableExtra("com.belrivia.entity"));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_remove_member));
        // Removal runs asynchronously, so the test polls the membership count until it reaches
        // zero.
        await(() -> db.count("team_members", "team_id = ? and entity_id = ?", team, smith) == 0);
    }

    /** The detail rules: premium content for other account types, and a resource that is gone. */
    @Test
    public void otherAccountTypesGetThePremiumNoticeAndAMissingResourceItsMessage() throws Exception {
        // The account row is inserted directly rather than through `db.account`, to set
        // `user_type` to 0 together with the other columns.
        long account = db.insert("user_accounts", "account_name", "jdoe", "account_type", SyncFixture.ACCOUNT_TYPE,
                "user_type", 0, "feature_tag", 1, "is_active", 1, "identity_state", 3,
                "organization_id", org, "person_id", me, "team_id", team);
        ActivityResource activity = open(account, smith);
        ResourceDetailFragment fragment = loaded(activity);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_view_medical));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started; the premium-content dialog is shown in its place.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(fragment.getParentFragmentManager().findFragmentByTag("dialog_premium_content"));

        // An id 100 above an existing person is used as an id with no row in this fixture.
        ResourceDetailFragment gone = detail(open(account, smith + 100));
        await(() -> gone.messageView.getVisibility() == View.VISIBLE);
        // Extra idle rounds after the message appears let any later updates run, so the checks
        // below show the message stays in place.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(app.getString(R.string.msg_resource_does_not_exist), gone.messageView.getText().toString());
        // The fragment's `currentView` must be the message view itself.
        assertEquals(gone.messageView, gone.currentView);
    }
}
