/*
 * Shows the details of one incident fetched from the server and lets the signed-in field user join
 * it. onCreate reads the account ID and incident UUID from the intent, restores any saved display
 * state, and starts a loader for the account row. When that row arrives, onLoadFinished checks
 * that the account may search incidents, starts a second loader that counts team members, and
 * sends the download request unless content was restored. IncidentDownloadCallback then stores the
 * result, fills the detail sections and cross-fades to them, or shows a message on failure.
 * Joining runs JoinIncidentTask, which writes one provider batch and then opens ActivityIncident.
 */
package com.belrivia.collector;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import provider.contracts.AccountContract;
import provider.contracts.EventProvider;
import provider.contracts.IncidentProvider;
import provider.contracts.JoinHistoryProvider;
import provider.contracts.TeamMemberTable;
import app.ui.ElapsedTimeUpdater;
import app.ui.ViewUtils;
import app.values.EntityDescriptor;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.web.AccessDeniedException;
import com.belrivia.web.WebException;
import com.belrivia.web.client.ClientSession;
import com.belrivia.web.client.Request;
import com.belrivia.web.client.RequestCompleteCallback;
import com.belrivia.web.client.Response;
import com.belrivia.web.data.EntityRequestContent;
import com.belrivia.web.data.IncidentContent;
import com.belrivia.web.data.IncidentCountsContent;
import com.belrivia.web.data.IncidentCountsRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ActivityRemoteIncident extends AppCompatActivity
    implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final int UNSET_ID = 0;

  /**
   * The team-size loader is started only from the account loader's result, because it needs the
   * team entity read from the account row.
   */
  private static final int LOADER_ACCOUNT_MEMBERSHIP = 1;
  private static final int LOADER_TEAM_SIZE = 2;

  /**
   * Bundle keys shared by onCreate, onOptionsItemSelected and onCreateLoader; each loader reads
   * back only the key its own branch expects.
   */
  private static final String ARG_ACCOUNT = "com.belrivia.user_account_id";
  private static final String ARG_ENTITY = "com.belrivia.entity";

  /**
   * onLoadFinished accepts the account only when its user type equals this value and the
   * FLAG_INCIDENT_SEARCH bit is set in its flags; otherwise the activity finishes.
   */
  private static final int USER_TYPE_FIELD_PERSON = 1;
  private static final int FLAG_INCIDENT_SEARCH = 1;

  /* Extracts the account information. */
  private static final class ProjectionAccount {
    /**
     * The position of each name in this array must match the index constants below, because
     * onLoadFinished reads the cursor columns by those indexes.
     */
    static final String[] columns = {
        "user_account_id",
        "account_name",
        "account_type",
        "user_type",
        "person_id",
        "team_id",
        "feature_tag"
    };

    static final int _ID = 0;
    static final int ACCOUNT_NAME = 1;
    static final int ACCOUNT_TYPE = 2;
    static final int USER_TYPE = 3;
    static final int PERSON_ID = 4;
    static final int TEAM_ID = 5;
    static final int FEATURE_TAG = 6;
  }

  /* Counts the members of the account's team. */
  private static final class ProjectionTeamSize {

    /**
     * A single aggregate column, so the cursor has one row and the count sits at index 0.
     */
    static final String[] columns = {
        "count(team_member_id)"
    };

    static final int count = 0;
  }

  /**
   * The display mode decides which of the loading, message and content views is visible; it is
   * saved in onSaveInstanceState so onCreate can show the same view again.
   */
  private static final int MODE_LOADING = 0;
  private static final int MODE_MESSAGE = 1;
  private static final int MODE_CONTENT = 2;

  /**
   * Taken from the response's Last-Modified value, or from its Date when that is 0;
   * JoinIncidentTask compares it with the stored last_update.
   */
  public long incidentDownloadTime;
  public IncidentCountsContent incidentContent;
  public AccountMembership accountInfo;
  public int displayMode;
  public UUID incidentUuid;
  /**
   * Stays non-null while a join runs and after a successful one, which makes further join taps
   * no-ops; onPostExecute clears it only on failure.
   */
  public JoinIncidentTask joinTask;
  public ClientSession clientSession;
  public ElapsedTimeUpdater elapsedTimer;
  /**
   * populateDetails reads this so it starts the elapsed timer only while the activity is between
   * onResume and onPause.
   */
  public boolean resumed;
  public View scrollingParent;
  public ViewGroup detailsLayout;
  public TextView messageView;
  /**
   * The view currently shown, used as the source of the next cross-fade so that only one of the
   * three views is visible at a time.
   */
  public View visibleView;
  public MenuItem joinMenuItem;
  public int teamMemberCount; /* < 0 = not loaded yet; 0 = No teams */
  /** The session holds its callback weakly, so the activity keeps it until the response arrives. */
  public final IncidentDownloadCallback downloadCallback = new IncidentDownloadCallback();

  /**
   * Runs when the incident download finishes: it maps errors to a message, treats empty content as
   * unavailable, and otherwise stores the counts and shows them.
   */
  public final class IncidentDownloadCallback
      implements RequestCompleteCallback<EntityRequestContent,
      IncidentCountsRequest.Response> {

    @Override
    public final void onRequestComplete(
        Request<EntityRequestContent, IncidentCountsRequest.Response> request,
        Response<IncidentCountsRequest.Response> response) {

      int messageId;
      WebException error;

      // Access-denied errors are checked before auth-token errors, so a denied request always
      // shows the no-access message, whatever its token state.
      if ((error = response.getError()) != null) {
        Log.w("ActivityRemoteIncident", "Unable to download incident details.", error);

        if (error instanceof AccessDeniedException) {
          messageId = R.string.msg_no_access_to_incident;
        } else if (error.isAuthTokenError()) {
          messageId = error.wasAuthTokenCancelled() ?
              R.string.msg_authorization_canceled :
              R.string.msg_authorization_failed;
        } else {
          messageId = R.string.msg_incident_download_error;
        }

        // The text is set even when the message view is already showing, so a later error replaces
        // an earlier message.
        messageView.setText(messageId);

        // Cross-fading only when the mode changes keeps a repeated result from fading a view into
        // itself.
        if (displayMode != MODE_MESSAGE) {
          ViewUtils.crossFade(getResources(), visibleView, messageView);
          visibleView = messageView;
          displayMode = MODE_MESSAGE;
        }

        return;
      }

      final IncidentCountsContent counts;
      long downloadTime;

      counts = response.getContent().getContent();

      // A response without an error but with no content is shown as unavailable rather than as a
      // download error.
      if (counts == null) {
        messageView.setText(R.string.msg_incident_unavailable);

        if (displayMode != MODE_MESSAGE) {
          ViewUtils.crossFade(getResources(), visibleView, messageView);
          visibleView = messageView;
          displayMode = MODE_MESSAGE;
        }
        return;
      }

      downloadTime = response.getLastModified();

      if (downloadTime == 0) {
        downloadTime = response.getDate();
      }

      // Both fields must be set before populateDetails, which reads incidentContent, and before a
      // join, which copies both into the task.
      incidentContent = counts;
      incidentDownloadTime = downloadTime;

      populateDetails();

      if (displayMode != MODE_CONTENT) {
        ViewUtils.crossFade(getResources(), visibleView, scrollingParent);
        visibleView = scrollingParent;
        displayMode = MODE_CONTENT;
      }
    }
  }

  /**
   * Writes the join into the local providers on a background thread and returns the ID of the new
   * membership row, or null on failure. It keeps the activity weakly so an activity that is
   * already gone can be collected while the batch runs.
   */
  public static final class JoinIncidentTask extends AsyncTask<EntityDescriptor, Void, Long> {
    public final IncidentCountsContent incidentCounts;
    public final UUID deviceUuid;
    public final WeakReference<ActivityRemoteIncident> activityRef;
    public final AccountMembership accountInfo;
    public final long startTime;
    public final long downloadTime;
    public final ContentResolver resolver;

    /**
     * Runs on the UI thread and copies everything the background work needs, so doInBackground
     * never reads fields of the activity.
     */
    public JoinIncidentTask(ActivityRemoteIncident activity) {
      this.startTime = System.currentTimeMillis();
      this.activityRef = new WeakReference<>(activity);
      this.resolver = activity.getContentResolver();
      this.incidentCounts = activity.incidentContent;
      this.downloadTime = activity.incidentDownloadTime;
      this.deviceUuid = activity.incidentUuid;
      this.accountInfo = activity.accountInfo;
    }

    /**
     * Appends the insert of the event row, stamped with the task's start time in both time
     * columns, and links it to the incident row.
     */
    public final void addEventOperation(
        long incidentId, EntityDescriptor descriptor,
        ArrayList<ContentProviderOperation> operations) {

      ContentProviderOperation.Builder operation;

      operation = ContentProviderOperation.newInsert(
          EventProvider.contentUri)
          .withValue("entity_id",
              descriptor.entityId)
          .withValue("entity_type",
              descriptor.type.getCode())
          .withValue("event_type",
              10)
          .withValue("source",
              0)
          .withValue("state",
              0)
          .withValue("state_mod_time",
              this.startTime)
          .withValue("timestamp",
              this.startTime);

      // An incidentId of -1 means the incident row is inserted by this batch; that insert is
      // always operation 0, because upsertIncidentOperation runs first on an empty list, so back
      // reference 0 supplies its new ID.
      if (incidentId == -1) {
        operation.withValueBackReference(
            "incidents_id", 0);
      } else {
        operation.withValue(
            "incidents_id",
            incidentId);
      }

      operations.add(operation.build());
    }

    /**
     * Looks up the incident for this account by its UUID halves and appends either an insert or an
     * update to the batch. It returns the existing row ID, or -1 when the row is new and has to be
     * referenced by index.
     */
    public final long upsertIncidentOperation(
        ContentProviderClient provider,
        ArrayList<ContentProviderOperation> operations)
        throws RemoteException {

      final IncidentCountsContent incidentCounts = this.incidentCounts;
      final IncidentContent incident = incidentCounts.getIncident();

      final long incidentId;
      final long uuidLower, uuidUpper;
      final UUID localUuid, newUuid;
      final long localUpdate, newUpdate;
      final Cursor cursor;

      uuidLower = this.deviceUuid.getLeastSignificantBits();
      uuidUpper = this.deviceUuid.getMostSignificantBits();

      // The requested UUID is split into its two 64-bit halves, because the provider stores it in
      // two long columns and matches both together with the account ID.
      cursor = ProviderQueries.queryNonNull(provider,
          IncidentProvider.contentUri,
          new String[]{"_id",
              "device_uuid_msb",
              "device_uuid_lsb",
              "last_update"},
          "user_accounts_id = ? and incident_uuid_msb = ? and incident_uuid_lsb = ?",
          new String[]{Long.toString(this.accountInfo.id),
              Long.toString(uuidUpper),
              Long.toString(uuidLower)}, null);

      try {
        // Only the first matching row is used; the cursor is closed in the finally block even if
        // reading a column throws.
        if (cursor.moveToFirst()) {
          incidentId = cursor.getLong(0);
          localUuid = new UUID(cursor.getLong(1), cursor.getLong(2));
          localUpdate = cursor.getLong(3);
        } else {
          /* No matching record in local database. */
          incidentId = -1;
          localUuid = null;
          localUpdate = 0;
        }
      } finally {
        cursor.close();
      }

      newUuid = incident.getUniqueId();
      newUpdate = this.downloadTime;

      // A new row receives every count, the name, the start time and the download time as
      // last_update.
      if (incidentId == -1) {
        final ContentProviderOperation.Builder builder;

        builder = ContentProviderOperation.newInsert(
            IncidentProvider.contentUri)
            .withValue("count_equipment",
                incidentCounts.getEquipmentCount())
            .withValue("count_patients_0",
                incidentCounts.getPatientsCountBlack())
            .withValue("count_patients_1",
                incidentCounts.getPatientsCountRed())
            .withValue("count_patients_2",
                incidentCounts.getPatientsCountYellow())
            .withValue("count_patients_3",
                incidentCounts.getPatientsCountGreen())
            .withValue("count_patients_4",
                incidentCounts.getPatientsCountWhite())
            .withValue("count_responders",
                incidentCounts.getRespondersCount())
            .withValue("count_teams",
                incidentCounts.getCompaniesCount())
            .withValue("last_update", newUpdate)
            .withValue("name", incident.getName())
            .withValue("started", incident.getStartDateAsMillis())
            .withValue("user_accounts_id", this.accountInfo.id)
            .withValue("incident_uuid_lsb", uuidLower)
            .withValue("incident_uuid_msb", uuidUpper);

        // The device UUID columns are written only when the UUID in the downloaded incident
        // differs from the one that was requested.
        if (!this.deviceUuid.equals(newUuid)) {
          builder.withValue("device_uuid_msb", newUuid.getMostSignificantBits())
              .withValue("device_uuid_lsb", newUuid.getLeastSignificantBits());
        }

        operations.add(builder.build());

      } else {
        final ContentValues updateValues = new ContentValues();

        // The stored device UUID is replaced only when the downloaded UUID differs from both the
        // stored one and the requested one.
        if (!localUuid.equals(newUuid)
            && !this.deviceUuid.equals(newUuid)) {
          updateValues.put(
              "device_uuid_msb",
              newUuid.getMostSignificantBits());
          updateValues.put(
              "device_uuid_lsb",
              newUuid.getLeastSignificantBits());
        }

        // Counts are overwritten only with newer data; for example, a stored last_update of 1000
        // and a download time of 2000 updates them, while equal times leave them as they are.
        if (localUpdate < newUpdate) {
          updateValues.put(
              "count_equipment",
              incidentCounts.getEquipmentCount());
          updateValues.put(
              "count_patients_0",
              incidentCounts.getPatientsCountBlack());
          updateValues.put(
              "count_patients_1",
              incidentCounts.getPatientsCountRed());
          updateValues.put(
              "count_patients_2",
              incidentCounts.getPatientsCountYellow());
          updateValues.put(
              "count_patients_3",
              incidentCounts.getPatientsCountGreen());
          updateValues.put(
              "count_patients_4",
              incidentCounts.getPatientsCountWhite());
          updateValues.put(
              "count_responders",
              incidentCounts.getRespondersCount());
          updateValues.put(
              "count_teams",
              incidentCounts.getCompaniesCount());
          updateValues.put("last_update", newUpdate);
          updateValues.put("name",
              incident.getName());
          updateValues.put("started",
              incident.getStartDateAsMillis());
        }

        // When neither UUID nor counts change, no update is added, so the batch then starts with
        // the membership deactivation.
        if (updateValues.size() > 0) {
          operations.add(
              ContentProviderOperation.newUpdate(
                  ContentUris.withAppendedId(
                      IncidentProvider.contentUri, incidentId))
                  .withValues(updateValues)
                  .build());
        }
      }

      return incidentId;
    }

    /**
     * Deactivates every active membership of the account, then appends a new active one for the
     * chosen entity, and returns the index of that insert in the batch.
     */
    public final int addMembershipOperation(
        long incidentId, EntityDescriptor descriptor,
        ArrayList<ContentProviderOperation> operations) {

      final ContentProviderOperation.Builder membership;

      /* Mark membership as inactive, if it is not. */
      operations.add(
          ContentProviderOperation.newUpdate(
              JoinHistoryProvider.contentUri)
              .withValue("is_active",
                  Boolean.FALSE)
              .withSelection(
                  "user_accounts_id = ? and is_active != 0",
                  new String[]{Long.toString(this.accountInfo.id)})
              .build());

      /* Add membership record. */
      membership = ContentProviderOperation.newInsert(
              JoinHistoryProvider.contentUri)
              .withValue("entity_id",
                  descriptor.entityId)
              .withValue("entity_type",
                  descriptor.type.getCode())
              .withValue("is_active",
                  Boolean.TRUE)
              .withValue("timestamp",
                  this.startTime)
              .withValue("user_accounts_id",
                  this.accountInfo.id);

      if (incidentId == -1) {
        membership.withValueBackReference(
            "incidents_id", 0);
      } else {
        membership.withValue(
            "incidents_id",
            incidentId);
      }

      operations.add(membership.build());

      // For example, a new incident gives insert 0, deactivate 1, membership 2, so this returns 2;
      // an existing incident with no changes gives deactivate 0, membership 1, so it returns 1.
      // The event insert is appended later and does not shift this index.
      return operations.size() - 1;
    }

    @Override
    public final Long doInBackground(EntityDescriptor... arguments) {
      EntityDescriptor descriptor;
      ContentProviderClient provider;
      ArrayList<ContentProviderOperation> operations;
      ContentProviderResult[] results;
      Long joinId;
      long incidentId;
      int membershipIndex;

      // Only the first descriptor is used; the caller passes exactly one.
      descriptor = arguments[0];
      provider = this.resolver.acquireContentProviderClient(
          IncidentProvider.contentUri);
      // If no provider client can be acquired, nothing is written and the join is reported as
      // failed.
      if (provider != null) {
        try {
          operations = new ArrayList<>();

          incidentId = upsertIncidentOperation(provider, operations);
          membershipIndex = addMembershipOperation(incidentId, descriptor, operations);
          addEventOperation(incidentId, descriptor, operations);

          // The result at membershipIndex belongs to the membership insert, so its URI carries the
          // ID of the new membership row.
          results = provider.applyBatch(operations);
          joinId = ContentUris.parseId(results[membershipIndex].uri);
        } catch (RemoteException | OperationApplicationException e) {
          Log.e("ActivityRemoteIncident", "Unable to join incident.", e);
          joinId = null;
        } finally {
          // The client is released on success and on failure alike, after the batch has completed.
          provider.release();
        }
      } else {
        Log.e("ActivityRemoteIncident", "Unable to acquire content provider client.");
        joinId = null;
      }

      return joinId;
    }

    @Override
    public final void onPostExecute(Long joinId) {
      super.onPostExecute(joinId);

      ActivityRemoteIncident activity;

      // If the activity has already been collected, the result is dropped and nothing is shown.
      if ((activity = this.activityRef.get()) != null) {
        if (joinId == null) {
          // A failed join can be retried.
          activity.joinTask = null;
          Toast.makeText(activity, R.string.msg_unable_to_join, Toast.LENGTH_LONG).show();
        } else {
          // On success the incident screen is opened with the new membership ID and this screen
          // closes.
          activity.startActivity(
              new Intent(activity, ActivityIncident.class)
                  .putExtra("com.belrivia.collector.join_history_id", joinId));
          activity.finish();
        }
      }
    }
  }

  /**
   * Requires a user account ID and an incident UUID in the intent and throws if either is missing.
   * It restores the display mode, content and message after a recreation, shows the matching view,
   * and then starts the account loader.
   */
  @Override
  public final void onCreate(Bundle savedState) {
    long userAccountId;
    Intent intent;
    Bundle arguments;

    super.onCreate(savedState);

    setContentView(R.layout.downloaded_details);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // A join-as dialog re-created after a configuration change does not carry its listener.
    final Fragment joinAs = getSupportFragmentManager().findFragmentByTag("dialog_join_as");
    if (joinAs instanceof JoinAsFragment) {
      ((JoinAsFragment) joinAs).activity = new LocationSettingsCallback(this);
    }

    // -1 marks the team size as not yet known, which blocks the join action until onLoadFinished
    // sets it.
    this.teamMemberCount = -1;
    this.scrollingParent = findViewById(R.id.scrolling_parent);
    this.detailsLayout = this.scrollingParent.findViewById(R.id.details_layout);
    this.messageView = findViewById(R.id.messages);

    final View loadingView = findViewById(R.id.progress);

    intent = getIntent();
    setTitle(intent.getCharSequenceExtra("com.belrivia.collector.NAME"));

    userAccountId = intent.getLongExtra("com.belrivia.user_account_id", -1);
    if (userAccountId == -1) {
      throw new IllegalArgumentException("Missing ID of user account.");
    }

    {
      final ParcelUuid incidentUuid = intent.getParcelableExtra("com.belrivia.collector.uuid");

      if (incidentUuid == null) {
        throw new NullPointerException("Missing UUID of incident to display.");
      }

      this.incidentUuid = incidentUuid.getUuid();
    }

    final CharSequence message;

    // After a recreation, content may already be present, in which case onLoadFinished skips the
    // download.
    if (savedState != null) {
      this.displayMode = savedState.getInt("mode");
      this.incidentContent = savedState.getParcelable("incident");
      this.incidentDownloadTime = savedState.getLong("incident_download_time");
      message = savedState.getCharSequence("message");
    } else {
      this.displayMode = MODE_LOADING;
      message = null;
    }

    // A restored MODE_CONTENT rebuilds the sections from the saved incident, and MODE_MESSAGE
    // shows the saved text; only the chosen view is visible, and it becomes visibleView.
    switch (this.displayMode) {
      case MODE_LOADING:
        this.scrollingParent.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        this.visibleView = loadingView;
        break;
      case MODE_CONTENT:
        populateDetails();
        this.scrollingParent.setVisibility(View.VISIBLE);
        this.messageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        this.visibleView = this.scrollingParent;
        break;
      case MODE_MESSAGE:
        this.messageView.setText(message);
        this.scrollingParent.setVisibility(View.GONE);
        this.messageView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        this.visibleView = this.messageView;
        break;
    }

    // initLoader reuses an existing loader after a recreation, so the account row is delivered
    // again without a new query.
    arguments = new Bundle(1);
    arguments.putLong(ARG_ACCOUNT, userAccountId);
    LoaderManager.getInstance(this).initLoader(LOADER_ACCOUNT_MEMBERSHIP, arguments, this);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_remote_incident, menu);
    this.joinMenuItem = menu.findItem(R.id.action_join);
    // Join is offered only once content has loaded and the incident has no end date;
    // populateDetails updates this again if the menu already exists.
    this.joinMenuItem.setVisible(this.incidentContent != null && this.incidentContent.getIncident().getEndDate() == null);
    return true;
  }

  /**
   * Adds the details, resources and patient sections to detailsLayout from incidentContent, which
   * must be non-null. It sets the title and the join item's visibility, and starts or reuses the
   * elapsed-time updater for an ongoing incident.
   */
  public final void populateDetails() {
    final IncidentCountsContent incidentCounts = this.incidentContent;
    final IncidentContent incident;
    final ViewGroup detailsLayout;
    final LayoutInflater inflater;
    final String incidentName;
    final Date startDate;
    final Date endDate;
    final boolean current;

    incident = incidentCounts.getIncident();
    inflater = LayoutInflater.from(this);
    detailsLayout = this.detailsLayout;

    incidentName = incident.getName();
    endDate = incident.getEndDate();
    startDate = incident.getStartDate();

    setTitle(incidentName);

    /* Details section. */
    {
      final DetailSectionView finder;

      finder = new DetailSectionView(
          inflater, detailsLayout, R.string.lbl_title_details);

      finder.addItem(inflater, incidentName, R.string.lbl_name);

      if (startDate != null) {

        finder.addItem(inflater,
            DateUtils.formatDateTime(this, startDate.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
            R.string.lbl_started);

        {
          final View itemView;
          final TextView descriptionText;

          /* Display elapsed value. */
          itemView = finder.addItem(inflater, "", R.string.lbl_elapsed);
          descriptionText = itemView.findViewById(R.id.value);

          // With no end date the elapsed text counts up from the start time; with an end date it
          // shows the fixed span between start and end.
          if (endDate == null) {
            long startTime = startDate.getTime();

            /* The incident is ongoing, so keep the elapsed time updating. */
            ViewUtils.setElapsedText(descriptionText, startTime, System.currentTimeMillis());

            // One updater is kept for the activity, so onPause and onResume can stop and restart
            // it.
            if (this.elapsedTimer == null) {
              this.elapsedTimer = new ElapsedTimeUpdater(descriptionText);
            }

            final ElapsedTimeUpdater timer = this.elapsedTimer;

            // When the updater already exists but the start time has changed, its base time is
            // reset and its text recomputed at once.
            if (timer.baseTime != startTime) {
              timer.baseTime = startTime;
              ViewUtils.setElapsedText(timer.textView, startTime, System.currentTimeMillis());
            }

            // When the activity is paused here, onResume schedules the updater instead.
            if (this.resumed) {
              this.elapsedTimer.schedule();
            }

          } else {
            ViewUtils.setElapsedText(descriptionText, startDate.getTime(), endDate.getTime());
          }
        }
      }

      if (endDate == null) {
        current = true;
      } else {
        current = false;

        finder.addItem(inflater,
            DateUtils.formatDateTime(this, endDate.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
            R.string.lbl_ended);
      }

      detailsLayout.addView(finder.view);
    }

    // The menu may not exist yet; onCreateOptionsMenu then sets the same visibility from
    // incidentContent.
    if (this.joinMenuItem != null) {
      this.joinMenuItem.setVisible(current);
    }

    /* Resources section. */
    {
      final int responders, equipment, teams;

      /* Include resource if count is present. */
      responders = incidentCounts.getRespondersCount();
      equipment = incidentCounts.getEquipmentCount();
      teams = incidentCounts.getCompaniesCount();

      // The section appears only if some count is positive; for example, 0 responders, 0 equipment
      // and 0 teams add no resources section.
      if (responders + equipment + teams > 0) {
        final CountDetailSection finder;

        finder = new CountDetailSection(
            inflater, detailsLayout, R.string.lbl_title_resources);

        finder.addEntityCount(inflater, EntityType.RESPONDER, responders);
        finder.addEntityCount(inflater, EntityType.EQUIPMENT, equipment);
        finder.addEntityCount(inflater, EntityType.TEAM, teams);

        detailsLayout.addView(finder.view);
      }
    }

    /* Patient counts. */
    {
      final int black, red, yellow, green, white;

      black = incidentCounts.getPatientsCountBlack();
      red = incidentCounts.getPatientsCountRed();
      yellow = incidentCounts.getPatientsCountYellow();
      green = incidentCounts.getPatientsCountGreen();
      white = incidentCounts.getPatientsCountWhite();

      // As with resources, five zero counts add no patients section.
      if (black + red + yellow + green + white > 0) {
        final CountDetailSection finder;

        finder = new CountDetailSection(
            inflater, detailsLayout, R.string.title_patients);

        // Triage indexes 0 to 4 follow the same order as the count_patients_0 to count_patients_4
        // columns written by JoinIncidentTask.
        finder.addTriageCount(inflater, 0, black);
        finder.addTriageCount(inflater, 1, red);
        finder.addTriageCount(inflater, 2, yellow);
        finder.addTriageCount(inflater, 3, green);
        finder.addTriageCount(inflater, 4, white);

        detailsLayout.addView(finder.view);
      }
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId;

    itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      finish();
    } else if (itemId == R.id.action_join) {
      if (this.joinTask != null) {
        /* A join is already in progress. */
        return true;
      }

      // teamMemberCount becomes 0 or more only after accountInfo has been set in onLoadFinished,
      // so this check also keeps accountInfo from being null below.
      if (this.teamMemberCount < 0) {
        /* Data for joining not yet loaded. */
        return true;
      }

      // For example, a team of 3 opens the join-as dialog, while a team of 1 or no team (count 0)
      // joins directly as the account's responder.
      if (this.teamMemberCount > 1) {

        final long accountId;
        final Bundle arguments;
        final JoinAsFragment dialog;

        if ((accountId = this.accountInfo.id) == -1) {
          throw new IllegalArgumentException("Invalid user account ID.");
        }

        /* Create arguments. */
        arguments = new Bundle(1);

        arguments.putLong(ARG_ACCOUNT, accountId);

        /* Create, configure, and show the dialog. */
        dialog = new JoinAsFragment();

        dialog.setArguments(arguments);
        // The dialog reaches the activity through this callback; onCreate attaches a new one when
        // the dialog is re-created.
        dialog.activity = new LocationSettingsCallback(this);

        dialog.show(getSupportFragmentManager(), "dialog_join_as");

      } else {
        final EntityDescriptor self;

        // With no team choice to make, the account's own responder entity is the one joined.
        self = this.accountInfo.responder;

        this.joinTask = new JoinIncidentTask(this);
        this.joinTask.execute(self);
      }
    } else {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * Removing the updater's pending callbacks stops per-second text updates while the activity is
   * not visible.
   */
  @Override
  public final void onPause() {
    super.onPause();
    this.resumed = false;
    if (this.elapsedTimer != null) {
      this.elapsedTimer.handler.removeCallbacks(this.elapsedTimer);
      this.elapsedTimer.scheduled = false;
    }
  }

  /**
   * Restarts the elapsed updater if populateDetails has created one.
   */
  @Override
  public final void onResume() {
    super.onResume();
    this.resumed = true;
    if (this.elapsedTimer != null) {
      this.elapsedTimer.schedule();
    }
  }

  /**
   * Stores what onCreate restores: the content, its download time, the current message text and
   * the display mode.
   */
  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("incident", this.incidentContent);
    outState.putLong("incident_download_time", this.incidentDownloadTime);
    outState.putCharSequence("message", this.messageView.getText());
    outState.putSerializable("mode", this.displayMode);
  }

  @Override
  @NonNull
  public final Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
    Uri contentUri;
    String whereExpression;
    String[] whereArguments;
    String[] projection;

    long userAccountId;
    EntityDescriptor responder;
    long teamId;

    whereExpression = null;
    projection = null;
    whereArguments = null;

    switch (loaderId) {
      case LOADER_ACCOUNT_MEMBERSHIP:
        contentUri = AccountContract.contentUri;
        projection = ProjectionAccount.columns;
        userAccountId = arguments.getLong(ARG_ACCOUNT);
        // The account row is addressed by appending its ID to the content URI, so no selection is
        // needed.
        contentUri = ContentUris.withAppendedId(contentUri, userAccountId);
        break;

      case LOADER_TEAM_SIZE:
        contentUri = TeamMemberTable.contentUri;
        projection = ProjectionTeamSize.columns;

        responder = arguments.getParcelable(ARG_ENTITY);
        if (responder == null) {
          throw new IllegalArgumentException(
              "Arguments bundle is missing an entity reference.");
        }
        teamId = responder.entityId;

        // Counts the member rows whose team_id equals the ID of the account's team entity.
        whereExpression = "team_id = ?";
        whereArguments = new String[]{Long.toString(teamId)};
        break;

      default:
        throw new AssertionError("Unknown loader ID.");
    }

    return new CursorLoader(this,
        contentUri,
        projection,
        whereExpression, whereArguments,
        null);
  }

  @Override
  public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor result) {
    final Cursor data = result;

    switch (loader.getId()) {
      case LOADER_ACCOUNT_MEMBERSHIP:
        // A missing account row ends the activity, since nothing can be downloaded or joined
        // without it.
        if (data.moveToFirst()) {
          final AccountMembership.Builder builder = new AccountMembership.Builder();

          builder.setId(data.getLong(ProjectionAccount._ID));
          builder.setAccount(new Account(
              data.getString(ProjectionAccount.ACCOUNT_NAME),
              data.getString(ProjectionAccount.ACCOUNT_TYPE)));
          // The builder reads these fields straight from the cursor at the given column indexes of
          // ProjectionAccount.
          builder.setUserType(ProjectionAccount.USER_TYPE, data);
          builder.setResponder(ProjectionAccount.PERSON_ID, data);
          builder.entity = AccountMembership.Builder.readEntity(
              EntityType.TEAM, builder.entity, data, ProjectionAccount.TEAM_ID);
          builder.setFlag(FLAG_INCIDENT_SEARCH, data, ProjectionAccount.FEATURE_TAG);

          this.accountInfo = new AccountMembership(builder);
        } else {
          finish();
          return;
        }

        // Both the field user type and the incident-search flag are required; either one missing
        // closes the screen.
        if (this.accountInfo.userType != USER_TYPE_FIELD_PERSON
            || (this.accountInfo.flags & FLAG_INCIDENT_SEARCH) == 0) {
          finish();
          return;
        }

        // Without a team entity the count is set to 0 at once, so joining goes straight to the
        // responder.
        if (this.accountInfo.entity != null) {
          final Bundle subLoader;

          subLoader = new Bundle(1);
          subLoader.putParcelable(ARG_ENTITY, this.accountInfo.entity);
          LoaderManager.getInstance(this).initLoader(LOADER_TEAM_SIZE, subLoader, this);
        } else {
          this.teamMemberCount = 0;
        }

        // The download is sent only when no content exists yet, so a restored or already received
        // incident is not fetched again; the session is created once and reused.
        if (this.incidentContent == null) {
          if (this.clientSession == null) {
            this.clientSession = new ClientSession(this, "TAG");
          }

          this.clientSession.send(
              this.accountInfo.account,
              new IncidentCountsRequest(EntityRequestContent.forIncident(this.incidentUuid)),
              this.downloadCallback);
        }
        break;

      case LOADER_TEAM_SIZE:
        // An empty cursor counts as no members.
        this.teamMemberCount = data.moveToFirst() ? data.getInt(ProjectionTeamSize.count) : 0;
        break;

      default:
        throw new AssertionError("Unknown loader.");
    }
  }

  /**
   * Nothing is kept from either cursor after onLoadFinished, so there is no reference to drop
   * here.
   */
  @Override
  public final void onLoaderReset(@NonNull Loader<Cursor> loader) {
  }
}
