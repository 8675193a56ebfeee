package com.belrivia.collector.services;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.internal.mlkit_vision_common.NimsTypes;
import com.google.gson.Gson;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ContentTable;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.web.GsonHolder;
import com.belrivia.web.WebException;
import com.belrivia.web.client.ClientSession;
import com.belrivia.web.data.ListRequest;
import com.belrivia.web.data.ListRequestContent;
import com.belrivia.web.data.ListResourceRequest;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceAssignment;
import com.belrivia.web.data.ResourceEquipment;
import com.belrivia.web.data.ResourceResponder;
import com.belrivia.web.data.WebResource;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.LongSparseArray;
import app.values.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import provider.contracts.RecentDownloadProvider;
import provider.contracts.ResourceSearches;
import provider.contracts.AccountContract;

/**
 * Loads data from the server to populate the search cache tables.
 */
public final class DownloadResourcesService extends Service implements Handler.Callback {

    /** The running cleanup task, or {@code null} if none is running. */
    @Nullable public CleanupTask cleanupTask;

    /** Tracks resource downloads by search ID. */
    public final LongSparseArray<SearchTask> searchTasks = new LongSparseArray<>();

    /** Schedules the periodic cleanup. */
    public AlarmManager alarmManager;

    /** Manages broadcasting intents without leaking data outside of this process. */
    public LocalBroadcastManager broadcastManager;

    /** Manages the service's lifecycle. */
    public Handler handler;

    /** The most recent start ID. This is the ID passed to the {@link #onStartCommand}. */
    public int lastStartId;

    /** Executes the search request and processes the response from the server. */
    public ClientSession session;

    /** Creates {@link ResourceFetcher} objects. */
    public ResourceFetcherFactory fetcherFactory;

    /**
     * This service is start-only and cannot be bound.
     */
    @Nullable @Override public final IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("HandlerLeak")
    @Override public final void onCreate() {
        super.onCreate();

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        session = new ClientSession(this, "TAG");
        handler = new Handler(this);
        fetcherFactory = new ResourceFetcherFactory(this);
    }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the highest start ID seen. stopSelf(int) stops the service only if that ID is
        // still the most recent start, so a start arriving after the stop message was queued keeps
        // the service alive.
        if (startId > lastStartId) {
            this.lastStartId = startId;
        }

        // Message 1 is the delayed stop. Any new command cancels it, so the service keeps running
        // while requests keep arriving; paths that end idle post it again through scheduleStop().
        handler.removeMessages(1);

        String action = intent.getAction();

        if (action == null || action.isEmpty()) {
            Log.w("DownloadResources", "Received intent with null action.");
            scheduleStop();
            return START_NOT_STICKY;
        }

        // Deletes old searches and downloads.
        if ("com.belrivia.collector.CLEANUP".equals(action)) {
            // Only one cleanup runs at a time, and a repeated CLEANUP while one is running is
            // ignored. No stop is scheduled here; the task calls scheduleStop() when it ends.
            if (cleanupTask == null) {
                this.cleanupTask = new CleanupTask(this);
                cleanupTask.execute();
            }

            return START_NOT_STICKY;
        }

        // All remaining actions require a URI with a valid search ID.
        Uri uri = intent.getData();
        long searchId;

        if (uri == null) {
            Log.w("DownloadResources", "No search URI was provided.");
            scheduleStop();
            return START_NOT_STICKY;
        } else {
            // An invalid URI path yields an invalid search ID.
            List<String> segments = uri.getPathSegments();

            // The expected path is "resource_searches/<id>", for example
            // ".../resource_searches/42" gives search ID 42. Any other shape or segment count is
            // rejected.
            if (segments.size() != 2 || !"resource_searches".equals(segments.get(0))) {
                Log.w("DownloadResources", String.format("Invalid search URI: %s.", uri));
                searchId = -1;
            } else {
                String id = segments.get(1);

                try {
                    searchId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    Log.w("DownloadResources", String.format("Invalid ID in URI: %s.", uri));
                    searchId = -1;
                }
            }
        }

