/*
 * Hosts a tabbed ViewPager with one search page per allowed entity type plus a recent-downloads
 * page, keeps the current query and pushes it to every registered ResultsPageListener, and swaps
 * the main toolbar for a selection bar with fades while items are checked. A
 * ResolveSearchResultsTask turns checked row IDs into equipment and responder objects on a
 * background thread, reading each row through a ResultReader. The reader also queues one insert or
 * update into the recent downloads per loaded row, and these are applied as one batch.
 * onSearchFinished then hands the resources to AddDownloadResourcesTask and finishes the activity,
 * or shows a snackbar when nothing was resolved.
 */
package com.belrivia.collector

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ContentProviderClient
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.OperationApplicationException
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.belrivia.auth.ActivityClickListener
import com.belrivia.util.EntityType
import com.belrivia.util.VerifyException
import com.belrivia.util.providers.ProviderQueries
import com.belrivia.util.providers.AccountMembership
import com.belrivia.util.providers.fromGsonBytes
import com.belrivia.web.GsonHolder
import com.belrivia.web.data.ResourceEquipment
import com.belrivia.web.data.ResourceResponder
import com.belrivia.web.data.WebResource
import provider.contracts.AccountContract
import provider.contracts.RecentDownloadProvider
import provider.contracts.ResourceLinkTable
import app.immutable.ImmutableList
import app.roster.AddDownloadResourcesTask
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.EnumSet
import java.util.LinkedList

/**
 * Activity to search for and download equipment and/or responders.
 */
class DownloadResourcesActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
	/**
	 * A tab definition whose title is resolved once, at construction, and whose createFragment is
	 * called by the pager adapter whenever it needs that page.
	 */
	abstract class TabItem<out T: ResourceListFragment>(context: Context, titleRes: Int) {
		val title: String = context.getString(titleRes)

		abstract fun createFragment(): T
	}

	/**
	 * Hides the bar that a finished fade leaves behind. With fadingIn the selection bar has just
	 * appeared, so the main toolbar becomes INVISIBLE; otherwise the selection bar has faded out
	 * and becomes GONE.
	 */
	class ToolbarFadeListener(
		private val firstToolbar: Toolbar,
		private val secondToolbar: Toolbar,
		private val fadingIn: Boolean
	) : AnimatorListenerAdapter() {
		private var cancelled = false

		override fun onAnimationCancel(animation: Animator) {
			super.onAnimationCancel(animation)
			cancelled = true
		}

		override fun onAnimationEnd(animation: Animator) {
			super.onAnimationEnd(animation)
			// A cancelled animation still reports its end, so without this check a fade superseded
			// in updateSelectionBar would hide a bar that the newer fade has just shown.
			if (!cancelled) {
				if (fadingIn) {
					firstToolbar.visibility = View.INVISIBLE
				} else {
					secondToolbar.visibility = View.GONE
				}
			}
		}
	}

	/**
	 * Inner class so that it can call updateSelectionBar; primaryFragment records the page
	 * currently shown, which onBackPressed uses to clear the checked items.
	 */
	inner class ResourcePagerAdapter(
		activity: FragmentActivity,
		val items: ImmutableList<TabItem<*>>
	) : FragmentStatePagerAdapter(activity.supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
		var primaryFragment: ResourceListFragment? = null

		override fun getCount(): Int = items.count

		override fun getPageTitle(position: Int): CharSequence = items[position].title

		/**
		 * Runs as the pager settles on a page, so switching tabs re-syncs the selection bar to the
		 * new page's checked count; a page with no adapter counts as 0 and fades the bar out. The
		 * cast holds because every TabItem creates a ResourceListFragment.
		 */
		override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
			super.setPrimaryItem(container, position, obj)
			val listFrag = obj as ResourceListFragment
			primaryFragment = listFrag
			val count = listFrag.adapter?.checkedItems?.size ?: 0
			updateSelectionBar(count)
		}

		/**
		 * Builds a fresh fragment each call; the state pager adapter decides when a page must be
		 * recreated.
		 */
		override fun getItem(position: Int): Fragment {
			return items[position].createFragment()
		}
	}

	class ResourceTab(
		context: Context,
		titleRes: Int,
		private val resourceType: EntityType?,
		private val showVerificationStatus: Boolean
	) : TabItem<ResourceListFragment>(context, titleRes) {
		/**
		 * Arguments are attached only when something was put, e.g. RESPONDER with verification
		 * shown gives both keys, EQUIPMENT with false gives only entity_type, and a null type
		 * without verification gives the fragment no arguments.
		 */
		override fun createFragment(): ResourceListFragment {
			val args = Bundle(2)
			if (resourceType != null) {
				args.putInt("entity_type", resourceType.code)
			}
			if (showVerificationStatus) {
				args.putBoolean("com.belrivia.show_verification_status", true)
			}
			val frag = ResourceSearchFragment()
			if (!args.isEmpty) {
				frag.arguments = args
			}
			return frag
		}

	}

	class RecentTab(context: Context, titleRes: Int) : TabItem<ResourceListFragment>
		(context, titleRes) {
		override fun createFragment(): ResourceListFragment = EntityListFragment()
	}

	/**
	 * Receives query changes and selections for a page of results.
	 */
	interface ResultsPageListener {
		/**
		 * Filters the results by a new query.
		 * @param query The new query that the page should filter by.
		 * @param force Whether to refresh the results even if the query is not new.
		 */
		fun filter(query: String?, force: Boolean)

		/**
		 * Notifies that the user has selected a resource.
		 * @param id The ID of the resource selected.
		 */
		fun onItemSelected(id: Long)
	}

	/**
	 * Reads selected rows one at a time: the caller advances index, loadResult fills the per-row
	 * fields, and addOperation must follow a successful loadResult because it reads those fields.
	 * The base URI is either the search-result table or the recent downloads, which decides
	 * whether the recent entry is looked up and inserted or simply updated.
	 */
	class ResultReader(
		val client: ContentProviderClient,
		val userAccountId: Long,
		baseUri: Uri?,
		ids: LongArray?
	) {
		val baseUri: Uri

		/**
		 * This block runs before the later init block, so only the constructor arguments are
		 * usable here.
		 */
		init {
			if (userAccountId == -1L) {
				throw IllegalArgumentException("userAccountId is invalid.")
			}
			if (baseUri == null) {
				throw NullPointerException("baseUri is null.")
			}
			if (baseUri != ResourceLinkTable.contentUri
				&& baseUri != RecentDownloadProvider.contentUri
			) {
				throw IllegalArgumentException("Unsupported base URI.")
			}
			this.baseUri = baseUri
		}

		val gson: Gson
		val lastUse: Long
		val ids: LongArray

		/**
		 * Starts at -1 so that the task's first advance reads ids[0].
		 */
		var index: Int
		var resourceId: Long = -1
		var entityType: EntityType? = null
		var resource: WebResource? = null
		var blob: ByteArray? = null
		var text1: String? = null
		var text2: String? = null
		var text3: String? = null

		val columns
			: Array<String>

		val dupQueryCols
			: Array<String>

		/**
		 * One array reused for every row: loadResult writes slots 0 and 1 (type code and resource
		 * id) and slot 2 stays the user account id, matching the three placeholders of the
		 * duplicate query.
		 */
		val dupQueryArgs
			: Array<String?>

		/**
		 * Returns a status that ResolveSearchResultsTask treats as its loop code: 0 when a row was
		 * loaded, 2 when the URI has no row, 3 for a type other than equipment or responder.
		 * Columns are read by position, in the order of the columns array.
		 */
		fun loadResult(uri: Uri): Int {
			var result = 0
			ProviderQueries.queryNonNull(
				client, uri, columns, null, null, null
			).use { cursor ->
				if (cursor.moveToFirst()) {
					val type = EntityType.checkCode(cursor.getInt(0))
					val id = cursor.getLong(1)
					val text1 = cursor.getString(2)
					val text2 = cursor.getString(3)
					val text3 = cursor.getString(4)
					val resourceClass: Class<out WebResource?>
					when (type) {
						EntityType.EQUIPMENT -> resourceClass = ResourceEquipment::class.java
						EntityType.RESPONDER -> resourceClass = ResourceResponder::class.java
						else -> {
							Log.w(
								"DownloadResources",
								String.format(
									"Unsupported search result resource type: %s.", type
								)
							)
							return 3
						}
					}
					// Fields are assigned only after every read succeeded, so a failed row leaves
					// the previous row's values in place; callers must check for 0 before using
					// them.
					val blob = cursor.getBlob(5)
					this.resource = blob.fromGsonBytes(gson, resourceClass)
					this.blob = blob
					this.resourceId = id
					this.text1 = text1
					this.text2 = text2
					this.text3 = text3
					this.entityType = type
					dupQueryArgs[0] = type.code.toString()
					dupQueryArgs[1] = id.toString()
				} else {
					Log.w("DownloadResources", String.format("No such search result: %s.", uri))
					result = 2
				}
			}
			return result
		}

		/**
		 * Always sets last_use. For a search result it looks for an existing recent row with the
		 * same type, resource and account, and queues an update with fresh data if found or an
		 * insert with the key columns if not. For a recent row it queues an update of ids[index]
		 * touching last_use only. On a RemoteException it logs and queues nothing.
		 */
		fun addOperation(opList: ArrayList<ContentProviderOperation>) {
			// Add to or update the recent downloads.
			val prevUri: Uri?
			val values = ContentValues(8)
			values.put("last_use", this.lastUse)
			if (baseUri == ResourceLinkTable.contentUri) {
				// Check if the resource is already downloaded to the recent downloads.
				prevUri = try {
					val downloadUri = RecentDownloadProvider.contentUri
					ProviderQueries.queryNonNull(
						client,
						downloadUri,
						dupQueryCols,
						"entity_type = ? and resource_id = ? and user_account_id = ?",
						dupQueryArgs,
						null
					).use { dupC ->
						val dupId = if (dupC.moveToFirst()) dupC.getLong(0) else -1L
						// dupId will be -1 here if there are no duplicates.
						if (dupId == -1L) {
							null
						} else {
							ContentUris.withAppendedId(downloadUri, dupId)
						}
					}
				} catch (e: RemoteException) {
					Log.e(
						"DownloadResources",
						String.format(
							"Error querying recent downloads: %s, %d.",
							this.entityType,
							this.resourceId
						)
					)
					return
				}

				// A responder with a nonzero verification status is stored as the JSON of
				// ResourceResponder(responder, true) written as UTF-8; the resource handed back to
				// the caller is still the one read from the row.
				var resBlob = blob
				if (resource is ResourceResponder) {
					val responder = resource as ResourceResponder
					if (responder.verificationStatus != 0) {
						val hideVerification = ResourceResponder(
							responder,
							true
						)
						val stream = ByteArrayOutputStream()
						OutputStreamWriter(stream, StandardCharsets.UTF_8).use { writer ->
							gson.toJson(hideVerification, writer)
						}
						resBlob = stream.toByteArray()
					}
				}
				values.put("resource_data", resBlob)
				values.put("text1", this.text1)
				values.put("text2", this.text2)
				values.put("text3", this.text3)
			} else {
				// If the base URI is not the search results, it is the recent downloads.
				prevUri = ContentUris.withAppendedId(
					RecentDownloadProvider.contentUri, ids[index]
				)
			}

			val builder: ContentProviderOperation.Builder
			// prevUri is null only on the search-result path when no duplicate exists, so the key
			// columns are written only for inserts; entityType was set by loadResult.
			if (prevUri == null) {
				values.put("entity_type", this.entityType!!.code)
				values.put("resource_id", this.resourceId)
				values.put("user_account_id", userAccountId)
				builder = ContentProviderOperation.newInsert(RecentDownloadProvider.contentUri)
			} else {
				builder = ContentProviderOperation.newUpdate(prevUri)
			}
			opList.add(builder.withValues(values).build())
		}

		init {
			gson = GsonHolder.gson
			lastUse = System.currentTimeMillis()
			this.ids = ids ?: LongArray(0)
			index = -1
			columns = arrayOf(
				"entity_type",
				"resource_id",
				"text1",
				"text2",
				"text3",
				"resource_data"
			)
			dupQueryCols = arrayOf("_id")
			dupQueryArgs = arrayOf(null, null, userAccountId.toString())
		}
	}

	class SelectedResources(size: Int) {
		val equipment = ArrayList<ResourceEquipment?>(size)
		val responders = ArrayList<ResourceResponder?>(size)
	}

	/**
	 * Requires at least one ID. The resolver and account id are taken on the main thread, and the
	 * activity is held weakly so a finished activity is not kept alive by the running task.
	 */
	class ResolveSearchResultsTask(
		activity: DownloadResourcesActivity,
		uri: Uri,
		resultIds: LongArray
	) : AsyncTask<Void?, Void?, SelectedResources?>() {
		val activityRef: WeakReference<DownloadResourcesActivity>
		val uri: Uri
		val resolver: ContentResolver
		val resultIds: LongArray
		val userAccountId: Long

		override fun doInBackground(vararg params: Void?): SelectedResources {
			// Loop status: 1 for a skipped -1 ID, 0 for a loaded row, 2 or 3 from loadResult, 4
			// for a RemoteException, 5 once every ID is consumed. For IDs [7, -1, 9]: 7 loads (0),
			// -1 stays 1, 9 loads (0), then index 3 reaches the size and 5 ends the loop.
			var skipColumn: Int
			// The client is released in the finally block whether the loop or the batch fails.
			val client = resolver.acquireContentProviderClient(AccountContract.contentUri)
				?: throw AssertionError("The TAG content provider is null.")
			val result = SelectedResources(resultIds.size)
			val reader = ResultReader(client, userAccountId, uri, resultIds)
			try {
				val opList = ArrayList<ContentProviderOperation>(resultIds.size)

				do {
					skipColumn = 1
					val nextIndex = reader.index + 1
					if (nextIndex >= reader.ids.size) {
						skipColumn = 5
					} else {
						reader.index = nextIndex
						val rowId = reader.ids[nextIndex]
						// Rows with an ID of -1 are skipped.
						if (rowId != -1L) {
							val rowUri = ContentUris.withAppendedId(reader.baseUri, rowId)
							try {
								skipColumn = reader.loadResult(rowUri)
							} catch (e: RemoteException) {
								Log.e(
									"DownloadResources",
									String.format("Error querying search result: %s.", rowUri)
								)
								skipColumn = 4
							}
						}
					}
					if (skipColumn == 0) {
						val res = reader.resource
						if (res is ResourceEquipment) {
							result.equipment.add(res)
						} else if (res is ResourceResponder) {
							result.responders.add(res)
						} else {
							throw AssertionError()
						}
						reader.addOperation(opList)
					}
				} while (skipColumn != 5)
				// Applied once after all rows; a failure is only logged, so the resolved resources
				// are still returned and used.
				try {
					client.applyBatch(opList)
				} catch (e: RemoteException) {
					Log.e(
						"DownloadResources", "Unable to update recently selected resources.",
						e
					)
				} catch (e: OperationApplicationException) {
					Log.e(
						"DownloadResources", "Unable to update recently selected resources.",
						e
					)
				}
			} finally {
				client.release()
			}
			return result
		}

		/**
		 * Passes cancelled as false, which lets onSearchFinished use the result.
		 */
		override fun onPostExecute(result: SelectedResources?) {
			super.onPostExecute(result)
			activityRef.get()?.also {
				onSearchFinished(
					it, this@ResolveSearchResultsTask, result, false
				)
			}
		}

		/**
		 * Passes cancelled as true, so onSearchFinished only clears the activity's task reference.
		 */
		override fun onCancelled(result: SelectedResources?) {
			activityRef.get()?.also {
				onSearchFinished(
					it, this@ResolveSearchResultsTask, result, true
				)
			}
		}

		init {
			require(resultIds.size != 0) { "searchResultIds is empty." }
			activityRef = WeakReference(activity)
			this.uri = uri
			resolver = activity.contentResolver
			this.resultIds = resultIds
			userAccountId = activity.account.id
		}
	}

	var searchItem: MenuItem? = null
	var searchTask: ResolveSearchResultsTask? = null
	/**
	 * Pages register here to receive query changes; setQuery notifies them in order of
	 * registration.
	 */
	val listeners = LinkedList<ResultsPageListener>()

	fun addListener(listener: ResultsPageListener) {
		listeners.add(listener)
	}

	fun removeListener(listener: ResultsPageListener) {
		listeners.remove(listener)
	}
	lateinit var toolbar: Toolbar
	lateinit var selectionBar: Toolbar
	lateinit var pagerAdapter: ResourcePagerAdapter
	lateinit var pager: ViewPager
	lateinit var account: AccountMembership

	var currentQuery: String? = null

	/**
	 * Null becomes "". Work is done only when the text differs from currentQuery, e.g. the first
	 * onResume turns null into "", resets the title and notifies each listener with force false.
	 * The search view collapses even when the query is unchanged.
	 */
	fun setQuery(query: String?) {
		searchItem?.collapseActionView()
		val realQuery = query ?: ""
		if (realQuery != currentQuery) {
			currentQuery = realQuery
			val homeUp: Boolean
			if (realQuery.isEmpty()) {
				toolbar.setTitle(R.string.title_download_resources)
				homeUp = false
			} else {
				toolbar.title = getString(R.string.title_download_resources_query, realQuery)
				homeUp = true
			}
			supportActionBar?.setDisplayHomeAsUpEnabled(homeUp)
			for (l in listeners) {
				l.filter(realQuery, false)
			}
		}
	}

	/**
	 * With checked items it updates the title and fades the bar in if it is hidden or the main
	 * toolbar is still showing. Alpha drops to 0 only from a hidden state, so an interrupted
	 * fade-out resumes from its current alpha. With none checked it shows the toolbar underneath
	 * and fades the bar out.
	 */
	fun updateSelectionBar(count: Int) {
		val prevVisibility = selectionBar.visibility
		if (count > 0) {
			selectionBar.title = resources.getQuantityString(R.plurals.resources_selected, count,
				count)
			if (prevVisibility != View.VISIBLE || toolbar.visibility == View.VISIBLE) {
				val listener = ToolbarFadeListener(toolbar, selectionBar, true)
				with (selectionBar.apply { if (prevVisibility != View.VISIBLE) alpha = 0f; visibility = ViewGroup.VISIBLE }) {
					val anim = animate()
					anim.cancel()
					anim.apply { alpha(1f) }.setListener(listener)
				}
			}
		} else {
			if (prevVisibility == View.VISIBLE) {
				toolbar.visibility = ViewGroup.VISIBLE
				val listener = ToolbarFadeListener(toolbar, selectionBar, false)
				with (selectionBar) {
					val anim = animate()
					anim.cancel()
					anim.apply { alpha(0f) }.setListener(listener)
				}
			}
		}
	}

	/**
	 * Back first clears the checked items, then clears a non-empty query, and only then leaves the
	 * activity.
	 */
	override fun onBackPressed() {
		if (selectionBar.visibility == View.VISIBLE) {
			(pagerAdapter.primaryFragment
				?: throw IllegalStateException("The primary item has not been set."))
				.adapter!!.clearChecked()
		} else if (null != currentQuery && !currentQuery!!.isEmpty()) {
			setQuery("")
		} else {
			super.onBackPressed()
		}
	}

	/**
	 * currentQuery stays null on a fresh start so that onResume applies "" and notifies the pages;
	 * a restored instance takes the saved string instead.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_download_resources)
		val intent: Intent = this.intent ?: throw AssertionError("The intent is null.")
		this.account = intent.getParcelableExtra<AccountMembership>("com.belrivia.user_account")
			?: throw IllegalArgumentException("Missing or invalid UserAccount in intent.")
		if (savedInstanceState == null) {
			currentQuery = null
		} else {
			currentQuery =
				savedInstanceState.getString("current_query", "")
		}
		toolbar = findViewById(R.id.toolbar_actionbar)
		setSupportActionBar(toolbar)
		val actionbar = supportActionBar ?:
			throw VerifyException("Action bar not set when it should be.")
		if (null != currentQuery && !currentQuery!!.isEmpty()) {
			actionbar.title = getString(R.string.title_download_resources_query, currentQuery)
			actionbar.setDisplayHomeAsUpEnabled(true)
		}

		selectionBar = findViewById(R.id.selection_bar)
		selectionBar.inflateMenu(R.menu.download_resources_selected)
		selectionBar.setOnMenuItemClickListener(DownloadMenuItemListener(this))
		selectionBar.setNavigationOnClickListener(ActivityClickListener(this, 1))

		// Without the extra every type is allowed; invalid codes are dropped, so a list of only
		// invalid codes leaves just the recent tab. Tabs are ordered responders, equipment, then
		// recent, which is always present.
		val typeCodes = intent.getIntArrayExtra("com.belrivia.entity_types")
		val entityTypes: EnumSet<EntityType> = if (typeCodes == null) {
			EnumSet.allOf(EntityType::class.java)
		} else {
			val types = EnumSet.noneOf(EntityType::class.java)
			for (code in typeCodes) {
				// Codes that don't name an entity type are skipped.
				val type = try {
					EntityType.checkCode(code)
				} catch (e: IllegalArgumentException) {
					Log.w("DownloadResources", String.format("Invalid entity type code: %d.", code))
					continue
				}
				types.add(type)
			}
			types
		}
		val tabs = ImmutableList.ListBuilder<TabItem<*>>(4)
		if (entityTypes.contains(EntityType.RESPONDER)) {
			tabs.add(
				ResourceTab(
					this,
					R.string.title_responders,
					EntityType.RESPONDER,
					intent.getBooleanExtra("com.belrivia.show_verification_status", false)
				)
			)
		}
		if (entityTypes.contains(EntityType.EQUIPMENT)) {
			tabs.add(ResourceTab(
				this,
				R.string.title_equipment,
				EntityType.EQUIPMENT,
				false
			))
		}
		tabs.add(RecentTab(this, R.string.title_recent))
		pagerAdapter = ResourcePagerAdapter(this, tabs.build())
		pager = findViewById(R.id.pager)
		pager.adapter = pagerAdapter
		val tabLayout: TabLayout = findViewById(R.id.tab_layout)
		tabLayout.setupWithViewPager(pager)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.download_resources, menu)
		searchItem = menu.findItem(R.id.action_search)
		val searchView = searchItem!!.actionView as SearchView
		searchView.queryHint = getString(R.string.query_hint)
		searchView.setOnQueryTextListener(this)
		return true
	}

	/**
	 * The home arrow is shown only while a query is active, and here it clears that query instead
	 * of navigating up.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home && null != currentQuery && !currentQuery!!.isEmpty()) {
			setQuery("")
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onResume() {
		super.onResume()
		if (currentQuery == null) {
			setQuery("")
		}
	}

	/**
	 * null is saved as "", so a restored activity never calls setQuery from onResume.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString("current_query", currentQuery ?: "")
	}

	override fun onQueryTextSubmit(query: String): Boolean {
		setQuery(query)
		return true
	}

	/**
	 * Returning false leaves typing to the search view; the query changes only on submit.
	 */
	override fun onQueryTextChange(newText: String): Boolean = false

	companion object {
		const val DEFAULT_FLAGS = 0

		/**
		 * The task reference is cleared only if it is still this task, so a superseded task cannot
		 * clear a newer one. Without cancellation, an empty result shows a snackbar and keeps the
		 * activity open. Otherwise a count mismatch, e.g. 3 IDs but 2 resources, warns that only
		 * some resources were added; the resources are then passed to AddDownloadResourcesTask and
		 * the activity finishes.
		 */
		fun onSearchFinished(
			activity: DownloadResourcesActivity, task: ResolveSearchResultsTask,
			result: SelectedResources?, cancelled: Boolean
		) {
			val root = activity.pager
			if (activity.searchTask === task) {
				activity.searchTask = null
			}
			if (!cancelled) {
				val equipment = result!!.equipment
				val responders = result.responders
				if (equipment.isEmpty() && responders.isEmpty()) {
					Snackbar.make(root, R.string.err_no_resources_selected, Snackbar.LENGTH_LONG).show()
				} else {
					if (equipment.size + responders.size != task.resultIds.size) {
						Snackbar.make(root, R.string.err_some_resources_selected, Snackbar.LENGTH_LONG).show()
					}
					AddDownloadResourcesTask(
						activity, activity.account, equipment, responders
					).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
					activity.finish()
				}
			}
		}
	}
}
