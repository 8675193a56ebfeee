package com.belrivia.collector;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import provider.contracts.EquipmentProvider;
import provider.contracts.PersonProvider;
import provider.contracts.TeamTable;
import app.roster.TagCreatorTask;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.values.ByteString2;
import app.values.EntityDescriptor;
import app.values.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Base activity that shows an equipment, responder or team record and creates
 * its tag data in the background.
 *
 * To create a subclass, extend this class and implement {@link #showMessage} and
 * {@link #onTagDataLoaded}.
 */
public abstract class EntityActivity extends AppCompatActivity
{

    /**
     * Set once by the subclass constructor and applied in onCreate.
     */
    public final int layoutRes;

    /**
     * The entity descriptor passed to the activity.
     */
    public EntityDescriptor entity;

    /**
     * The entity's bar code data.
     * This is created asynchronously and is null until it has been loaded.
     */
    public ByteString2 tagData;

    /**
     * Reference to the current task, or null if no task is running.
     */
    public EntityLoadTask loadTask;

    /**
     * Creates the activity with the given content layout.
     */
    public EntityActivity(int layoutRes)
    {
        this.layoutRes = layoutRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // Show the Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieve the entity from the intent.

        Intent intent = getIntent();
        // The entity is required because both the title query and the tag task are built from it.
        entity = intent.getParcelableExtra("com.belrivia.entity");

        if (entity == null) {
            throw new IllegalArgumentException("Missing entity reference in intent.");
        }

        // Check if we already have data stored from a previous call to onSaveInstanceState(Bundle).
        if (savedInstanceState != null) {
            // Restores a tag built before recreation so onStart does not rebuild it. If the stored
            // value is null, onStart starts a new task.
            tagData = savedInstanceState.getParcelable("tag_data");
        }

        // Use a loader to fill the title.

        Bundle args = new Bundle(1);
        // TitleCursorCallbacks.p reads the ID back under "entity_id".
        args.putLong("entity_id", entity.entityId);

        int loaderId;
        // IDs 1 to 3 must match the cases in TitleCursorCallbacks.p and C.
        switch (entity.type) {
            case EQUIPMENT:
                loaderId = 1;
                break;

            case RESPONDER:
                loaderId = 2;
                break;

            case TEAM:
                loaderId = 3;
                break;

            default:
                throw new IllegalArgumentException("Unsupported entity type.");
        }

        LoaderManager.getInstance(this).initLoader(loaderId, args, new TitleCursorCallbacks());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel the loadTask before destructing the activity.
        if (loadTask != null) {
            // The reference is cleared here, and a task that still reports back reaches
            // onTaskFinished with canceled set, so it shows nothing.
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Respond to a click on the 'Up' arrow button in the app bar.
            case android.R.id.home:
                // Finish this activity and go back to its parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Always store the tag, even if it is null at this point.
        outState.putParcelable("tag_data", tagData);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // This runs on every start while no tag exists, so a task that was canceled or failed is
        // tried again the next time the activity starts.
        if (tagData == null) {
            // We don't have a tag yet.
            // Start a background task that loads the data and creates a tag.
            loadTask = new EntityLoadTask(this);

            if (entity == null) {
                throw new IllegalStateException("The activity has not been created yet.");
            }

            loadTask.execute(entity);
        }
    }

    /**
     * Called when {@link #tagData} is successfully loaded from the database.
     */
    public abstract void onTagDataLoaded();

    /**
     * Displays the specified text message to the user.
     *
     * @param resId The resource ID of the string used for the message.
     */
    public abstract void showMessage(int resId);

    /**
     * Updates the title based on the cursor's contents.
     */
    public final class TitleCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
    {
        @Override
        @NonNull
        public final Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            String[] projection;
            Uri uri;

            switch (id) {
                case 1: // Equipment
                    uri = EquipmentProvider.contentUri;
                    projection = new String[] { "description",
                            "identity_code" };
                    break;

                case 2: // Person
                    uri = PersonProvider.contentUri;
                    projection = new String[] { "first_name",
                            "last_name",
                            "identity_code" };
                    break;

                case 3: // Team
                    uri = TeamTable.contentUri;
                    projection = new String[] { "name",
                            "identity_code" };
                    break;

                default:
                    throw new AssertionError("Unsupported loader ID.");
            }

            long entityId = args.getLong("entity_id");

            uri = ContentUris.withAppendedId(uri, entityId);

            return new CursorLoader(EntityActivity.this, uri, projection, null, null, null);
        }

        @Override
        public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor result)
        {
            Cursor data = (Cursor)result;
            String title;

            // A missing record sets an empty title rather than keeping the previous one.
            if (!data.moveToFirst()) {
                // The record does not exist.

                title = "";
            } else {
                String name = null;
                // The identity code becomes the title when the name is null or empty, and it may
                // itself be null.
                String identityCode = null;

                // Column indexes follow the projection chosen for the same ID in p.
                switch (loader.getId()) {
                    case 1: // Equipment
                        name = data.getString(0);
                        identityCode = data.getString(1);
                        break;

                    case 2: // Person
                        String firstName = data.getString(0);
                        String lastName = data.getString(1);
                        name = StringUtils.join(firstName, lastName);
                        identityCode = data.getString(2);
                        break;

                    case 3: // Team
                        name = data.getString(0);
                        identityCode = data.getString(1);
                        break;

                    default:
                        throw new AssertionError("Unknown loader ID.");
                }

                // Use the element name if it exists, or the identity code otherwise.
                title = (name != null) && !name.isEmpty() ? name : identityCode;
            }

            // Update the title.
            EntityActivity.this.setTitle(title);
        }

        @Override
        public final void onLoaderReset(@NonNull Loader<Cursor> loader)
        {
        }
    }

    /**
     * Calls {@link #onTagDataLoaded} once the tag has successfully been
     * created.
     */
    public static final class EntityLoadTask extends TagCreatorTask
    {
        /**
         * Held weakly so the task does not keep a destroyed activity alive. If the activity is
         * gone, the result is dropped.
         */
        public final WeakReference<EntityActivity> activityRef;

        public EntityLoadTask(EntityActivity activity)
        {
            super(activity);

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onCancelled(TagCreatorResult result)
        {
            EntityActivity activity = activityRef.get();
            if (activity != null) {
                EntityActivity.onTaskFinished(activity, this, result, true);
            }
        }

        @Override
        public final void onPostExecute(TagCreatorResult result)
        {
            super.onPostExecute(result);
            EntityActivity activity = activityRef.get();
            if (activity != null) {
                EntityActivity.onTaskFinished(activity, this, result, false);
            }
        }
    }

    /**
     * Handles completion of a {@link EntityLoadTask}.
     * @param activity The activity that created the task.
     * @param task The task.
     * @param result The result of the load operation.
     * @param canceled true if the task was canceled, or false otherwise.
     */
    public static void onTaskFinished(
            EntityActivity activity,
            EntityLoadTask task,
            TagCreatorTask.TagCreatorResult result,
            boolean canceled)
    {
        // Remove stored pointer to the task because nothing is running anymore.
        if (task == activity.loadTask) { activity.loadTask = null; }

        // Don't display anything if the operation was canceled.
        if (canceled) { return; }

        // The order of these checks means an encoding failure is reported before a missing record
        // is considered.
        if (!result.hasTag) {
            // The record couldn't be encoded as a tag.
            activity.showMessage(R.string.msg_encode_to_barcode_failed);
            return;
        }

        if (result.tag == null) {
            // The record does not exist.
            activity.showMessage(R.string.msg_resource_does_not_exist);
            return;
        }

        // tagData is set before onTagDataLoaded so subclasses can read it there. Once it is
        // non-null, onStart stops starting tasks and onSaveInstanceState keeps it.
        activity.tagData = result.tagData;
        // Successfully loaded record and created tag.
        activity.onTagDataLoaded();
    }
}