        // -1 marks a rejected URI, so a URI whose ID segment is literally -1 is rejected too.
        if (searchId == -1) {
            Log.w("DownloadResources", "Invalid search ID in URI.");
            this.scheduleStop();
            return START_NOT_STICKY;
        }

        // Check if the download is in progress.
        if (action.equals("com.belrivia.collector.RESOURCE_SEARCH_STATUS")) {
            // A search without a running task is considered complete.
            boolean completed = searchTasks.get(searchId) == null;

            broadcastManager.sendBroadcast(new Intent("com.belrivia.collector.RESOURCE_SEARCH_STATUS")
                    .setData(uri)
                    .putExtra("com.belrivia.collector.is_search_complete", completed));

            scheduleStop();
        } else if (!action.equals("com.belrivia.collector.RESOURCE_SEARCH")) {
            Log.w("DownloadResources", String.format("Invalid action: %s.", action));
            scheduleStop();
        } else if (searchTasks.get(searchId) == null) {
            SearchTask task = new SearchTask(this, uri, searchId);
            searchTasks.put(searchId, task);
            // The thread pool lets several searches download at once. The cleanup task uses
            // execute(), which runs on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Schedules a cleanup in 12 hours unless one is already pending.
        intent = new Intent("com.belrivia.collector.CLEANUP");
        // FLAG_NO_CREATE makes this return null when no matching PendingIntent exists. While the
        // previous one-shot cleanup is still pending, no second alarm is set.
        PendingIntent cleanupIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
        );

