package com.belrivia.collector;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.immutable.ImmutableList;
import app.ui.ViewUtils;
import app.values.EntityDescriptor;
import app.values.PhoneNumber;
import app.values.StringUtils;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.web.client.ClientSession;
import com.belrivia.web.data.BloodPressure;
import com.belrivia.web.data.EmergencyContact;
import com.belrivia.web.data.MedicalData;
import com.belrivia.web.data.MedicalRequest;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.PhoneNumbers;
import com.belrivia.web.data.ResourceRequestContent;
import provider.contracts.AccountContract;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;

import java.text.Collator;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Activity displays a condensed set of details about a medical profile.
 */
public class ActivityMedical extends AppCompatActivity {
    /*
     * Constants and classes.
     */

    /**
     * Performs locale comparisons.
     */
    public static final class CollatorComparator implements Comparator {
        public final Collator collator;

        /*
         * Constructors and finalizers.
         */
        public CollatorComparator() {
            super();
            // The collator is taken from the default locale once, when the comparator is
            // constructed.
            this.collator = Collator.getInstance();
        }

        /*
         * Public methods.
         */

        /**
         * Compares two objects.
         *
         * @param lhs the left-hand side of the comparison
         * @param rhs the right-hand side of the comparison
         *
         * @return a negative value if the left-hand object is less than the
         *         right, a positive value if the left-hand object is greater
         *         than the right, or <code>0</code> if both objects are equal
         */
        @Override
        public final int compare(Object lhs, Object rhs) {
            // Both arguments must be Strings; any other type throws ClassCastException.
            String left = (String)lhs;
            String right = (String)rhs;
            return collator.compare(left, right);
        }
    }

    /**
     * Processes medical database events.
     */
    public final class MedicalLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /*
         * Public methods.
         */

        /**
         * Called when a new Loader needs to be created.
         *
         * @param id the ID whose loader is to be created
         * @param args any arguments supplied by the caller
         *
         * @return the new loader created
         */
        @Override
        public final CursorLoader onCreateLoader(int id, Bundle args) {
            // getLong returns 0 when "entity_id" is absent, so every initLoader call must supply
            // this key.
            long entityId = args.getLong("entity_id");
            Uri uri;
            String[] proj;
            // These IDs must match the cases in onLoadFinished. Any other ID throws.
            switch (id) {
                case 1:
                    // Account loader.
                    uri = AccountContract.contentUri;
                    // Uses of this projection must match appropriate
                    // positional indexes.
                    proj = new String[] {
                        "account_name",
                        "account_type",
                        "person_id",
                        "user_account_id",
                        "user_type"
                    };
                    break;
                case 2:
                    // External entity loader.
                    uri = PersonProvider.contentUri;
                    // Uses of this projection must match appropriate
                    // positional indexes.
                    proj = new String[] {
                        "first_name",
                        "identity_code",
                        "last_name",
                        "organization_id",
                        "source_key"
                    };
                    break;
                case 3:
                    // External organization loader.
                    uri = OrganizationProvider.contentUri;
                    // Uses of this projection must match appropriate
                    // positional indexes.
                    proj = new String[] {
                        "country",
                        "identity_code",
                        "resource_category",
                        "source_key",
                        "territory"
                    };
                    break;
                default:
                    // Invalid identifier.
                    throw new IllegalArgumentException("Unknown loader ID.");
            }
            // The entity ID is appended to the content URI, so each query selects a single row. No
            // selection, arguments or sort order are passed.
            return new CursorLoader(
                    ActivityMedical.this,
                    ContentUris.withAppendedId(uri, entityId),
                    proj,
                    null,
                    null,
                    null);
        }

        /**
         * Called when a loader created by this callback has finished loading.
         *
         * @param loader the loader that finished loading
         * @param data the data generated by the finished loading process
         */
        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Cursor cursor = data;

