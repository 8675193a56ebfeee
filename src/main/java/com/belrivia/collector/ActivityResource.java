package com.belrivia.collector;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.belrivia.util.EntityType;

import app.entity.DecodedTag;
import app.values.EntityDescriptor;
import app.values.StringUtils;
import provider.contracts.AccountContract;
import provider.contracts.EquipmentProvider;
import provider.contracts.PersonProvider;

/**
 * Displays details of a responder or equipment entry.
 * <p>This activity can start the {@link ActivityBarcodeScanner} to scan barcodes.</p>
 */
public class ActivityResource extends base.BaseAppActivity
        implements ScanSupportFragment.OnScanEventListener, ScanController {

    /**
     * Never read in this class.
     */
    public static final int DEFAULT_ID;

    public ScanListener listener;
    public ScanSupportFragment scanFragment;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    /**
     * Throws if onCreate has not yet set scanFragment. The scanner is started through the
     * fragment, so its result, with request code 1, reaches the fragment rather than this
     * activity.
     */
    @Override
    public final void reset() {
        if (scanFragment == null) {
            throw new IllegalStateException("The ScanSupportFragment has not been initialized.");
        }

        // Starts the barcode scanner with the flash turned off.
        Intent intent = new Intent(scanFragment.requireContext(), ActivityBarcodeScanner.class)
                .setAction("com.belrivia.SCAN")
                .putExtra("com.belrivia.enable_flash", false);

        scanFragment.startActivityForResult(intent, 1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource);

        // Uses the toolbar as the action bar.
        Toolbar toolbarActionBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbarActionBar);

        // Shows the Up button in the action bar.
        // Up is the hierarchical parent, Back is traversing back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extracts the intent information.
        Intent intent = getIntent();
        // -1 marks a missing extra. An account ID stored as -1 is rejected in the same way.
        long uaId = intent.getLongExtra("com.belrivia.user_account_id", -1);

        if (uaId == -1) {
            throw new IllegalArgumentException("The intent did not provide a valid user account ID.");
        }

        EntityDescriptor entity = intent.getParcelableExtra("com.belrivia.entity");

        if (entity == null) {
            throw new NullPointerException("The intent did not provide an entity reference.");
        }

        // Selects the appropriate loader ID based on the extracted entity type.
        int entityLoaderId;
        EntityType et = entity.type;

        // Loader IDs 2 and 3 must match the cases in ResourceLoaderCallbacks. ID 1 is kept for the
        // user account. Any other entity type, such as TEAM, stops the activity here.
        switch (et) {
            case EQUIPMENT:
                entityLoaderId = 2;
                break;
            case RESPONDER:
                entityLoaderId = 3;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported entity type: %s.", et));
        }

        FragmentManager fm = getSupportFragmentManager();

        // Checks whether the activity is being restored from a previous instance. If so, only the scan
        // support fragment is looked up again. Otherwise, the detail fragment is added as well.
        if (savedInstanceState == null) {
            // Passes data that will be used for the detail fragment.
            Bundle args = new Bundle(2);

            args.putLong("com.belrivia.user_account_id", uaId);
            args.putParcelable("com.belrivia.entity", entity);

            // Creates the detail fragment.
            Fragment df = new ResourceDetailFragment();

            df.setArguments(args);

            // Starts a transaction that adds the detail fragment.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_resource, df, null);

            // The scan fragment is looked up with the pending transaction, before that transaction
            // is committed.
            scanFragment = ScanSupportFragment.getOrCreate(fm, ft);

            ft.commit();

        } else {
            scanFragment = ScanSupportFragment.getOrCreate(getSupportFragmentManager(), null);
        }

        // Gets a reference to the manager so that loaders can be used to fetch required data asynchronously
        // from the appropriate content provider(s).
        LoaderManager lm = LoaderManager.getInstance(this);

        // Loader 1 checks the user account; the second loader fetches the equipment or responder entry
        // chosen in the switch statement above.
        Bundle entityArgs = new Bundle(1);

        // Both bundles use the key "entity_id" because onCreateLoader reads only that key,
        // whatever the loader ID.
        entityArgs.putLong("entity_id", entity.entityId);

        Bundle accountArgs = new Bundle(1);

        accountArgs.putLong("entity_id", uaId);

        ResourceLoaderCallbacks callbacks = new ResourceLoaderCallbacks();

        // The account loader and the entry loader report separately. Either one can finish the
        // activity when its row is missing.
        lm.initLoader(1, accountArgs, callbacks);
        lm.initLoader(entityLoaderId, entityArgs, callbacks);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
    }

    @Override
    public final void onTagAccepted(DecodedTag decodedTag) {
        // Nothing to do here.
    }

    @Override
    public final void showError(String message) {
        // The snackbar is anchored to the detail fragment's container.
        Snackbar.make(findViewById(R.id.fragment_resource), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final boolean isScanning() {
        // Returns false before onCreate has run. Returns true only when the device has an NFC
        // adapter and it is enabled.
        if (scanFragment == null) {
            return false;
        }

        NfcAdapter adapter = scanFragment.nfcAdapter;
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public final void addListener(ScanListener listener) {
        // Only one listener is held at a time; the current one must be removed before another is
        // added.
        if (this.listener != null) {
            throw new IllegalStateException("Listener has already been set.");
        }

        this.listener = listener;
    }

    @Override
    public final void removeListener(ScanListener listener) {
        // A listener other than the current one is ignored.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Loads the user account and the displayed entry and sets the title.
     * Each cursor is expected to hold a row; if it does not, the activity finishes.
     */
    public final class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        @NonNull
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            long entityId = args.getLong("entity_id");  // Reconstructs the generic entity ID from the supplied args.

            Uri uri;
            String[] projection;

            // Chooses the content URI and the projection for the loader.
            switch (id) {
                case 1:
                    uri = AccountContract.contentUri;
                    projection = new String[]{ "user_account_id" };
                    break;
                case 2:
                    uri = EquipmentProvider.contentUri;
                    projection = new String[]{ "description", "identity_code" };
                    break;
                case 3:
                    uri = PersonProvider.contentUri;
                    projection = new String[]{ "first_name", "last_name", "identity_code" };
                    break;
                default:
                    throw new AssertionError("Unknown loader ID.");
            }

            // Every loader queries a single row by ID, e.g. ID 42 gives the base URI followed by
            // "/42". For loader 1 the ID is the user account ID.
            uri = ContentUris.withAppendedId(uri, entityId);

            return new CursorLoader(ActivityResource.this, uri, projection, null, null, null);
        }

        @Override
        public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            Cursor cursor = (Cursor) data;
            int id = loader.getId();
            String string, res;

            switch (id) {
                case 2:
                    // A missing row, for example a deleted entry, closes the screen instead of
                    // leaving it without a title.
                    if (!cursor.moveToFirst()) {
                        finish();  // If the cursor has no rows, the activity finishes. Else, the equipment entry has been found.
                        return;
                    }

                    string = cursor.getString(0);
                    // An empty description shows the identity code, e.g. description "" and code
                    // "EQ-7" give the title "EQ-7".
                    res = string.isEmpty() ? cursor.getString(1) : string; // Falls back to the identity code.

                    setTitle(res);
                    break;
                case 3:
                    if (!cursor.moveToFirst()) {
                        finish();
                        return;
                    }

                    string = StringUtils.join(cursor.getString(0), cursor.getString(1));
                    // Used only when the joined first and last name is empty.
                    res = string.isEmpty() ? cursor.getString(2) : string; // Falls back to the identity code.

                    setTitle(res);
                    break;
                case 1:
                    // A missing account closes the screen. No title is set from this loader.
                    if (!cursor.moveToFirst()) {
                        finish();
                    }

                    break;
                default:
                    throw new AssertionError("Unknown loader ID.");
            }
        }

        @Override
        public final void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // No cursor is kept, so there is nothing to release.
        }
    }
}