        if (cleanupIntent == null) {
            int createFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            cleanupIntent = PendingIntent.getBroadcast(this, 0, intent, createFlags);
            // INTERVAL_HALF_DAY is 12 hours. RTC does not wake the device, so a sleeping device
            // runs the cleanup at its next wakeup.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                    cleanupIntent
            );
        }

        return START_NOT_STICKY;
    }

    @Override public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Stops only if no later start has arrived since lastStartId was recorded.
                stopSelf(lastStartId);
                return true;
        }

        return false;
    }

    /**
     * Checks if there are any download tasks running. If not, it sends a message that will cause
     * the service to stop after 10 minutes.
     *
     * <p>This method must be called after a download task finishes.
     */
    public final void scheduleStop() {
        // Tasks must already be removed from searchTasks, or cleanupTask cleared, before this is
        // called. Otherwise the finishing task still counts as running and no stop is posted.
        if (searchTasks.size() == 0 && cleanupTask == null) {
            // 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
            handler.sendMessageDelayed(handler.obtainMessage(1), 10L * 60L * 1000L);
        }
    }

    /**
     * Keeps only the 50 most recent searches per user account and the 50 most recent downloads
     * per user account and entity type. Results for searches that were started too long ago are
     * also deleted.
     */
    public static final class CleanupTask extends AsyncTask<Void, Void, Void> {

        public final ContentResolver contentResolver;
        /**
         * Captured when the task is constructed, before it runs. The stale-search cutoff is
         * measured from this time.
         */
        public final long startTime = System.currentTimeMillis();
        /**
         * A weak reference keeps the task from holding the service in memory. If the service has
         * been collected, the callbacks do nothing.
         */
        public final WeakReference<DownloadResourcesService> taskHost;

        public CleanupTask(DownloadResourcesService host) {
            contentResolver = host.getContentResolver();
            taskHost = new WeakReference<>(host);
        }

        /**
         * Executes a query on the content table and adds a {@link ContentProviderOperation} to
         * the output list for each matching row after the first 50 in the given order.
         *
         * @param provider a content provider client
         * @param table a non-null, absolute URI referencing a table from which records are to be
         * deleted
         * @param selection an optional SQL "WHERE" statement. This value should include "?"
         * placeholders for '{@code selectionArgs}'.
         * @param selectionArgs an array of values to replace '?' placeholders in '{@code
         * selection}'
         * @param ordering the sort order; the first 50 rows in this order are kept
         * @param output receives the list of delete operations
         */
        public static void addDeleteOperations(ContentProviderClient provider, Uri table,
                String selection, String[] selectionArgs, String ordering,
                ArrayList<ContentProviderOperation> output) {
            // An offset of 50 skips the rows to keep, so only rows past the first 50 in the
            // ordering are returned. For example, with 60 matching searches ordered newest first,
            // the 10 oldest are deleted.
            Uri uri = ContentTable.withLimitOffset(table, -1, 50);
            Cursor cursor;

            try {
                cursor = ProviderQueries.queryNonNull(provider, uri, new String[] { "_id" }, selection,
                        selectionArgs, ordering
                );
            } catch (RemoteException e) {
                Log.w("DownloadResources", String.format("Unable to query %s for items to delete.", table), e);
                return;
            }

            try {
                while (cursor.moveToNext()) {
                    // Each delete targets a single row by ID, so rows outside the query's
                    // selection are never touched.
                    uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                    output.add(ContentProviderOperation.newDelete(uri).build());
                }
            } finally {
                cursor.close();
            }
        }

        /** Queries the content provider for all user accounts. */
        @WorkerThread
        public static long[] listUserAccountIds(ContentProviderClient provider) {
            Cursor cursor;

            try {
                cursor = ProviderQueries.queryNonNull(provider, AccountContract.contentUri,
                        new String[] { "user_account_id" }, null, null, null
                );
            } catch (RemoteException e) {
                Log.w("DownloadResources", "Unable to list user accounts.", e);
                return new long[0];
            }

            try {
                // The array is sized to the row count, and the loop moves exactly that many times.
                // An empty table gives an empty array, and the cleanup then trims nothing.
                long[] ids = new long[cursor.getCount()];

                for (int i = 0; i < ids.length; ++i) {
                    cursor.moveToNext();
                    ids[i] = cursor.getLong(0);
                }

                return ids;
            } finally {
                cursor.close();
            }
        }

        public final void addStaleSearchDeletes(ContentProviderClient provider,
                ArrayList<ContentProviderOperation> operations) {
            // Chooses search IDs that were started at least six minutes before the start time.
            long minimumAge = startTime - (6L * 60L * 1000L);
            Cursor searchIds;

            try {
                searchIds = ProviderQueries.queryNonNull(provider, ResourceSearches.contentUri,
                        new String[] { "_id" }, "started <= ?",
                        new String[] { Long.toString(minimumAge) }, null
                );
            } catch (RemoteException e) {
                Log.w("DownloadResources", "Unable to query for searches with stale results.", e);
                return;
            }

            try {
                while (searchIds.moveToNext()) {
                    long entry = searchIds.getLong(0);
                    // Only the results of each stale search are deleted; the search row itself
                    // stays. Search rows are limited separately by the per-account trim.
                    Uri uri = ResourceSearches.contentUri.buildUpon().appendPath(Long.toString(entry))
                            .appendPath("resource_search_results").build();
                    operations.add(ContentProviderOperation.newDelete(uri).build());
                }
            } finally {
                searchIds.close();
            }
        }

        @SuppressWarnings("EmptyCatchBlock")
        @Nullable @Override public final Void doInBackground(Void... voids) {
            // Trims the searches and recent downloads of every user account, then deletes the
            // results of stale searches.
            ContentProviderClient provider = contentResolver.acquireContentProviderClient(
                    ResourceSearches.contentUri
            );

            if (provider == null) {
                throw new AssertionError("TAG content provider is unavailable.");
            }

            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                long[] userAccountIds = listUserAccountIds(provider);
                // These argument arrays are reused across iterations. addDeleteOperations reads
                // them before returning, so overwriting them afterwards does not change queued
                // operations.
                String[] accountArgs = new String[1];
                String[] args = new String[2];
                // Only equipment and responder recent downloads are trimmed, 50 per account and
                // type.
                String values[] = {Integer.toString(EntityType.EQUIPMENT.getCode()),
                                   Integer.toString(EntityType.RESPONDER.getCode())
                                  };

                for (long id : userAccountIds) {
                    accountArgs[0] = Long.toString(id);
                    addDeleteOperations(provider, ResourceSearches.contentUri, "user_account_id = ?",
                            accountArgs, "started desc", operations
                    );

                    args[0] = accountArgs[0];

                    for (String entityType : values) {
                        args[1] = entityType;
                        addDeleteOperations(provider, RecentDownloadProvider.contentUri,
                                "user_account_id = ? and entity_type = ?", args,
                                "last_use desc", operations
                        );
                    }
                }

                // Applies all outstanding delete operations.
                if (!operations.isEmpty()) {
                    try {
                        provider.applyBatch(operations);
                    } catch (RemoteException | OperationApplicationException ex) {
                        Log.w("DownloadResources", "Unable to delete some items from the database.", ex);
                    }

                    // The list is cleared so the stale pass starts with no leftover operations.
                    operations.clear();
                }

                addStaleSearchDeletes(provider, operations);

                // Applies the stale search deletes.
                if (!operations.isEmpty()) {
                    try {
                        provider.applyBatch(operations);
                    } catch (RemoteException | OperationApplicationException ex) {
                        Log.w("DownloadResources", "Unable to delete some stale search results.", ex);
                    }

                    operations.clear();
                }
            } finally {
                provider.release();
            }

            return null;
        }

        @Override public final void onCancelled(Void result2) {
            DownloadResourcesService host = taskHost.get();

            if (host != null) {
                // The field is cleared only if it still refers to this task, so a newer cleanup is
                // not forgotten.
                if (host.cleanupTask == this) {
                    host.cleanupTask = null;
                }

                host.scheduleStop();
            }
        }

        @Override public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            DownloadResourcesService host = taskHost.get();

            if (host != null) {
                if (host.cleanupTask == this) {
                    host.cleanupTask = null;
                }

                host.scheduleStop();
            }
        }
    }

    /**
     * Downloads resources in the background.
     */
    public static final class SearchTask extends AsyncTask<Void, Void, SearchState> {

        /** An authenticated session. */
        public final ClientSession session;

        /** A non-null content provider resolver. */
        public final ContentResolver contentResolver;

        /** Creates new fetchers. */
        public final ResourceFetcherFactory fetcherFactory;

        /** A WeakReference of the task host service. */
        public final WeakReference<DownloadResourcesService> taskHost;

        /** The ID of the search. */
        public final long searchId;

        /** A non-null URI for the resource search details. */
        public final Uri searchUri;

        /** A non-null URI for the resources that were downloaded. */
        public final Uri resultsUri;

        public SearchTask(DownloadResourcesService host, Uri uri, long searchId) {
            if (searchId == -1) {
                throw new IllegalArgumentException("searchId is invalid.");
            }

            this.session = host.session;
            this.contentResolver = host.getContentResolver();
            fetcherFactory = host.fetcherFactory;
            taskHost = new WeakReference<>(host);
            this.searchId = searchId;
            this.searchUri = uri;
            this.resultsUri = ResourceSearches.getResultsUri(uri);
        }

        /**
         * Gets the user account that corresponds to the given ID.
         *
         * @param provider a content provider client
         * @param accountId a user account ID
         * @return a user account matching {@code accountId} or {@code null} if no account
         * corresponds to the ID
         */
        @Nullable @WorkerThread
        public static Account getAccount(ContentProviderClient provider, long accountId)
                throws RemoteException {
            Uri uri = ContentUris.withAppendedId(AccountContract.contentUri, accountId);
            Cursor cursor = ProviderQueries.queryNonNull(provider, uri,
                    new String[] { "account_name", "account_type" }, null, null, null);

            try {
                boolean found = cursor.moveToFirst();
                return found ? new Account(cursor.getString(0), cursor.getString(1)) : null;
            } finally {
                cursor.close();
            }
        }

        /**
         * Gets the details for the search.
         *
         * @param provider a non-null content provider client
         * @return the search details or {@code null} if the search ID is not recognized
         */
        @Nullable @WorkerThread
        public final SearchState loadSearchState(ContentProviderClient provider)
                throws RemoteException {
            int lastSortWeight;
            // New results are weighted after the highest sort weight already in the results table.
            Cursor query = ProviderQueries.queryNonNull(provider, resultsUri,
                    new String[] { "max(sort_weight)" }, null, null, null);

            try {
                // max() always returns one row. On an empty results table the value is NULL, and a
                // negative result is clamped to 0 by SearchState.
                lastSortWeight = query.moveToFirst() ? query.getInt(0) : 0;
            } finally {
                query.close();
            }

            query = ProviderQueries.queryNonNull(provider, searchUri,
                    new String[] { "entity_type", "last_page", "query", "results_per_page", "total_pages",
                            "total_results", "user_account_id" }, null, null, null);

            try {
                boolean moved = query.moveToFirst();
                // Column indexes in SearchState(int, Cursor) follow this projection order, so the
                // two must change together.
                return moved ? new SearchState(lastSortWeight, query) : null;
            } finally {
                query.close();
            }
        }

        /**
         * Downloads a page from the search, updates the content tables with the results, and
         * returns an object describing the new search state. {@code null} is returned if some of
         * the downloaded resources could not be serialized.
         *
         * @param provider a non-null content provider client
         * @param fetcher a non-null fetcher
         * @param account a non-null user account
         * @param state a non-null state of the search
         */
        @Nullable @WorkerThread
        public final <O extends WebResource> SearchState fetchPage(ContentProviderClient provider,
                ResourceFetcher<O> fetcher, Account account, SearchState state)
                throws WebException, RemoteException, OperationApplicationException {
            long start = System.currentTimeMillis();

            // Downloads the page from the server.
            ListRequestContent content = new ListRequestContent.Builder()
                    .setPageNumber(state.lastPage + 1)
                    .setRecordsPerPage(state.resultsPerPage)
                    .setSearchText(state.searchText)
                    .build();
            ListResourceRequest<O, ? extends ListRequest.Response<O>> request = fetcher.createRequest(content);
            ListRequest.Response<O> response = session.sendAndUnwrap(account, request);

            // Gathers the information needed to create the update operations.
            PageResult<O> page = new PageResult<>(response);
            List<O> resources = page.content;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(resources.size() + 1);
            // Reuses variables.
            Integer entityType = state.entityType.getCode();
            // Boxed once so every insert below reuses the same values.
            Long searchId = this.searchId;
            Gson gson = GsonHolder.getGson();

            if (gson == null) {
                throw new NullPointerException("gson is null.");
            }

            // Inserts all the entities.
            int sortWeight = state.sortWeight + 1;
            // This holds the server's page count; it is compared with the stored total_pages
            // below.
            int lastSortWeight = page.pageCount;
            boolean totalChanged = state.totalResults != page.totalRecords;
            ByteArrayOutputStream jsonBuffer = new ByteArrayOutputStream(512);
            OutputStreamWriter jsonWriter = new OutputStreamWriter(
                    jsonBuffer, StandardCharsets.UTF_8
            );

            try {
                for (O resource : resources) {
                    byte[] data;

                    if (resource == null) {
                        data = new byte[0];
                    } else {
                        // One writer and buffer are reused for every resource. The reset clears
                        // the previous resource's bytes, and the flush pushes the writer's
                        // buffered characters into jsonBuffer before they are copied.
                        jsonBuffer.reset();
                        gson.toJson(resource, jsonWriter);
                        jsonWriter.flush();
                        data = jsonBuffer.toByteArray();
                    }

                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(resultsUri)
                            .withValue("entity_type", entityType)
                            .withValue("resource_data", data)
                            .withValue("resource_id", resource.getId().getAsLong())
                            .withValue("resource_searches_id", searchId)
                            .withValue("sort_weight", sortWeight++);
                    // The common columns are set first; each fetcher then adds its type-specific
                    // text columns.
                    fetcher.populateValues(builder, resource);
                    operations.add(builder.build());
                }
            } catch (IOException e) {
                Log.w("DownloadResources", "Unable to serialize one of the search results.", e);
                // Nothing from this page is written, including the last_page update. A later
                // request therefore fetches the same page again.
                return null;
            } finally {
                try {
                    jsonWriter.close();
                } catch (IOException ignored) {
                }
            }

            // last_page_retrieved records the time before the request was sent, not when it
            // completed.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(searchUri)
                    .withValue("last_page", state.lastPage + 1)
                    .withValue("last_page_retrieved", start);

            if (state.totalPages != lastSortWeight) {
                builder.withValue("total_pages", lastSortWeight);
            }

            if (totalChanged) {
                builder.withValue("total_results", page.totalRecords);
            }

            operations.add(builder.build());
            // Inserts and the search-row update are applied in one batch.
            provider.applyBatch(operations);
            // sortWeight - 1 is the last weight assigned. With an empty page it equals
            // state.sortWeight.
            return new SearchState(state, page, sortWeight - 1);
        }

        @SuppressWarnings("EmptyCatchBlock")
        @Nullable @Override public final SearchState doInBackground(Void... voids) {
            // Opens a provider client.
            ContentProviderClient provider = contentResolver.acquireContentProviderClient(
                    AccountContract.contentUri
            );

            if (provider == null) {
                throw new AssertionError("TAG content provider is unavailable.");
            }

            SearchState searchResult;

            try {
                SearchState searchState = loadSearchState(provider);
                long searchId = this.searchId;

                if (searchState == null) {
                    Log.w("DownloadResources", String.format("A search with ID %d does not exist.", searchId));
                    searchResult = null;
                } else {
                    long accountId = searchState.userAccountId;

                    // A totalPages of 0 means no page has reported a count yet, so fetching
                    // proceeds. For example, totalPages 3 with lastPage 3 stops here.
                    if (searchState.totalPages > 0 && searchState.totalPages <= searchState.lastPage) {
                        // All of the pages have been downloaded.
                        Log.w("DownloadResources",
                                String.format("All pages for search %d have been retrieved.", searchId));
                        searchResult = null;
                    } else {
                        Account account = getAccount(provider, accountId);

                        if (account == null) {
                            Log.e("DownloadResources",
                                    String.format("A user account with ID %d does not exist.",
                                            accountId
                                    ));
                            searchResult = null;
                        } else {
                            ResourceFetcher<?> fetcher = fetcherFactory.getFetcher(
                                    searchState.entityType);
                            // Only one page is downloaded per task.
                            searchResult = fetchPage(provider, fetcher, account, searchState);
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.e("DownloadResources", "Error communicating with content provider.", e);
                searchResult = null;
            } catch (OperationApplicationException e) {
                Log.e("DownloadResources", "Unable to update the database with the search results.", e);
                searchResult = null;
            } catch (WebException e) {
                Log.e("DownloadResources", "Unable to communicate with the server.", e);
                searchResult = null;
            } finally {
                provider.release();
            }

            return searchResult;
        }

        @Override public final void onCancelled() {
            DownloadResourcesService host = taskHost.get();

            if (host != null) {
                // A cancelled search sends no broadcast; it is only untracked so the service can
                // stop.
                host.searchTasks.remove(searchId);
                host.scheduleStop();
            }
        }

        @Override public final void onPostExecute(SearchState result) {
            super.onPostExecute(result);
            DownloadResourcesService host = taskHost.get();

            if (host != null) {
                boolean succeeded = result != null;

                // Any failure, including an unknown search or a search with every page already
                // retrieved, reports search_succeeded as false.
                host.broadcastManager.sendBroadcast(
                        new Intent("com.belrivia.collector.RESOURCE_SEARCH").setData(searchUri)
                                .putExtra("com.belrivia.collector.search_succeeded", succeeded)

                );

                // The task is removed before scheduleStop() so the idle check no longer counts it.
                host.searchTasks.remove(searchId);
                host.scheduleStop();
            }
        }
    }

    /**
     * Stores generated assignment objects in the search table.
     */
    public static final class AssignmentFetcher extends ResourceFetcher<ResourceAssignment> {

        @NonNull @Override public final ListResourceRequest<ResourceAssignment, ? extends ListRequest.Response<ResourceAssignment>> createRequest(
                ListRequestContent content) {
            return ListResourceRequest.createAssignmentSearchInstance(content);
        }

        @Override public final void populateValues(@NonNull ContentProviderOperation.Builder builder,
                @NonNull ResourceAssignment resource) {
            builder.withValue("text1", resource.getName());
        }
    }

    /**
     * Stores generated equipment objects in the search table.
     */
    public static final class EquipmentFetcher extends ResourceFetcher<ResourceEquipment> {

        /** A non-null map of NIMS IDs to NIMS equipment names. */
        public final SparseArray<String> nimsTypeNames;

        /**
         * Initializes {@link #nimsTypeNames}.
         *
         * @param equipmentNames a non-null map of NIMS IDs to NIMS equipment names
         */
        public EquipmentFetcher(@NonNull SparseArray<String> equipmentNames) {
            this.nimsTypeNames = equipmentNames;
        }

        @NonNull @Override public final ListResourceRequest<ResourceEquipment, ? extends ListRequest.Response<ResourceEquipment>> createRequest(
                ListRequestContent content) {
            return ListResourceRequest.createEquipmentSearchInstance(content);
        }

        @Override public final void populateValues(@NonNull ContentProviderOperation.Builder builder,
                @NonNull ResourceEquipment resource) {
            OrganizationContent orgContent = resource.getOrganization();
            // A missing organization, and below a NIMS type with no name, are stored as empty
            // strings.
            String orgName = orgContent != null ? orgContent.getName() : "";
            String nimsType = nimsTypeNames.get(resource.getNimsType());

            builder.withValue("text1", resource.getDescription()).withValue("text2", orgName)
                    .withValue("text3", nimsType != null ? nimsType : "");
        }
    }

    /**
     * Constructs instances based on an {@link EntityType} argument.
     */
    public static final class ResourceFetcherFactory {

        /** A non-null, application context. */
        public final Context appContext;

        /** Used to retrieve ready-to-use fetchers. */
        public final EnumMap<EntityType, ResourceFetcher<?>> fetchers = new EnumMap<>(EntityType.class);

        /**
         * Initializes the fetcher factory.
         *
         * @param context a non-null context
         */
        public ResourceFetcherFactory(@NonNull Context context) {
            // The application context is held so the cached fetchers do not keep the service
            // alive.
            appContext = context.getApplicationContext();
        }

        /**
         * Gets an instance created for the given entity.
         *
         * @param type a non-null entity type
         * @return a non-null resource fetcher
         */
        @NonNull public final ResourceFetcher<?> getFetcher(@NonNull EntityType type) {
            if (type == null) {
                throw new NullPointerException("entityType is null.");
            }

            ResourceFetcher<?> fetcher;

            // getFetcher() is called from search tasks running in parallel on the thread pool. The
            // lock ensures each type's fetcher is created once and then shared.
            synchronized (fetchers) {
                fetcher = fetchers.get(type);

                if (fetcher == null) {
                    switch (type) {
                        case EQUIPMENT:
                            SparseArray<String> names = NimsTypes.names(appContext.getResources());
                            fetcher = new EquipmentFetcher(names);
                            break;
                        case RESPONDER:
                            fetcher = new ResponderFetcher();
                            break;
                        case ASSIGNMENT:
                            fetcher = new AssignmentFetcher();
                            break;
                        default:
                            throw new IllegalArgumentException(String.format(
                                    "The entity type %s is not supported.", type));
                    }

                    fetchers.put(type, fetcher);
                }
            }

            return fetcher;
        }
    }

    /**
     * Stores generated responder objects in the search table.
     */
    public static final class ResponderFetcher extends ResourceFetcher<ResourceResponder> {

        @NonNull @Override public final ListResourceRequest<ResourceResponder, ? extends ListRequest.Response<ResourceResponder>> createRequest(
                ListRequestContent content) {
            return ListResourceRequest.createResponderSearchInstance(content);
        }

        @Override public final void populateValues(@NonNull ContentProviderOperation.Builder builder,
                @NonNull ResourceResponder resource) {
            OrganizationContent orgContent = resource.getOrganization();
            String orgName = orgContent != null ? orgContent.getName() : "";

            builder.withValue("text1", StringUtils.join(resource.getFirstName(), resource.getLastName()))
                    .withValue("text2", orgName).withValue("text3", resource.getRank())
                    .withValue("verification_status", resource.getVerificationStatus());
        }
    }

    /**
     * Downloads and saves responses.
     *
     * @param <O> the type of resources downloaded
     */
    public static abstract class ResourceFetcher<O extends WebResource> {

        /**
         * Creates a new request for all resources of this entity type that match the search
         * parameters within '{@code content}'.
         *
         * @param content a non-null request parameter set
         * @return a non-null request
         */
        @NonNull
        public abstract ListResourceRequest<O, ? extends ListRequest.Response<O>> createRequest(
                ListRequestContent content);

        /**
         * Populates additional fields for a resource.
         *
         * @param builder a non-null content builder
         * @param resource a non-null resource
         */
        public abstract void populateValues(@NonNull ContentProviderOperation.Builder builder,
                @NonNull O resource);
    }

    /**
     * Stores the data of one of the downloaded result pages.
     */
    public static final class PageResult<O extends WebResource> {

        /** The downloaded resources. */
        @Nullable public final List<O> content;

        /** The total number of pages. */
        public final int pageCount;

        /** The page number of this portion of the results. */
        public final int pageNumber;

        /** The total number of records available from the server. */
        public final int totalRecords;

        /**
         * Initializes the entire class.
         */
        public PageResult(@NonNull ListRequest.Response<O> response) {
            this.pageCount = response.getPageCount();
            this.pageNumber = response.getPageNumber();
            this.content = response.getContent();
            this.totalRecords = response.getTotalRecords();
        }
    }

    /**
     * Records the page details and server side search arguments for a single server search.
     */
    public static final class SearchState {

        /** The entity type of the search results. */
        public final EntityType entityType;

        /** The search text. */
        @Nullable public final String searchText;

        /** The ID of the user account that performed the search. */
        public final long userAccountId;

        /** The last page retrieved. */
        public final int lastPage;

        /** The total number of available pages. */
        public final int totalPages;

        /** The total number of available results. */
        public final int totalResults;

        /** The number of results requested per page. */
        public final int resultsPerPage;

        /** The last weight to be assigned to a result. */
        public final int sortWeight;

        /**
         * Creates a new instance.
         *
         * @param sourceState a non-null source state
         * @param page non-null details of the desired result set
         * @param sortWeight the sort weight of the last record in '{@code page}'
         */
        public SearchState(@NonNull SearchState sourceState, @NonNull PageResult<?> page, int sortWeight) {
            this.entityType = sourceState.entityType;
            this.sortWeight = sortWeight;
            // lastPage takes the page number the server reported, not the requested number.
            this.lastPage = page.pageNumber;
            this.searchText = sourceState.searchText;
            this.resultsPerPage = sourceState.resultsPerPage;
            this.totalPages = page.pageCount;
            this.totalResults = page.totalRecords;
            this.userAccountId = sourceState.userAccountId;
        }

        /**
         * Initializes the entire class.
         *
         * @param initialWeight the initial sort weight value. Negative values will be replaced
         * with 0.
         * @param cursor a cursor positioned on a row of the search details
         */
        public SearchState(int initialWeight, @NonNull Cursor cursor) {
            // A negative weight is replaced with 0, so the first inserted result gets weight 1.
            this.sortWeight = Math.max(initialWeight, 0);
            this.entityType = EntityType.checkCode(cursor.getInt(0));
            this.lastPage = cursor.getInt(1);
            this.searchText = cursor.getString(2);
            this.resultsPerPage = cursor.getInt(3);
            this.totalPages = cursor.getInt(4);
            this.totalResults = cursor.getInt(5);
            this.userAccountId = cursor.getLong(6);
        }
    }
}
