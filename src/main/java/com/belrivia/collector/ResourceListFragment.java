package com.belrivia.collector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;
import com.belrivia.util.providers.DateUtilsKt;
import com.belrivia.web.GsonHolder;
import com.belrivia.web.data.OrganizationContent;
import com.belrivia.web.data.ResourceEquipment;
import com.belrivia.web.data.ResourceResponder;
import com.belrivia.web.data.WebResource;

import ui.holder.DataSource;
import ui.holder.EntityAdapter;
import ui.holder.EntityItem;
import ui.holder.EntityListener;
import app.ui.BaseFragment;
import app.ui.ViewUtils;
import app.values.EntityDescriptor;
import app.values.EntityIdentity2;

import java.util.ArrayList;

/**
 * The base class to display responders and equipment in a list.
 */

public abstract class ResourceListFragment extends BaseFragment
	implements DownloadResourcesActivity.ResultsPageListener, EntityListener {

	/**
	 * Returns the projection to use to query for resources.
	 */
	protected static String[] getResourceProjection(boolean includeOrganization) {

		// Result is the six head columns, plus verification_status when includeOrganization is
		// true, so it has 6 or 7 columns. ResourceRow uses this count to tell the two layouts
		// apart.
		int resLen = RESOURCE_PROJECTION_HEAD.length;
		if (includeOrganization) {
			resLen += ORGANIZATION_PROJECTION.length;
		}

		String[] result = new String[resLen];

		final int headLen = RESOURCE_PROJECTION_HEAD.length;
		// Head columns always come first, so indexes 0 to 5 are the same in both layouts and the
		// organization column lands at index 6.
		System.arraycopy(RESOURCE_PROJECTION_HEAD, 0, result, 0, headLen);
		if (includeOrganization) {
			System.arraycopy(ORGANIZATION_PROJECTION, 0, result, headLen, ORGANIZATION_PROJECTION.length);
		}

		return result;
	}

	/**
	 * Order matters: ResourceRow reads by index (0 _id, 1 entity_type, 2 to 4 text, 5 the
	 * resource_data blob).
	 */
	protected static final String[] RESOURCE_PROJECTION_HEAD = {
		"_id",
		"entity_type",
		"text1",
		"text2",
		"text3",
		"resource_data"
	};

	private static final String[] ORGANIZATION_PROJECTION = {
		"verification_status"
	};

	public EntityAdapter adapter;
	protected long accountId;

	protected SwipeRefreshLayout refreshLayout;
	protected RecyclerView recyclerView;

	/**
	 * Verifies that the fragment is attached to a {@code DownloadResourcesActivity}.
	 */
	@Override
	@CallSuper
	public void onAttach(Context context) {
		super.onAttach(context);
		// Later callbacks cast requireActivity() to DownloadResourcesActivity, so a wrong host
		// fails here at attach time.
		if (!(context instanceof DownloadResourcesActivity)) {
			throw new ClassCastException("The activity is not an instance of DownloadResourcesActivity");
		}
	}

	/**
	 * Called by the fragment after it has been attached to its parent activity.
	 */
	@CallSuper
	@Override
	public void onCreate(Bundle state) {

		super.onCreate(state);
		// -1 means no account yet. onCreateView replaces it with the activity's user account.
		accountId = -1;

		EntityAdapter.Builder builder = new EntityAdapter.Builder(requireContext());
		// Runs inside onCreate, so overrides run before a subclass's own onCreate code after
		// super.onCreate.
		configureAdapter(builder);

		adapter = builder.build();
		adapter.restoreState(state);
		adapter.setListener(this);
	}

	/**
	 * Inflates and initializes the view.
	 */
	@CallSuper
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

		DownloadResourcesActivity activity = (DownloadResourcesActivity)requireActivity();

		View result = inflater.inflate(
			R.layout.fragment_web_resource_list,
			container,
			false
		);

		recyclerView = result.findViewById(R.id.resources);
		recyclerView.setAdapter(adapter);
		ViewUtils.setupGridLayout(recyclerView);

		// Depends on the layout: the recycler view's direct parent must be a SwipeRefreshLayout.
		refreshLayout = (SwipeRefreshLayout)recyclerView.getParent();
		refreshLayout.setOnRefreshListener(
			this::onRefresh
		);

		// Removed again in onDetach.
		activity.addListener(this);

		// Sets accountId before the query is applied below, so a search can run with an account.
		onItemSelected(activity.getAccount().id);
		final String query = activity.getCurrentQuery();
		if (query != null) {
			// A new view picks up the activity's current query without forcing a new search.
			filter(query, false);
		}

		return result;
	}

	/**
	 * Stops listening to the activity.
	 */
	@CallSuper
	@Override
	public void onDetach() {
		super.onDetach();
		DownloadResourcesActivity activity = (DownloadResourcesActivity)requireActivity();
		activity.removeListener(this);
	}

	/**
	 * Sets the fragment's view to {@code null}.
	 */
	@CallSuper
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops listeners and the adapter so the recycler view holds no references once the view
		// is gone.
		recyclerView.clearOnScrollListeners();
		recyclerView.setAdapter(null);
		recyclerView = null;
		refreshLayout.setOnRefreshListener(null);
		refreshLayout = null;
	}

	/**
	 * Saves current state for later restoration.
	 */
	@CallSuper
	@Override
	public void onSaveInstanceState(Bundle state) {
		state.putParcelableArrayList("checked_items", new ArrayList<>(adapter.getCheckedItems()));
	}

	@Override
	public final boolean canRemoveMember(EntityDescriptor entity) {
		return true;
	}

	@Override
	public void onItemSelected(long accountId) {
		this.accountId = accountId;
	}

	@Override
	public final void onSelectionChanged(EntityAdapter adapter) {
		((DownloadResourcesActivity)requireActivity()).updateSelectionBar(
			adapter.getCheckedItems().size()
		);
	}

	@Override
	public final void openMemberResource(EntityDescriptor entity) {}

	protected final void setRefreshing(boolean value) {
		// Async callbacks may arrive after onDestroyView cleared refreshLayout. The call is then
		// ignored.
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(value);
		}
	}

	/**
	 * The implementing class must return the URI that
	 * can be used to search for data.
	 *
	 * @return The URI that can be used to search for data.
	 */
	protected abstract Uri getSearchUri();

	/**
	 * The implementing class must implement this
	 * method to refresh search results.
	 */
	public abstract void onRefresh();

	/**
	 * The base class to initialize the adapter
	 * uses this method to initialize the returned
	 * builder. Subclasses can override this method
	 * to alter configuration of the adapter used
	 * to display data.
	 *
	 * @param builder An {@code EntityAdapter.Builder} used
	 *                to create an {@code EntityAdapter}.
	 */
	protected void configureAdapter(EntityAdapter.Builder builder) {

		Bundle arguments = getArguments();

		builder
			.setEmptyMessage(R.string.msg_no_results)
			.setShowVerificationStatus(
				arguments != null &&
					arguments.getBoolean("com.belrivia.show_verification_status", false)
			)
			.setSearchHintText(R.string.title_responders)
			.setSearchHintText(R.string.title_equipment);
	}

	/**
	 * Provides resource rows read from a cursor to an {@code EntityAdapter}.
	 */
	protected static final class ResourceCursorAdapter extends DataSource {

		/**
		 * Rows are built lazily. Each position is read from the cursor once and then cached.
		 */
		private final ResourceRow[] rows;
		private final Cursor cursor;
		private final int count;

		ResourceCursorAdapter(Cursor cursor) {
			// A null cursor gives an empty source with zero items.
			this.count = cursor != null ? cursor.getCount() : 0;
			this.cursor = cursor;
			this.rows = new ResourceRow[count];
		}

		@Override
		public int count() {
			return count;
		}

		@Override
		public EntityItem rowAt(int position) {

			if (position < 0 || count <= position) {
				throw new IndexOutOfBoundsException();
			}
			final ResourceRow[] rows = this.rows;
			ResourceRow row = rows[position];
			if (row == null) {
				final Cursor cursor = this.cursor;
				// Only positions that are not yet cached move the cursor.
				cursor.moveToPosition(position);
				rows[position] = row = new ResourceRow(cursor);
			}
			return row;
		}
	}

	/**
	 * A resource read from the current row of a resource cursor.
	 */
	protected static final class ResourceRow implements EntityItem {

		private final EntityDescriptor entity;
		private final String text1;
		private final String text2;
		private final String text3;
		private final int verificationStatus;
		private final EntityIdentity2 organizationInfo;

		public ResourceRow(Cursor cursor) {

			EntityType entityType = EntityType.checkCode(cursor.getInt(1));

			this.entity = new EntityDescriptor(
				entityType,
				cursor.getLong(0)
			);

			this.text1 = cursor.getString(2);
			this.text2 = cursor.getString(3);
			this.text3 = cursor.getString(4);

			// Only responders and equipment have a resource_data type. Any other entity type
			// throws.
			Class<?> type;
			switch (entityType) {
				case RESPONDER:
					type = ResourceResponder.class;
					break;
				case EQUIPMENT:
					type = ResourceEquipment.class;
					break;
				default:
					throw new VerifyException("Unsupported resource type.");
			}
			// The blob is decoded with the shared Gson into the class chosen above.
			WebResource resource = (WebResource)DateUtilsKt.fromGsonBytes(
				cursor.getBlob(5), GsonHolder.getGson(), type);

			// resource_data is expected to include an organization.
			OrganizationContent organization = resource.getOrganization();
			EntityIdentity2.EntityIdentityBuilder builder = new EntityIdentity2.EntityIdentityBuilder(entityType);
			builder.setOrganizationCountry(organization.getCountryCode());
			builder.setOrganizationTerritory(organization.getTerritoryCode());
			builder.setOrganizationCategory(CodeTables.checkCategory(organization.getCategory()));
			builder.setOrganizationIdentityCode(organization.getIdentityCode());
			builder.setIdentityCode(resource.getIdentityCode());
			this.organizationInfo = new EntityIdentity2(builder);

			// The verification status column is only present in some projections.
			int verificationStatus = 0;
			// Six columns means getResourceProjection(false) and the status stays 0. Seven means
			// getResourceProjection(true). Any other count throws.
			switch (cursor.getColumnCount()) {
				case 6:
					break;
				case 7:
					verificationStatus = cursor.getInt(6);
					break;
				default:
					throw new VerifyException("Unexpected number of columns in cursor.");
			}
			this.verificationStatus = verificationStatus;
		}
		@Override
		public int getFlags() {
			return verificationStatus;
		}

		@Override
		public EntityIdentity2 getDetails() {
			return organizationInfo;
		}

		@Override
		public String getDescription() {
			return text3;
		}

		@Override
		public String getName() {
			return text1;
		}

		@Override
		public void onSelectionToggled() {}

		@Override
		public void prepareTriage() {}

		@Override
		public String getSubtitle() {
			return text2;
		}

		@Override
		public EntityDescriptor getEntity() {
			return entity;
		}

		@Override
		public void release() {}
	}
}
