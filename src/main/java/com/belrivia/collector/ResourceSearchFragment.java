/*
 * Runs a search for responders or equipment through a content provider and shows its stored
 * results in the list built by the base class. filter hands the typed text to a SearchTask, which
 * on a background thread reuses the stored search for the same account, query and type, resets it
 * when forced or older than five minutes, or inserts a new one. On success the record becomes
 * currentSearch, two cursor loaders are restarted on its search row and result rows, and
 * DownloadResourcesService is started when no page has been retrieved yet. Scrolling to the end of
 * the list asks the service for another page, and local broadcasts from the service drive the
 * refresh indicator or show a failure message. searchState records whether a task waits for an
 * account id or has already been executed; onItemSelected releases a waiting task.
 */
package com.belrivia.collector;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.belrivia.collector.services.DownloadResourcesService;
import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ProviderQueries;

import provider.contracts.ResourceLinkTable;
import provider.contracts.ResourceSearches;
import ui.holder.DataSource;
import ui.holder.EntityAdapter;
import app.values.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A fragment that shows responders or equipment from a search.
 */

public final class ResourceSearchFragment extends ResourceListFragment
	implements LoaderManager.LoaderCallbacks {

	private static final String TAG = "DownloadResources";

	/**
	 * Loader ids: LOADER_SEARCH watches the single search row so the page counters in
	 * currentSearch stay current, and LOADER_RESULTS watches the result rows shown in the list.
	 */
	private static final int LOADER_SEARCH = 1;
	private static final int LOADER_RESULTS = 2;

	/**
	 * Values of searchState: NONE means no task is held, PENDING means searchTask is built but
	 * waits for an account id before execute, and QUEUED means searchTask has been executed and
	 * has not yet finished or been cancelled.
	 */
	private static final int SEARCH_NONE = 0;
	private static final int SEARCH_PENDING = 1;
	private static final int SEARCH_QUEUED = 2;

	private EntityType entityType;
	private SearchTask searchTask;

	private int searchState;
	/**
	 * Adapter partition filled by this page: 0 for responders, 1 for equipment, as chosen in
	 * onCreate.
	 */
	private int entityIndex;

	/**
	 * View returned by the base onCreateView, kept as the Snackbar anchor; it is null between
	 * onDestroyView and the next onCreateView.
	 */
	private View rootView;

	/**
	 * Search whose rows the loaders display; it is null until the first task succeeds and is kept
	 * across recreation through the saved state.
	 */
	private SearchRecord currentSearch;

	/**
	 * One stored search row together with its two content URIs, parcelable so it can be saved in
	 * the fragment state.
	 */
	public static final class SearchRecord implements Parcelable {

		private long searchId;
		private String query;
		private long started;
		/**
		 * A value of zero means no page has been downloaded; onPostExecute starts the service on
		 * zero, and onLoadFinished stops the indicator when the value grows.
		 */
		private long lastPageRetrieved;
		/**
		 * The scroll listener asks for more pages only while lastPage is below totalPages.
		 */
		private int lastPage;
		private int totalPages;

		private Uri resultsUri;
		private Uri searchUri;

		/**
		 * The column order must match the projections in findOrResetSearch and in onCreateLoader
		 * for LOADER_SEARCH: _id, last_page, last_page_retrieved, query, started, total_pages.
		 */
		void loadFromCursor(Cursor cursor) {

			Uri contentUri = ResourceSearches.contentUri;

			this.searchId = cursor.getLong(0);
			this.lastPage = cursor.getInt(1);
			this.lastPageRetrieved = cursor.getLong(2);
			this.query = cursor.getString(3);
			this.started = cursor.getLong(4);
			this.totalPages = cursor.getInt(5);
			// For example, id 42 gives contentUri/42; the receiver compares this URI with the data
			// of each broadcast.
			this.searchUri = ContentUris.withAppendedId(contentUri, this.searchId);

			// For example, id 42 gives contentUri/42/resource_search_results.
			this.resultsUri = contentUri.buildUpon()
				.appendPath(Long.toString(this.searchId))
				.appendPath("resource_search_results")
				.build();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			// Both URIs are written without a null check, so a record must have them set before it
			// is parceled; loadFromCursor and createSearch set both.
			dest.writeLong(searchId);
			dest.writeInt(lastPage);
			dest.writeLong(lastPageRetrieved);
			dest.writeString(query);
			dest.writeLong(started);
			dest.writeInt(totalPages);
			searchUri.writeToParcel(dest, flags);
			resultsUri.writeToParcel(dest, flags);
		}

		public static final Parcelable.Creator<SearchRecord> CREATOR =
			new Creator<SearchRecord>() {
				@Override
				public SearchRecord createFromParcel(Parcel source) {
					// Reads the fields in exactly the order writeToParcel writes them; changing
					// one side alone corrupts every later field.
					SearchRecord result = new SearchRecord();
					result.searchId = source.readLong();
					result.lastPage = source.readInt();
					result.lastPageRetrieved = source.readLong();
					result.query = source.readString();
					result.started = source.readLong();
					result.totalPages = source.readInt();
					result.searchUri = Uri.CREATOR.createFromParcel(source);
					result.resultsUri = Uri.CREATOR.createFromParcel(source);
					return result;
				}

				@Override
				public SearchRecord[] newArray(int size) {
					return new SearchRecord[size];
				}
			};
	}

	/**
	 * Handles status broadcasts from the download service; it is registered in onCreateView and
	 * unregistered in onDestroyView.
	 */
	private final class SearchStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			ResourceSearchFragment fragment = ResourceSearchFragment.this;
			if (adapter == null) {
				// This fragment is not running anymore.
				return;
			}

			Uri uri = intent.getData();
			// Broadcasts are matched to a search by their data URI, so with no current search
			// every broadcast is ignored.
			if (currentSearch == null || !currentSearch.searchUri.equals(uri)) {
				// The status does not apply to this search.
				// It may apply to another search.
				return;
			}

			final String action = intent.getAction();
			if (action == null) {
				throw new AssertionError("Broadcast action is null.");
			}

			// A status broadcast with no completion extra counts as completed and hides the
			// indicator; a search broadcast with no success extra counts as a failure, while on
			// success the indicator is left for onLoadFinished to clear.
			switch (action) {
				case "com.belrivia.collector.RESOURCE_SEARCH_STATUS":
					boolean isCompleted = intent.getBooleanExtra(
						"com.belrivia.collector.is_search_complete",
						true
					);
					fragment.setRefreshing(!isCompleted);
					break;
				case "com.belrivia.collector.RESOURCE_SEARCH":
					boolean isSuccess = intent.getBooleanExtra(
						"com.belrivia.collector.search_succeeded",
						false
					);
					if (!isSuccess) {
						fragment.setRefreshing(false);
						Snackbar.make(
							fragment.rootView,
							R.string.err_search_failed,
							Snackbar.LENGTH_LONG
						).show();
					}
					break;
				default:
					throw new AssertionError(
						String.format("Unsupported broadcast action \"%s\".", action)
					);
			}
		}
	}

	private LocalBroadcastManager broadcastManager;
	private SearchStatusReceiver receiver;

	/**
	 * Holds the fragment only weakly so a pending background query does not keep a destroyed
	 * fragment alive; the resolver and entity type are captured up front on the main thread.
	 */
	private static final class SearchTask extends AsyncTask<Void, Void, ResourceSearchFragment.SearchRecord> {

		private final WeakReference<ResourceSearchFragment> fragmentRef;
		private final ContentResolver resolver;
		private final EntityType entityType;
		private final boolean forceRefresh;
		private final long startedTime;
		private final String query;
		/**
		 * Not final because onPreExecute fills it; it stays 0 when the fragment is already gone by
		 * then.
		 */
		private long userAccountId;

		SearchTask(ResourceSearchFragment fragment, String search, boolean forceRefresh) {

			this.resolver = fragment.requireContext().getContentResolver();
			this.entityType = fragment.entityType;
			this.fragmentRef = new WeakReference<>(fragment);
			this.forceRefresh = forceRefresh;
			// The text is trimmed, then searched and stored as the query.
			this.query = StringUtils.trim(search);
			this.startedTime = System.currentTimeMillis();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			final ResourceSearchFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.adapter.clearChecked();
				// Read here rather than in the constructor because a PENDING task is built before
				// the account id is known; onItemSelected sets accountId before calling execute.
				this.userAccountId = fragment.accountId;
			}
		}

		@Override
		protected SearchRecord doInBackground(Void[] params) {

			SearchRecord result = null;

			try (ContentProviderClient client = resolver.acquireContentProviderClient(ResourceSearches.contentUri)) {
				if (client == null) {
					throw new AssertionError("TAG content provider is unavailable.");
				}
				// A stored search is reused first; a new row is inserted when none matches or when
				// the lookup query itself failed.
				result = findOrResetSearch(client);
				if (result == null) {
					result = createSearch(client);
				}
			}

			return result;
		}

		/**
		 * Creates a new search with the given parameters.
		 *
		 * @param client A content provider client.
		 * @return The new search, or {@code null} on error.
		 */
		private SearchRecord createSearch(ContentProviderClient client) {

			ContentValues values = new ContentValues(5);
			values.put("entity_type", this.entityType.getCode());
			values.put("query", this.query);
			// Each search asks for 50 results per page; the scroll listener caps the list at 1000
			// items, which is 20 such pages.
			values.put("results_per_page", 50);
			values.put("started", this.startedTime);
			values.put("user_account_id", this.userAccountId);

			Uri uri;
			try {
				uri = client.insert(ResourceSearches.contentUri, values);
			} catch (RemoteException e) {
				Log.w(TAG, "Unable to create a new search.", e);
				return null;
			}

			// A new record starts with all counters at zero, so onPostExecute starts its first
			// download.
			SearchRecord result = new SearchRecord();
			result.searchId = ContentUris.parseId(uri);
			result.lastPage = 0;
			result.lastPageRetrieved = 0;
			result.query = this.query;
			result.started = this.startedTime;
			result.totalPages = 0;

			result.searchUri = uri;
			result.resultsUri = ResourceSearches.getResultsUri(uri);

			return result;
		}

		/**
		 * Finds an existing search, or resets one if its cached time expired.
		 *
		 * @param client A content provider client.
		 * @return The search that exists or was reset, or {@code null} if one doesn't exist.
		 */
		private SearchRecord findOrResetSearch(ContentProviderClient client) {

			final String[] projection = new String[]{
				"_id",
				"last_page",
				"last_page_retrieved",
				"query",
				"started",
				"total_pages"
			};

			Cursor cursor;
			try {
				// Matches on account id, the trimmed query text and the entity type code; only the
				// first matching row is used.
				cursor = ProviderQueries.queryNonNull(
					client,
					ResourceSearches.contentUri,
					projection,
					"user_account_id = ? and query = ? and entity_type = ?",
					new String[]{
						Long.toString(this.userAccountId),
						this.query,
						Integer.toString(this.entityType.getCode())
					},
					null
				);
			} catch (RemoteException e) {
				Log.w(TAG, "Query for existing search failed.", e);
				return null;
			}

			SearchRecord result;
			try {
				// No matching row returns null, which makes doInBackground insert a new search.
				if (!cursor.moveToFirst()) {
					return null;
				}

				result = new SearchRecord();
				result.loadFromCursor(cursor);
			} finally {
				cursor.close();
			}

			// 300000 ms is five minutes; for example, a search started at 1,000,000 checked at
			// 1,400,000 gives 1,000,000 < 1,100,000, so it is reset.
			if (this.forceRefresh ||
				result.started < this.startedTime - 300000L) {

				// Reset the search if it is old or a refresh is forced.
				ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);

				// The batch zeroes the counters on the search row and deletes its cached result
				// rows, so the next download fills the list from the first page.
				operations.add(
					ContentProviderOperation.newUpdate(result.searchUri)
						.withValue("last_page", 0)
						.withValue("last_page_retrieved", 0)
						.withValue("started", this.startedTime)
						.withValue("total_pages", 0)
						.withValue("total_results", 0)
						.build()
				);

				operations.add(
					ContentProviderOperation.newDelete(result.resultsUri)
						.build()
				);

				// A failed batch is only logged; the record below still reports the reset
				// counters, so onPostExecute will start a download.
				try {
					client.applyBatch(operations);
				} catch (RemoteException | OperationApplicationException e) {
					Log.w(TAG, "Unable to reset search.", e);
				}

				// The in-memory record mirrors the reset so lastPageRetrieved is zero and
				// onPostExecute starts a new download.
				result.lastPage = 0;
				result.lastPageRetrieved = 0;
				result.started = this.startedTime;
				result.totalPages = 0;
			}

			return result;
		}

		@Override
		protected void onPostExecute(SearchRecord result) {

			super.onPostExecute(result);

			ResourceSearchFragment fragment = fragmentRef.get();
			// filter may have replaced or cancelled this task, so only the task still held in
			// searchTask may change the fragment.
			if (fragment == null || fragment.searchTask != this) {
				// The fragment is gone or this task is not current anymore.
				return;
			}

			// State is cleared before the result is handled so a later filter call starts from
			// SEARCH_NONE.
			fragment.searchState = SEARCH_NONE;
			fragment.searchTask = null;

			if (result == null) {

				Snackbar.make(
					fragment.rootView,
					R.string.err_init_search,
					Snackbar.LENGTH_LONG
				).show();
				fragment.setRefreshing(false);

			} else {

				fragment.currentSearch = result;
				// Restarted rather than initialized because the previous loaders may point at
				// another search's URIs.
				fragment.startLoaders(result, true);

				// Zero means nothing was downloaded yet, for a new or reset search; a reused
				// search younger than five minutes shows its cached rows without a request.
				if (result.lastPageRetrieved == 0) {
					fragment.setRefreshing(true);
					Context context = fragment.requireActivity();
					context.startService(
						new Intent(context, DownloadResourcesService.class)
							.setAction("com.belrivia.collector.RESOURCE_SEARCH")
							.setData(result.searchUri)
					);
				}
			}
		}

		@Override
		protected void onCancelled(SearchRecord result) {

			// Runs instead of onPostExecute after cancel; a task that was replaced fails the check
			// and leaves its replacement's state alone.
			ResourceSearchFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.searchTask != this) {
				// The fragment is gone or this task is not current anymore.
				return;
			}

			fragment.searchState = SEARCH_NONE;
			fragment.searchTask = null;
		}
	}


	/**
	 * A listener class used to request further pages of results.
	 */
	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		// Requests the next page when the user scrolls forward to the very end; each check below
		// returns early when that is not the case.
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			if (dx <= 0 && dy <= 0) {
				// The list was not scrolled forward.
				return;
			}
			ResourceSearchFragment fragment = ResourceSearchFragment.this;
			// The refresh indicator doubles as the in-flight flag: it is set before each service
			// request and cleared by the receiver or onLoadFinished.
			if (fragment.refreshLayout.isRefreshing()) {
				// A search is already underway.
				return;
			}
			SearchRecord currentSearch = fragment.currentSearch;
			if (currentSearch == null) {
				// There is no active search.
				return;
			}
			// For example, lastPage 3 with totalPages 3 means nothing is left to fetch.
			if (currentSearch.lastPage >= currentSearch.totalPages) {
				// All pages have already been retrieved.
				return;
			}
			RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
			if (!(layoutManager instanceof LinearLayoutManager)) {
				throw new AssertionError("Unexpected LayoutManager type.");
			}
			int itemCount = layoutManager.getItemCount();
			LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;
			// The last adapter item must be completely visible; with 50 items, lastPosition must
			// be 49.
			int lastPosition = linearManager.findLastCompletelyVisibleItemPosition();
			if (lastPosition < itemCount - 1) {
				// The last item in the adapter is not completely displayed.
				return;
			}
			if (itemCount >= 1000) {
				// No more search results should display because
				// the maximum amount were reached.
				return;
			}

			// Set before starting the service so further scroll events return at the isRefreshing
			// check.
			fragment.setRefreshing(true);
			Uri searchUri = fragment.currentSearch.searchUri;
			Context context = (DownloadResourcesActivity) fragment.requireActivity();
			context.startService(
				new Intent(context, DownloadResourcesService.class)
					.setAction("com.belrivia.collector.RESOURCE_SEARCH")
					.setData(searchUri)
			);
		}
	};

	/**
	 * Called by the fragment after it has been attached to its parent activity.
	 */
	@Override
	public void onCreate(Bundle state) {

		// The base onCreate has already built the adapter through configureAdapter, so it can be
		// given data sources below.
		super.onCreate(state);

		Bundle arguments = getArguments();
		if (arguments == null) {
			throw new NullPointerException("No arguments provided.");
		}

		EntityType entityType = EntityType.checkCode(arguments.getInt(
			"entity_type"
		));
		this.entityType = entityType;

		switch (entityType) {
			case RESPONDER:
				entityIndex = 0;
				break;
			case EQUIPMENT:
				entityIndex = 1;
				break;
			default:
				throw new IllegalArgumentException("Unsupported entity type in arguments.");
		}
		// This page fills one partition; the other stays empty, so a search with no match shows
		// the empty message.
		adapter.setDataSource(1 - entityIndex, DataSource.EMPTY);

		// A saved search is restored here; onCreateView then reconnects the loaders to it.
		if (state != null) {
			currentSearch = state.getParcelable("search");
		}
		searchTask = null;
		searchState = SEARCH_NONE;
		// -1 means no account is known yet, which makes filter hold its task in SEARCH_PENDING.
		accountId = -1;
	}

	/**
	 * Inflates and initializes the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

		// The base onCreateView sets the account id and may already call filter with the
		// activity's current query, before the scroll listener and receiver are added.
		rootView = super.onCreateView(inflater, container, state);
		recyclerView.addOnScrollListener(scrollListener);

		// The manager and receiver are created once per fragment and reused across view
		// recreations, while registration is repeated in each onCreateView to pair with the
		// unregister in onDestroyView.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(requireContext());
			receiver = new SearchStatusReceiver();
		}
		// Only broadcasts whose data URI lies under the searches content URI and whose type is the
		// search item type reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belrivia.collector.RESOURCE_SEARCH");
		filter.addAction("com.belrivia.collector.RESOURCE_SEARCH_STATUS");
		Uri uri = ResourceSearches.contentUri;
		filter.addDataScheme(uri.getScheme());
		filter.addDataAuthority(uri.getAuthority(), null);
		filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
		try {
			// The MIME type is a fixed, well-formed literal, so this exception is not expected.
			filter.addDataType("vnd.android.cursor.item/resource_search");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError();
		}
		broadcastManager.registerReceiver(receiver, filter);

		if (currentSearch != null) {
			// initLoader reattaches to loaders that survived recreation instead of reloading them.
			startLoaders(currentSearch, false);
			// The service answers whether the search is still downloading, which sets the refresh
			// indicator through the receiver.
			Context context = requireContext();
			context.startService(
				new Intent(context, DownloadResourcesService.class)
					.setAction("com.belrivia.collector.RESOURCE_SEARCH_STATUS")
					.setData(currentSearch.searchUri)
			);
		}
		return rootView;
	}

	/**
	 * Sets the fragment's view to {@code null}.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
	}

	/**
	 * Cancels the running search task so that its callbacks do not run on a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (searchTask != null) {
			// A cancelled task runs onCancelled instead of onPostExecute.
			searchTask.cancel(true);
		}
	}

	/**
	 * Saves current state for later restoration.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {

		super.onSaveInstanceState(state);

		SearchRecord search = currentSearch;
		if (search != null) {
			state.putParcelable("search", search);
		}
	}

	@Override
	public void filter(String query, boolean forceSearch) {

		// For example, typing while a task is PENDING only swaps the unexecuted task, while typing
		// while QUEUED cancels the running task and executes a new one.
		switch (searchState) {
			case SEARCH_NONE:
				SearchRecord search = currentSearch;
				// An unforced call with the same text as the shown search does nothing; a forced
				// call, as from onRefresh, always builds a new task.
				if (search != null && search.query.contentEquals(query) && !forceSearch) {
					// A search was executed previously for the same text.
					// The results are probably already displayed.
					return;
				}
				searchTask = new SearchTask(this, query, forceSearch);
				if (accountId != -1) {
					searchState = SEARCH_QUEUED;
					searchTask.execute();
				} else {
					searchState = SEARCH_PENDING;
				}
				break;
			case SEARCH_PENDING:
				// The pending task was never executed, so it is replaced without being cancelled.
				if (searchTask.query.contentEquals(query) && !forceSearch) {
					// The current search task searches for that query.
					// No need to replace it with a same or similar task.
					return;
				}
				searchTask = new SearchTask(this, query, forceSearch);
				break;
			case SEARCH_QUEUED:
				// A replaced task's later callbacks are ignored through the searchTask != this
				// check.
				if (forceSearch || !searchTask.query.contentEquals(query)) {
					searchTask.cancel(true);
					searchTask = new SearchTask(this, query, forceSearch);
					searchTask.execute();
				}
				break;
			default:
				Log.e(TAG, "State of search task is invalid.");
		}
	}

	@Override
	public Uri getSearchUri() {
		return ResourceLinkTable.contentUri;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		// startLoaders always supplies search_uri; for LOADER_RESULTS it holds the results URI.
		Uri uri = args.getParcelable("search_uri");
		if (uri == null) {
			throw new IllegalArgumentException("Bundle does not contain a value for search_uri.");
		}

		String[] projection = null;
		String sortOrder = null;

		switch (id) {
			case LOADER_SEARCH:
				projection = new String[]{
					"_id",
					"last_page",
					"last_page_retrieved",
					"query",
					"started",
					"total_pages"
				};
				break;
			case LOADER_RESULTS:
				// Includes verification_status, so each ResourceRow reads seven columns; rows come
				// sorted by sort_weight.
				projection = getResourceProjection(true);
				sortOrder = "sort_weight asc";
				break;
			default:
				throw new IllegalArgumentException("Invalid loader ID.");
		}

		return new CursorLoader(
			requireContext(),
			uri,
			projection,
			null,
			null,
			sortOrder
		);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {

		Cursor cursor = (Cursor)data;
		SearchRecord search;

		switch (loader.getId()) {
			case LOADER_RESULTS:
				// Each new cursor is wrapped in a fresh ResourceCursorAdapter, which reads rows
				// lazily as the list asks for them.
				adapter.setDataSource(entityIndex, new ResourceCursorAdapter(cursor));
				break;
			case LOADER_SEARCH:
				if (!cursor.moveToFirst()) {
					Log.w(TAG, "The search did not exist.");
					break;
				}

				// currentSearch is set before startLoaders in onPostExecute and is the record
				// passed in onCreateView, so it is not null here.
				search = currentSearch;
				long lastPageRetrieved = search.lastPageRetrieved;
				search.loadFromCursor(cursor);

				// When the stored value grows, for example from 0 to a nonzero value after the
				// first page, a page has arrived and the indicator stops.
				if (lastPageRetrieved < search.lastPageRetrieved) {
					setRefreshing(false);
				}
				break;
			default:
				throw new IllegalArgumentException("The loader's ID is not recognized.");
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

		switch (loader.getId()) {
			case LOADER_RESULTS:
				// The old cursor is being released, so the partition is emptied rather than left
				// pointing at it.
				adapter.setDataSource(entityIndex, DataSource.EMPTY);
				break;
			case LOADER_SEARCH:
				// The cursor was cleared.
				// No need to do anything.
				break;
			default:
				throw new IllegalArgumentException("The loader's ID is not recognized.");
		}
	}

	@Override
	protected void configureAdapter(EntityAdapter.Builder builder) {

		super.configureAdapter(builder);

		// Sections are turned off because only one partition ever holds rows.
		builder.setShowSections(false);
	}

	@Override
	public void onItemSelected(long accountId) {

		this.accountId = accountId;
		// A task waiting for an account id is executed now; the base onCreateView calls this with
		// the activity's account.
		if (searchState == SEARCH_PENDING) {
			searchState = SEARCH_QUEUED;
			searchTask.execute();
		}
	}

	@Override
	public void onRefresh() {
		if (currentSearch == null) {
			// There is no search to refresh yet.
			setRefreshing(false);
			return;
		}
		// A forced filter resets the stored search, so the list is downloaded again from the first
		// page.
		filter(currentSearch.query, true);
	}

	/**
	 * Starts or restarts the loaders used to load search data
	 * and search results.
	 *
	 * @param search   A search to use to apply loaders to.
	 * @param restart  A value of {@code true} to restart loaders.
	 *                 A value of {@code false} to start them.
	 */
	private void startLoaders(SearchRecord search, boolean restart) {

		Uri searchUri = search.searchUri;

		Bundle searchArgs = new Bundle(1);
		searchArgs.putParcelable("search_uri", searchUri);

		Uri resultsUri = search.resultsUri;

		Bundle resultArgs = new Bundle(1);
		resultArgs.putParcelable("search_uri", resultsUri);

		LoaderManager loaderManager = LoaderManager.getInstance(this);

		// restartLoader discards previous data for a new search; initLoader keeps loaders and data
		// that already exist.
		if (restart) {
			loaderManager.restartLoader(LOADER_SEARCH, searchArgs, this);
			loaderManager.restartLoader(LOADER_RESULTS, resultArgs, this);
		} else {
			loaderManager.initLoader(LOADER_SEARCH, searchArgs, this);
			loaderManager.initLoader(LOADER_RESULTS, resultArgs, this);
		}
	}

}