            switch (loader.getId()) {
                case 1:
                    if (!cursor.moveToFirst()) {
                        // Query returned no data.
                        finish();
                    }
                    else if (account == null) {
                        AccountMembership.Builder builder = new AccountMembership.Builder();
                        // Uses of this projection must match appropriate
                        // positional indexes.
                        Account userAccount = new Account(cursor.getString(0), cursor.getString(1));
                        builder.setAccount(userAccount);
                        // The builder reads these columns itself by index, so these indexes must
                        // follow the projection order in onCreateLoader.
                        builder.setResponder(2, cursor);
                        builder.setId(cursor.getLong(3));
                        builder.setUserType(4, cursor);

                        ActivityMedical.this.account = new AccountMembership(builder);

                        Bundle args = new Bundle(1);

                        args.putLong("entity_id", entity.entityId);
                        // The entity loader is started only after the account has been built,
                        // because requestMedicalData reads both account.responder and
                        // account.account.
                        LoaderManager.getInstance(ActivityMedical.this).initLoader(2, args, this);
                    }
                    break;
                case 2:
                    if (cursor.moveToFirst()) {
                        long personId;
                        long organizationId;
                        String firstName;
                        String idnet;
                        String lastName;
                        String name;
                        // Uses of this projection must match appropriate
                        // positional indexes.
                        firstName = cursor.getString(0);
                        idnet = cursor.getString(1);
                        lastName = cursor.getString(2);
                        organizationId = cursor.getLong(3);
                        // A null source_key becomes -1. The -1 is what routes the request through
                        // the organization loader below.
                        if (cursor.isNull(4)) {
                            personId = -1L;
                        }
                        else {
                            personId = cursor.getLong(4);
                        }

                        name = StringUtils.join(firstName, lastName);
                        // When the joined name is empty, the title falls back to the identity
                        // code.
                        setTitle(name.isEmpty() ? idnet : name);

                        if (medicalData == null) {
                            // A null source_key was mapped to -1 above, so this branch covers a
                            // person the server has no key for. Such a person is requested through
                            // their organization instead, and that needs a second query.
                            if (personId == -1L) {
                                // Remember the identity code for the organization request.
                                entityName = idnet;

                                Bundle args = new Bundle(1);

                                args.putLong("entity_id", organizationId);
                                LoaderManager.getInstance(ActivityMedical.this).initLoader(3, args, this);
                            }
                            else {
                                requestMedicalData(new ResourceRequestContent(personId));
                            }
                        }
                    }
                    break;
                case 3:
                    // Loader results can arrive again later, so no request is built once medical
                    // data is present.
                    if (medicalData == null && cursor.moveToFirst()) {
                        long sourceKey;
                        int category;
                        String countryCode;
                        String identityCode;
                        String territoryCode;
                        OrganizationContent content;

                        // Uses of this projection must match appropriate
                        // positional indexes.
                        countryCode = cursor.getString(0);
                        identityCode = cursor.getString(1);
                        category = cursor.getInt(2);
                        // A null source_key becomes -1, which selects the descriptive form of
                        // OrganizationContent below.
                        if (cursor.isNull(3)) {
                            sourceKey = -1L;
                        }
                        else {
                            sourceKey = cursor.getLong(3);
                        }
                        territoryCode = cursor.getString(4);

                        // A known server key identifies the organization on its own. Without one,
                        // the organization is described by country, identity code, category and
                        // territory instead.
                        if (sourceKey != -1L) {
                            content = new OrganizationContent(sourceKey);
                        }
                        else {
                            content = new OrganizationContent.Builder()
                                    .setCategory(category)
                                    .setCountryCode(countryCode)
                                    .setIdentityCode(identityCode)
                                    .setTerritoryCode(territoryCode)
                                    .build();
                        }
                        requestMedicalData(new ResourceRequestContent(entityName, content));
                    }
                    break;
                default:
                    // Invalid identifier.
                    throw new IllegalArgumentException("Unsupported loader.");
            }
        }

        /**
         * Called when a previously created loader is being reset, and thus making its data unavailable.
         *
         * @param loader the loader that is being reset
         */
        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
            // Nothing to do.
        }
    }

    /*
     * Fields.
     */
    public static final int DEFAULT_ID = 0;
    public final CollatorComparator comparator = new CollatorComparator();
    public AccountMembership account;
    public ClientSession clientSession;
    public ContactClickListener actionListener;
    public ViewGroup detailsLayout;
    public MedicalData medicalData;
    public EntityDescriptor entity;
    public TextView messageView;
    public View progressView;
    /**
     * This is true from the moment a request is sent. It stops duplicate requests.
     */
    public boolean awaitingResponse;
    /**
     * This is the identity code of a person with no source key. It is kept for the
     * organization-based request.
     */
    public String entityName;
    public final MedicalLoaderCallbacks loaderCallbacks = new MedicalLoaderCallbacks();
    /**
     * The session holds its callback weakly, so the activity keeps it until the response arrives.
     */
    public final MedicalDataCallback medicalDataCallback = new MedicalDataCallback(this);

    /*
     * Public methods.
     */

    /**
     * Requests medical data from a responder.
     *
     * @param request the resource request to send to the server
     */
    public final void requestMedicalData(ResourceRequestContent request) {
        // This guard keeps a second request from being sent while one is in flight or after data
        // has arrived. awaitingResponse is set before send so that any re-entry during the send is
        // also blocked.
        if (medicalData == null && !awaitingResponse) {
            ClientSession clientSession = this.clientSession;

            if (clientSession == null) {
                // The session is created on the first request and reused for any later one.
                clientSession = new ClientSession(this, "MEDICAL");
                this.clientSession = clientSession;
            }

            MedicalRequest message;

            // When the entity is the account's own responder, the request goes out without a
            // resource reference.
            if (account.responder.equals(entity)) {
                // Request the account's own medical data.
                message = new MedicalRequest();
            }
            else {
                message = new MedicalRequest(request);
            }

            // The progress indicator is shown here so that populateDetails and showMessage can
            // crossfade away from it later.
            progressView.setVisibility(View.VISIBLE);
            awaitingResponse = true;
            clientSession.send(account.account, message, medicalDataCallback);
        }
    }

    /**
     * Adds a section containing a list of items to the details layout.
     *
     * @param items the set of details to display
     * @param titleId the resource ID of the section title
     * @param inflater the XML layout inflater implementation
     */
    public final void addSection(ImmutableList<String> items, @StringRes int titleId, LayoutInflater inflater) {
        if (items != null && !items.isEmpty()) {
            // The collator sorts the items in locale order. The set also collapses strings the
            // collator finds equal, so ["Penicillin", "Aspirin", "Aspirin"] shows as Aspirin,
            // Penicillin.
            TreeSet<String> list = new TreeSet<String>(comparator);
            list.addAll(items);

            View sectionView = inflater.inflate(R.layout.detail_section, detailsLayout, false);
            ViewGroup sectionLayout = (ViewGroup)sectionView.findViewById(R.id.section_layout);
            sectionLayout.getChildCount();
            TextView titleView = (TextView)sectionView.findViewById(R.id.section_title);

            titleView.setText(titleId);

            for (String item : list) {
                View itemView = inflater.inflate(R.layout.resource_detail_item, sectionLayout, false);

                sectionLayout.addView(itemView);

                TextView textView = (TextView)((ViewGroup)itemView).findViewById(R.id.value);

                textView.setText(item);

                ViewGroup templateItem = (ViewGroup)itemView;

                // Remove the button.
                {
                    // Plain list items have no action and no label, so the item template's button
                    // and caption are removed.
                    final View button = templateItem.findViewById(R.id.button);

                    templateItem.removeView(button);
                }
                // Remove the caption.
                {
                    final TextView caption = (TextView)templateItem.findViewById(R.id.caption);

                    templateItem.removeView(caption);
                }
            }
            detailsLayout.addView(sectionView);
        }
    }

    /**
     * Adds a link to a contact's phone number.
     *
     * @param inflater the XML layout inflater implementation
     * @param sectionView the view that sections an item
     * @param name the name of the contact being added
     * @param number the phone number used to contact the individual
     */
    public final void addContact(LayoutInflater inflater, DetailSectionView sectionView, String name, PhoneNumber number) {
        final String numberString = number.toString();
        final ViewGroup sectionLayout = sectionView.sectionLayout;
        final View layoutView = inflater.inflate(R.layout.resource_detail_item, sectionLayout, false);

        sectionLayout.addView(layoutView);

        ViewGroup layout = (ViewGroup)layoutView;
        TextView textView = (TextView)layout.findViewById(R.id.value);

        textView.setText(numberString);

        TextView captionView = (TextView)layout.findViewById(R.id.caption);

        // With no name, the caption view is removed rather than left blank.
        if (name == null || name.length() == 0) {
            // Remove the caption view.
            layout.removeView(captionView);
        }
        else {
            // Set the name.
            captionView.setText(name);
        }

        // Bind click actions.
        layout.setClickable(true);
        layout.setOnClickListener(actionListener);
        // Tapping the row dials the number, and the chat button sends to it. Both are handled by
        // the same listener, using the action bound to each view.
        ContactClickListener.bindContactAction(layout, Intent.ACTION_DIAL, number);

        {
            // Set the image and bind the click action of the text.
            ImageView messageButton = (ImageView)layout.findViewById(R.id.button);

            messageButton.setImageResource(R.drawable.ic_chat);
            messageButton.setOnClickListener(actionListener);

            ContactClickListener.bindContactAction(messageButton, Intent.ACTION_SENDTO, number);
        }
    }

    /**
     * Populate the details view hierarchy. This should only be called when the
     * medical data is non-<code>null</code>.
     */
    public final void populateDetails() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // medicalData must be non-null. The getters' results are then used without null checks.
        BloodPressure bloodPressure = medicalData.getBloodPressure();
        String bloodType = medicalData.getBloodType();
        String gender = medicalData.getGender();
        int respirations = medicalData.getRespirations();
        int restingPulse = medicalData.getRestingPulse();

        // The vitals section is added only when at least one vital is non-empty or non-zero. Pulse
        // and respirations are listed only when positive.
        if (!bloodPressure.isEmpty() ||
                !bloodType.isEmpty() ||
                !gender.isEmpty() ||
                respirations != 0 ||
                restingPulse != 0) {
            DetailSectionView sectionView = new DetailSectionView(inflater, detailsLayout, R.string.lbl_title_vitals);

            if (restingPulse > 0) {
                sectionView.addItem(inflater, Integer.toString(restingPulse), R.string.lbl_pulseResting);
            }
            if (!bloodPressure.isEmpty()) {
                sectionView.addItem(inflater, bloodPressure.toString(), R.string.lbl_bloodPressure);
            }
            if (!bloodType.isEmpty()) {
                sectionView.addItem(inflater, bloodType, R.string.lbl_bloodType);
            }
            if (respirations > 0) {
                sectionView.addItem(inflater, Integer.toString(respirations), R.string.lbl_respirations);
            }
            if (!gender.isEmpty()) {
                sectionView.addItem(inflater, gender, R.string.lbl_gender);
            }
            detailsLayout.addView(sectionView.view);
        }

        addSection(medicalData.getAllergies(), R.string.lbl_title_allergies, inflater);
        addSection(medicalData.getMedications(), R.string.lbl_title_medications, inflater);

        ImmutableList<EmergencyContact> emergencyContacts = medicalData.getEmergencyContacts();

        if (!emergencyContacts.isEmpty()) {
            DetailSectionView sectionView = new DetailSectionView(inflater, detailsLayout, R.string.lbl_title_emergencyContacts);

            for (EmergencyContact contact : emergencyContacts) {
                PhoneNumbers numbers = contact.getNumbers();
                // The first non-empty number wins, in the order home, main, mobile, work, other,
                // pager.
                PhoneNumber number = numbers.getHome();

                if (number.isEmpty()) {
                    number = numbers.getMain();

                    if (number.isEmpty()) {
                        number = numbers.getMobile();

                        if (number.isEmpty()) {
                            number = numbers.getWork();

                            if (number.isEmpty()) {
                                number = numbers.getOther();

                                if (number.isEmpty()) {
                                    number = numbers.getPager();
                                }
                            }
                        }
                    }
                }

                // A contact whose numbers are all empty is left out. The section header is still
                // added.
                if (!number.isEmpty()) {
                    addContact(inflater, sectionView, contact.getName(), number);
                }
            }
            detailsLayout.addView(sectionView.view);
        }

        String physicianName = medicalData.getPhysicianName();
        PhoneNumber physicianPhone = medicalData.getPhysicianPhone();
        String insuranceCompany = medicalData.getInsuranceCompany();
        String insurancePolicy = medicalData.getInsurancePolicy();
        if (!physicianName.isEmpty() ||
                !physicianPhone.isEmpty() ||
                !insuranceCompany.isEmpty() ||
                !insurancePolicy.isEmpty()) {
            DetailSectionView sectionView = new DetailSectionView(inflater, detailsLayout, R.string.lbl_title_physician);

            // The physician row is added when either the name or the phone number is present. An
            // empty name removes the caption.
            if (!physicianName.isEmpty() || !physicianPhone.isEmpty()) {
                addContact(inflater, sectionView, physicianName, physicianPhone);
            }
            if (!insuranceCompany.isEmpty()) {
                sectionView.addItem(inflater, insuranceCompany, R.string.lbl_insurance_company);
            }
            if (!insurancePolicy.isEmpty()) {
                sectionView.addItem(inflater, insurancePolicy, R.string.lbl_insurance_policy);
            }

            detailsLayout.addView(sectionView.view);
        }

        // The preferences section is always added, because the organ donor answer is always shown.
        DetailSectionView sectionView = new DetailSectionView(inflater, detailsLayout, R.string.lbl_title_preferences);
        String religion = medicalData.getReligion();

        if (!religion.isEmpty()) {
            sectionView.addItem(inflater, religion, R.string.lbl_religion);
        }
        sectionView.addItem(inflater, getString(medicalData.isOrganDonor() ? R.string.yes : R.string.no), R.string.lbl_organDonor);
        detailsLayout.addView(sectionView.view);

        // Show the details view.
        if (progressView.getVisibility() == View.VISIBLE) {
            // Crossfade between the progress indicator and the scroll view.
            ViewUtils.crossFade(getResources(), progressView, detailsLayout);
        }
        else {
            // Show the view.
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays a message to the user.
     *
     * @param messageId the identifier of the message resource to display
     */
    public final void showMessage(@StringRes int messageId) {
        messageView.setText(messageId);
        // As in populateDetails, a crossfade is used only when a request left the progress
        // indicator visible.
        if (progressView.getVisibility() == View.VISIBLE) {
            ViewUtils.crossFade(getResources(), progressView, messageView);
        }
        else {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState the previously-saved state of the activity, or
     *                           <code>null</code> if the activity is being
     *                           created for the first time
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaded_details);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar_actionbar));
        // Enable the Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Setup the contact action listener.
        actionListener = new ContactClickListener(this);
        // Obtain references to required views.
        detailsLayout = (ViewGroup)findViewById(R.id.details_layout);
        messageView = (TextView)findViewById(R.id.messages);
        progressView = findViewById(R.id.progress);
        // Hide the other views until they are ready.
        detailsLayout.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        // Get intent data.
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            throw new NullPointerException("No extras provided with intent.");
        }

        // -1 is the missing-value default. Any other value is passed as the account row ID.
        long userAccountId = extras.getLong("com.belrivia.user_account_id", -1L);

        if (userAccountId == -1L) {
            throw new IllegalArgumentException("Invalid or missing user account ID.");
        }

        EntityDescriptor entity = (EntityDescriptor)extras.getParcelable("com.belrivia.entity");

        if (entity == null) {
            throw new NullPointerException("No entity reference was provided.");
        }
        // Only responders are accepted, because the loaders query the person table by this
        // entity's ID.
        if (entity.type != EntityType.RESPONDER) {
            throw new IllegalArgumentException("Only responders are supported.");
        }
        // See if there is previously-saved state to restore.
        if (savedInstanceState != null) {
            // Restore the account.
            account = (AccountMembership)savedInstanceState.getParcelable("com.belrivia.account");
            // Restore the medical data, if present.
            medicalData = (MedicalData)savedInstanceState.getParcelable("medical_data");
        }
        // Save the entity information.
        this.entity = entity;
        // Load additional information.
        Bundle args = new Bundle(1);

        args.putLong("entity_id", userAccountId);
        // initLoader reuses an existing loader with this ID across recreation and delivers its
        // last result again.
        LoaderManager.getInstance(this).initLoader(1, args, loaderCallbacks);
        // See if medical data was restored. If so, initiate the response view.
        if (medicalData != null) {
            populateDetails();
        }
    }

    /**
     * Called whenever an item in your options menu is selected.
     *
     * @param item the menu item that was selected
     *
     * @return <code>true</code> to consume the event, or <code>false</code>
     *         to process the event normally
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            // Exit the activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called to retrieve per-instance state from an activity before being
     * killed so the state can be restored in <code>onCreate</code>.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Medical data is saved so that it survives recreation without a new server request.
        outState.putParcelable("medical_data", medicalData);
        outState.putBoolean("awaiting_response", awaitingResponse);
    }
}
