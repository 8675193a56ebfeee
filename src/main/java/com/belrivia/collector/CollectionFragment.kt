/*
 * Shows one user account's collection, which is a team, as a grid with a responders section and an
 * equipment section. The user can rename the collection, select members to remove them, and feed
 * scanned tags into background tasks that add members or replace the collection. Loading happens
 * in a chain. onCreate starts the account loader from the required account ID argument. Once that
 * delivers, the fragment builds an AccountMembership and starts the team, equipment and responder
 * loaders, keyed by the account's team ID. Those loaders fill the title and the adapter's two
 * partitions. The titleMode value, shared with the inner TitleBar, chooses between plain title,
 * edit field and selection toolbar, and survives recreation through the saved state. Tag events
 * that arrive before the account or activity is available wait in pendingEvent and are replayed
 * later.
 */
package com.belrivia.collector

import android.accounts.Account
import android.animation.Animator
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.hardware.Camera
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.internal.mlkit_common.CodeTables
import com.google.android.material.snackbar.Snackbar
import com.belrivia.util.EntityType
import com.belrivia.util.providers.AccountMembership

import provider.contracts.AccountContract
import provider.contracts.TeamEquipmentView
import provider.contracts.TeamResponderView
import provider.contracts.TeamTable
import dialogs.ConfirmDialog
import dialogs.MessageDialog
import app.entity.BasicTag
import app.entity.CrewMember
import app.entity.DecodedTag
import app.entity.Equipment
import app.entity.Responder
import ui.holder.DataSource
import ui.holder.EntityAdapter
import ui.holder.EntityItem
import ui.holder.EntityListener
import ui.holder.Partition
import app.immutable.ImmutableList
import app.immutable.ImmutableSet
import app.roster.CreateCollectionTask
import app.roster.DeleteMembersTask
import app.roster.BaseScanTask
import app.roster.TagScanTask
import app.ui.BaseFragment
import app.ui.ReadyCheck
import app.ui.SoftKeyboardFocusListener
import app.ui.ViewUtils
import app.ui.VisibilityAnimatorListener
import app.values.EntityDescriptor
import app.values.EntityIdentity2
import app.values.StringUtils

import java.util.EnumSet

/**
 * Receives scan events from the host ScanController and selection and removal callbacks from
 * EntityAdapter, and answers ReadyCheck by collapsing an active title mode.
 */
class CollectionFragment : BaseFragment(), ScanListener, ReadyCheck, EntityListener {

    /**
     * Created in onCreate, so it outlives each view hierarchy; onDestroyView detaches it from the
     * RecyclerView.
     */
    private lateinit var adapter: EntityAdapter
    private var listener: ScanController? = null
    /**
     * Holds at most one event; a second event that arrives while one is still pending overwrites
     * it.
     */
    private var pendingEvent: DecodedTag? = null
    /**
     * Stays null until the account loader delivers a row whose organization column is not null, so
     * every use must allow for null or run after that first delivery.
     */
    private var userAccount: AccountMembership? = null
    private var preferences: SharedPreferences? = null
    private var encodeRfidItem: MenuItem? = null
    private var titleBar: TitleBar? = null
    /**
     * Holds exactly one of DEFAULT_MODE, TITLE_EDIT or TITLE_SELECT, and both this fragment and
     * TitleBar read and write it.
     */
    private var titleMode : Int = 0
    private var membersView: RecyclerView? = null
    private var helpView: View? = null
    private val loaderCallbacks = LoaderCallbacks()

    init {
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // never be called.
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast check fails at attach time rather than at the first scan callback.
        if (context !is ScanController) throw ClassCastException(String.format("Activity must implement %s,", ScanController::class.java.simpleName))
        listener = context
        // Registration is what routes onTagAccepted and onLoadingChanged here; onDetach undoes it,
        // so the controller never calls a detached fragment.
        context.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packageContext = requireContext()
        // The partition order sets the indexes: responders become index 0 and equipment index 1,
        // which must match INDEX_RESPONDERS and INDEX_EQUIPMENT in the companion.
        val builder = ImmutableList.ListBuilder<Partition>(4)
        builder.add(Partition(packageContext.getString(R.string.title_responders)))
        builder.add(Partition(packageContext.getString(R.string.title_equipment)))
        val dataSources = builder.build()
        adapter = EntityAdapter(packageContext, dataSources, R.string.msg_no_results, true, true, false)
        // Restores checked items from a previous instance before any data source is set, so
        // onCreateView can already show their count in select mode.
        adapter.restoreState(savedInstanceState)
        adapter.listener = this
        // A fresh start has no saved state, so the mode falls back to DEFAULT_MODE; onCreateView
        // applies whichever mode results to the new views.
        titleMode = savedInstanceState?.getInt(STATE_TITLE_MODE, DEFAULT_MODE) ?: DEFAULT_MODE
        val args = arguments ?: throw NullPointerException("No arguments provided.")
        // The value -1 works as a "missing" marker, so an absent argument and an explicit -1 are
        // both rejected.
        val accountId = args.getLong(EXTRA_USER_ACCOUNT_ID, -1L)
        if (accountId == -1L) {
            throw IllegalArgumentException("No user account ID provided.")
        }
        preferences = packageContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val bundle = Bundle(1)
        bundle.putLong(ARG_ENTITY_ID, accountId)
        // Only the account loader can start here, because the team and member queries need a team
        // ID that the account row supplies.
        LoaderManager.getInstance(this).initLoader(LOADER_ACCOUNT, bundle, loaderCallbacks)
    }

    override fun onCreateOptionsMenu(menu : Menu, inflater : MenuInflater) {
        inflater.inflate(R.menu.fragment_collection, menu)
        encodeRfidItem = menu.findItem(R.id.action_encode_rfid)
        // The RFID action is shown only while the controller reports scanning; onLoadingChanged
        // toggles it afterwards. listener is set because onAttach runs before menu creation.
        encodeRfidItem!!.isVisible = listener!!.isScanning()
        // Devices that report zero cameras lose the barcode-reading action entirely rather than
        // showing a disabled one.
        if (Camera.getNumberOfCameras() <= 0) {
            menu.removeItem(R.id.action_read_barcode)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_collection, container, false) as ViewGroup
        val membersView = rootView.findViewById<RecyclerView>(R.id.members)
        this.membersView = membersView
        membersView.adapter = adapter
        ViewUtils.setupGridLayout(membersView)
        val titleBar = TitleBar(rootView)
        this.titleBar = titleBar
        val titleView = titleBar.titleText;
        val titleToolbar = titleBar.toolbar;
        val editArea = titleBar.editArea;
        val titleMode = this.titleMode;
        // Applies the restored mode so that, after rotation, the same one of the three title
        // children is visible.
        when (titleMode) {
            DEFAULT_MODE -> {
                titleView.visibility = View.VISIBLE;
                titleToolbar.visibility = View.GONE;
                editArea.visibility = View.GONE;
            }
            TITLE_EDIT -> {
                titleView.visibility = View.GONE;
                titleToolbar.visibility = View.GONE;
                editArea.visibility = View.VISIBLE;
                editArea.requestFocus();
            }
            TITLE_SELECT -> {
                titleView.visibility = View.GONE;
                titleToolbar.visibility = View.VISIBLE;
                editArea.visibility = View.GONE;
            }
        };
        this.titleMode = titleMode;
        if (titleMode == TITLE_SELECT) {
            // In select mode the toolbar title is just the number of checked items, for example
            // "3".
            titleBar.toolbar.title = adapter.checkedItems.size.toString()
        }
        val helpView = rootView.findViewById<View>(R.id.help)
        this.helpView = helpView
        val preferences = preferences ?: throw NullPointerException("preferences is null.")
        // Once the help overlay has been dismissed, it is removed from the layout on every later
        // view creation, and helpView stays null.
        if (preferences.getBoolean(PREFERENCE_HELP_SEEN, false)) {
            rootView.removeView(helpView)
            this.helpView = null
        } else {
            helpView.setOnClickListener { hideHelp() }
        }
        // When the view is rebuilt while the fragment survives, the account is already known.
        // initLoader then reconnects to the existing loaders, which deliver their data again to
        // the new title and grid. On first creation, onLoadFinished starts these loaders instead.
        val userAccount = this.userAccount
        if (userAccount != null && userAccount.entity != null) {
            val bundle = Bundle(1)
            bundle.putLong(ARG_ENTITY_ID, userAccount.entity!!.entityId)
            val loaderManager = LoaderManager.getInstance(this)
            loaderManager.initLoader(LOADER_TEAM, bundle, loaderCallbacks)
            loaderManager.initLoader(LOADER_MEMBERS_EQUIPMENT, bundle, loaderCallbacks)
            loaderManager.initLoader(LOADER_MEMBERS_RESPONDERS, bundle, loaderCallbacks)
        }
        return rootView
    }

    override fun onDestroyView() {
        encodeRfidItem = null;
        helpView = null;
        // Detaching the long-lived adapter stops it from keeping the destroyed RecyclerView
        // reachable through its observers.
        membersView!!.adapter = null;
        membersView = null;
        titleBar = null;
        super.onDestroyView()
    }

    override fun onDetach() {
        listener!!.removeListener(this);
        listener = null;
        super.onDetach();
    }

    override fun onOptionsItemSelected(menuItem : MenuItem) : Boolean {
        val itemId = menuItem.itemId;
        // Resetting the collection only happens after confirmation, and only if the account has
        // loaded by then.
        if (itemId == R.id.action_delete_collection) {
            val confirmBuilder = ConfirmDialog.Builder()
            confirmBuilder.setTitle(R.string.title_reset_collection)
            confirmBuilder.setMessage(R.string.msg_reset_collection)
            confirmBuilder.setActionText(R.string.action_reset)
            confirmBuilder.callback = object : ConfirmDialog.ConfirmCallback {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    userAccount?.let {
                        CreateCollectionTask(requireActivity(), true).execute(it)
                    }
                }
            }
            confirmBuilder.build().show(parentFragmentManager, DIALOG_CONFIRM_DELETE)
        } else if (itemId == R.id.action_download_resources) {
            val userAccount = this.userAccount
            // User type 1 marks an account with access to premium content.
            if (userAccount == null || userAccount.userType != 1) {
                MessageDialog.newInstance(R.string.title_premium_content, R.string.msg_premium_content)
                        .show(parentFragmentManager, DIALOG_PREMIUM)
            } else {
                val intent = Intent(activity, DownloadResourcesActivity::class.java)
                        .putExtra(EXTRA_USER_ACCOUNT, userAccount)
                // EnumSet iterates in enum declaration order, so the two types turn into a
                // two-element array of their codes in that order.
                val entityTypes: Set<EntityType> = EnumSet.of(EntityType.EQUIPMENT, EntityType.RESPONDER)
                val arrayOfInt : IntArray
                val size = entityTypes.size
                // The set here is fixed at two elements, so the empty branch only guards a general
                // conversion.
                arrayOfInt = if (size == 0) {
                    IntArray(0)
                } else {
                    IntArray(size).also { array ->
                        var i = 0
                        for (entityType in entityTypes) {
                            array[i] = entityType.code
                            i++
                        }
                    }
                };
                intent.putExtra(EXTRA_ENTITY_TYPES, arrayOfInt)
                startActivity(intent)
            }
        } else if (itemId == R.id.action_encode_barcode) {
            val userAccount = this.userAccount
            if (userAccount != null && userAccount.entity != null) {
                startActivity(Intent(activity, ActivityDisplayBarcode::class.java)
                        .putExtra(EXTRA_ENTITY, userAccount.entity))
            }
        } else if (itemId == R.id.action_encode_rfid) {
            val userAccount = this.userAccount
            // Writing the collection to an RFID tag is allowed only while the controller is
            // scanning, the same condition that makes the menu item visible.
            if (userAccount != null && userAccount.entity != null && listener!!.isScanning()) {
                startActivity(Intent(activity, ActivityWriteNfc::class.java)
                        .putExtra(EXTRA_ENTITY, userAccount.entity))
            }
        } else if (itemId == R.id.action_read_barcode) {
            val userAccount = this.userAccount
            if (userAccount != null && userAccount.entity != null) {
                // Reading a barcode is handed entirely to the controller's reset; nothing happens
                // until a team exists.
                listener?.reset();
            }
        } else {
            // Returning false for unknown items lets the activity or other fragments handle them.
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Clears the field before replaying, because onTagAccepted may store the event again if
        // the account is still missing.
        val pendingEvent = this.pendingEvent
        if (pendingEvent != null) {
            this.pendingEvent = null
            onTagAccepted(pendingEvent)
        }
    }

    override fun onSaveInstanceState(outState : Bundle) {
        outState.putInt(STATE_TITLE_MODE, titleMode)
        // putParcelableArrayList needs an ArrayList, so the adapter's checked collection is copied
        // into one.
        outState.putParcelableArrayList(STATE_CHECKED_ITEMS, ArrayList(adapter.checkedItems))
    }

    override fun onLoadingChanged(loading: Boolean) {
        // The safe call makes this a no-op before the menu exists or after the view is gone.
        encodeRfidItem?.isVisible = loading
    }

    /**
     * Dispatches on the tag's type. A BasicTag asks to replace the whole collection and runs only
     * after confirmation. Equipment and Responder tags start their scan task right away. It always
     * returns true: an event that cannot run yet is kept for a replay, never dropped.
     */
    override fun onTagAccepted(event : DecodedTag): Boolean {
        val hostActivity = activity
        if (hostActivity != null) {
            val account = userAccount
            if (account != null) {
                if (event is BasicTag) {
                    val confirmBuilder = ConfirmDialog.Builder()
                    confirmBuilder.setTitle(R.string.title_replace_collection)
                    confirmBuilder.setMessage(R.string.msg_replace_collection)
                    confirmBuilder.setActionText(R.string.action_replace)
                    confirmBuilder.callback = object : ConfirmDialog.ConfirmCallback {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                            // Reads userAccount when the user confirms, not when the dialog opens,
                            // so an account reloaded in between is the one used.
                            TagScanTask.TeamScanTask(hostActivity, this@CollectionFragment.userAccount, event).also {
                                it.listener = ResultCallback<CrewMember>()
                                it.execute()
                            }
                        }
                    }
                    confirmBuilder.build().show(parentFragmentManager, DIALOG_REPLACE)
                } else if (event is Equipment) {
                    TagScanTask.EntityScanTask(hostActivity, account, event).also {
                        it.listener = ResultCallback<CrewMember>()
                        it.execute()
                    };
                } else if (event is Responder) {
                    TagScanTask.CompanyScanTask(hostActivity, account, event).also {
                        it.listener = ResultCallback<CrewMember>()
                        it.execute()
                    };
                } else {
                    // Tag types other than these three have no handling and end in an
                    // AssertionError.
                    throw AssertionError("Received event for unsupported tag type.")
                }
                return true
            }
        }
        // Handled once the account has loaded and the fragment is attached.
        pendingEvent = event
        return true
    }

    override fun canRemoveMember(member: EntityDescriptor): Boolean {
        // Requires a loaded account. The account's own responder can never be removed; any other
        // member is allowed.
        val selectionResponder = userAccount!!.responder
        if (member != selectionResponder) {
            return true
        }
        Snackbar.make(membersView!!, R.string.msg_cannot_delete_identity, Snackbar.LENGTH_LONG).show()
        return false
    }

    /**
     * The checked count drives the title bar. It drops back from select mode when the count
     * reaches 0, and on the first non-zero count it slides the toolbar in from above the title
     * area.
     */
    override fun onSelectionChanged(adapter: EntityAdapter) {
        val count = adapter.checkedItems.size
        val titleBar = this.titleBar!!
        titleBar.toolbar.title = count.toString();
        if (count == 0) {
            if (titleMode == TITLE_SELECT) {
                titleBar.exitTitleEdit();
            }
        } else if (titleMode != TITLE_SELECT) {
            val titleToolbar = titleBar.toolbar;
            val titleArea = titleBar.titleArea;
            // Starting a selection counts as having seen the help, so the overlay is dismissed and
            // recorded as seen.
            if (helpView != null) {
                hideHelp();
            }
            // The offset is set only the first time. After that, exitTitleEdit leaves the toolbar
            // parked at minus the area height, so the slide-in starts from the right place. For
            // example, with a 56 px area the toolbar goes from -56 to 0.
            if (!titleBar.titleEditing) {
                val translationY = -titleArea.height.toFloat()
                titleToolbar.translationY = translationY
                titleBar.titleEditing = true
            }
            titleToolbar.visibility = View.VISIBLE
            val viewPropertyAnimatorCompat = titleToolbar.animate()
            // Cancels any exit animation still running on the toolbar, so it does not fight the
            // slide-in.
            viewPropertyAnimatorCompat.cancel()
            viewPropertyAnimatorCompat.translationY(0.0f).setListener(VisibilityAnimatorListener(titleBar.titleText, titleBar.editArea));
            titleMode = TITLE_SELECT;
        }
    }

    override fun isReady(): Boolean {
        // Returns true only when it had to collapse select mode (also clearing the checks) or edit
        // mode; in default mode it changes nothing and returns false.
        val checkedItems = when (titleMode) {
            TITLE_SELECT -> {
                adapter.clearChecked()
                titleBar!!.exitTitleEdit()
                true
            }
            TITLE_EDIT -> {
                titleBar!!.exitTitleEdit()
                true
            }
            else -> false;
        }
        return checkedItems
    }

    override fun openMemberResource(entity: EntityDescriptor) {
        // Sends both the account ID and the tapped member, so the resource screen can resolve the
        // member within that account.
        startActivity(Intent(activity, ActivityResource::class.java)
                .putExtra(EXTRA_USER_ACCOUNT_ID, userAccount!!.id)
                .putExtra(EXTRA_ENTITY, entity)
        )
    }

    /**
     * The preference is written before the fade, so the overlay stays away even if the animation
     * never finishes. Callers must make sure helpView is non-null; removing the click listener
     * prevents a second tap from starting another fade.
     */
    fun hideHelp() {
        val helpView = this.helpView
        this.helpView = null
        val preferences = preferences ?: throw NullPointerException("preferences is null.")
        preferences.edit().putBoolean(PREFERENCE_HELP_SEEN, true).apply()
        helpView!!.setOnClickListener(null)
        helpView.animate().alpha(0.0f).setListener(
                FadeOutListener(arrayOf(helpView), helpView)
        )
    }

    /**
     * Builds every query from the single entity ID argument, which is the account ID for
     * LOADER_ACCOUNT and the team ID for the other three loaders.
     */
    inner class LoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id : Int, args : Bundle?) : Loader<Cursor> {
            val entityId = args!!.getLong(ARG_ENTITY_ID);
            val uri : Uri;
            val projection : Array<String>;
            val selection : String?;
            val selectionArgs : Array<String>?;
            val sortOrder : String?;
            when (id) {
                LOADER_ACCOUNT -> {
                    // The account and team loaders fetch a single row by appending the ID to the
                    // content URI; the member loaders filter a view by team_id instead.
                    uri = ContentUris.withAppendedId(AccountContract.contentUri, entityId);
                    projection = ACCOUNT_PROJECTION;
                    selection = null;
                    selectionArgs = null;
                    sortOrder = null;
                }
                LOADER_TEAM -> {
                    uri = ContentUris.withAppendedId(TeamTable.contentUri, entityId);
                    projection = TEAM_PROJECTION;
                    selection = null;
                    selectionArgs = null;
                    sortOrder = null;
                }
                LOADER_MEMBERS_RESPONDERS -> {
                    uri = TeamResponderView.contentUri;
                    projection = RESPONDER_PROJECTION;
                    selection = "team_id = ?";
                    selectionArgs = arrayOf(java.lang.Long.toString(entityId));
                    // Sorting by first name, then last name, then organization keeps the order
                    // stable between responders who share a first name.
                    sortOrder = "first_name asc, last_name asc, organization_name asc";
                }
                LOADER_MEMBERS_EQUIPMENT -> {
                    uri = TeamEquipmentView.contentUri;
                    projection = EQUIPMENT_PROJECTION;
                    selection = "team_id = ?";
                    selectionArgs = arrayOf(java.lang.Long.toString(entityId));
                    sortOrder = "description asc, identity_code asc, organization_name asc";
                }
                else -> {
                    throw IllegalArgumentException("Unrecognized loader ID.");
                }
            }
            return CursorLoader(requireContext(), uri, projection, selection, selectionArgs, sortOrder);
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data : Cursor?) {
            val cursor = data!!;
            when (loader.id) {
                LOADER_ACCOUNT -> {
                    // A missing row or a null organization_id (column 2) ignores the delivery,
                    // leaving userAccount as it was.
                    if (cursor.moveToFirst() && !cursor.isNull(2)) {
                        val currentAccount = this@CollectionFragment.userAccount
                        val currentSelection : EntityDescriptor?
                        if (currentAccount == null) {
                            currentSelection = null
                        } else {
                            currentSelection = currentAccount.entity
                        }
                        val builder = AccountMembership.Builder()
                        // Column indexes follow ACCOUNT_PROJECTION: 0 account_name, 1
                        // account_type, 2 organization_id, 3 person_id, 4 team_id, 5
                        // user_account_id, 6 user_type.
                        builder.setAccount(Account(cursor.getString(0), cursor.getString(1)))
                        builder.owner = AccountMembership.Builder.readEntity(EntityType.ORGANIZATION, builder.owner, cursor, 2)
                        builder.setResponder(3, cursor)
                        builder.entity = AccountMembership.Builder.readEntity(EntityType.TEAM, builder.entity, cursor, 4)
                        builder.setId(cursor.getLong(5))
                        builder.setUserType(6, cursor)
                        val newAccount = AccountMembership(builder)
                        this@CollectionFragment.userAccount = newAccount
                        val account = newAccount.entity
                        // An account with no team starts CreateCollectionTask, and the team
                        // loaders are not started until a later delivery carries a team.
                        if (account == null) {
                            CreateCollectionTask(activity, false).execute(newAccount)
                        } else if (account != currentSelection) {
                            val bundle = Bundle(1)
                            bundle.putLong(ARG_ENTITY_ID, account.entityId)
                            val loaderManager = LoaderManager.getInstance(this@CollectionFragment)
                            if (currentAccount == null) {
                                loaderManager.initLoader(LOADER_TEAM, bundle, this)
                                loaderManager.initLoader(LOADER_MEMBERS_EQUIPMENT, bundle, this)
                                loaderManager.initLoader(LOADER_MEMBERS_RESPONDERS, bundle, this)
                            } else {
                                loaderManager.restartLoader(LOADER_TEAM, bundle, this)
                                loaderManager.restartLoader(LOADER_MEMBERS_EQUIPMENT, bundle, this)
                                loaderManager.restartLoader(LOADER_MEMBERS_RESPONDERS, bundle, this)
                            }
                        }
                        // Replays a waiting tag now that userAccount is set; it still waits if no
                        // activity is attached.
                        val pendingEvent = pendingEvent
                        if (pendingEvent != null) {
                            this@CollectionFragment.pendingEvent = null;
                            onTagAccepted(pendingEvent);
                        }
                    }
                }
                LOADER_TEAM -> {
                    if (cursor.moveToFirst()) {
                        // Uses the name column and falls back to identity_code when the name is
                        // null or empty.
                        var name = cursor.getString(0)
                        if (TextUtils.isEmpty(name)) {
                            name = cursor.getString(1)
                        }
                        titleBar!!.titleText.text = name
                    } else {
                        // The team loader returning no row shows the generic collection label.
                        titleBar!!.titleText.setText(R.string.lbl_collection)
                    }
                }
                LOADER_MEMBERS_EQUIPMENT -> {
                    // Each delivery wraps the new cursor in a fresh MemberAdapter, so cached items
                    // never outlive their cursor.
                    adapter.setDataSource(INDEX_EQUIPMENT, MemberAdapter(cursor))
                }
                LOADER_MEMBERS_RESPONDERS -> {
                    adapter.setDataSource(INDEX_RESPONDERS, MemberAdapter(cursor))
                }
                else -> throw IllegalArgumentException("Unsupported loader.")
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
        }
    }

    /**
     * Reads one row from either member projection. Columns 0–7 mean the same in both; columns from
     * 8 on depend on the entity type.
     */
    class MemberItem(cursor: Cursor) : EntityItem {

        override val entity: EntityDescriptor
        override val details: EntityIdentity2
        override val name: String?
        override val subtitle: String?
        override val description: String?

        init {
            // A type code that checkCode does not recognize fails here through !!.
            val entityType = EntityType.checkCode(cursor.getInt(0))!!
            entity = EntityDescriptor(entityType, cursor.getLong(1))
            val identityBuilder = EntityIdentity2.EntityIdentityBuilder(entityType).apply {
                setOrganizationCountry(cursor.getString(2))
                setOrganizationTerritory(cursor.getString(3))
                organizationCategory = CodeTables.checkCategory(cursor.getInt(4))
                setOrganizationIdentityCode(cursor.getString(5))
                setIdentityCode(cursor.getString(6))
            }
            details = EntityIdentity2(identityBuilder)
            name = cursor.getString(7)
            when (entityType) {
                EntityType.EQUIPMENT -> {
                    subtitle = cursor.getString(8)
                    // For equipment the subtitle is the description column and the shown
                    // description is its identity code.
                    description = details.identityCode!!.toString()
                }
                EntityType.RESPONDER -> {
                    // For responders the subtitle joins first and last name from columns 8 and 9,
                    // and the description is rank from column 10.
                    subtitle = StringUtils.join(cursor.getString(8), cursor.getString(9))
                    description = cursor.getString(10)
                }
                else -> throw IllegalArgumentException("Unsupported entity type.")
            }
        }

        override fun release() {}

        override val flags: Int
            get() = 0

        override fun onSelectionToggled() {}
    }

    /**
     * Builds items lazily, each on first request, and caches them per position; the array size is
     * fixed to the cursor's count at construction.
     */
    class MemberAdapter(private val cursor: Cursor) : DataSource() {
        private val items: Array<MemberItem?> = arrayOfNulls(cursor.count)

        override fun count(): Int {
            return cursor.count
        }

        override fun rowAt(position: Int): EntityItem {
            var memberItem : MemberItem?
            memberItem = items[position]
            if (memberItem == null) {
                // MemberItem reads from the cursor's current row, so the move must come before
                // construction.
                cursor.moveToPosition(position)
                memberItem = MemberItem(cursor)
                items[position] = memberItem
            }
            return memberItem
        }
    }

    /**
     * Checks its inputs in the constructor, so a null collection or empty name fails on the
     * calling thread before anything runs in the background.
     */
    class UpdateCollectionNameTask(context : Context,
                                   collection : EntityDescriptor?,
                                   private val newName : String) : AsyncTask<Void, Void, Void?>() {

        private val collection : EntityDescriptor;
        private val resolver : ContentResolver;
        init {
            if (collection == null) {
                throw NullPointerException("collection is null.")
            }
            if (newName.isEmpty()) {
                throw IllegalArgumentException("collectionName is empty.")
            }
            this.collection = collection
            resolver = context.getContentResolver();
        }

        override fun doInBackground(vararg params : Void?): Void? {
            val values = ContentValues(1)
            values.put("name", newName)
            val uri = ContentUris.withAppendedId(TeamTable.contentUri, collection.entityId)
            // Writes only the name column of the team row; the team loader then shows the result.
            resolver.update(uri, values, null, null)
            return null
        }
    }

    /**
     * Owns the title area's views and handles taps, the keyboard's Done action and the selection
     * toolbar's menu, all while reading and writing the fragment's titleMode.
     */
    inner class TitleBar(rootView: ViewGroup) : View.OnClickListener, TextView.OnEditorActionListener, Toolbar.OnMenuItemClickListener {
        val titleArea : ViewGroup;
        val titleText: TextView;
        val editArea: ViewGroup;
        @JvmField val titleEdit: EditText;
        val acceptButton: View;
        val toolbar: Toolbar;
        val focusListener: SoftKeyboardFocusListener;

        var titleEditing: Boolean= false;

        init {
            titleArea = rootView.findViewById(R.id.title_area);
            titleText = titleArea.findViewById(R.id.title_text);
            editArea = titleArea.findViewById(R.id.title_edit_area);
            titleEdit = titleArea.findViewById(R.id.title_edit_text);
            acceptButton = titleArea.findViewById(R.id.title_edit_accept);
            toolbar = titleArea.findViewById(R.id.title_toolbar);
            focusListener = SoftKeyboardFocusListener(titleEdit);
            titleEdit.onFocusChangeListener = focusListener
            // Caps typed input at MAX_TITLE (50) characters, the same limit submitName checks
            // after trimming.
            titleEdit.filters = arrayOf(InputFilter.LengthFilter(MAX_TITLE))
            titleText.setOnClickListener(this)
            acceptButton.setOnClickListener(this)
            titleEdit.setOnEditorActionListener(this)
            toolbar.inflateMenu(R.menu.fragment_collection_members)
            // Navigation clicks go to onClick, where they match neither the title nor the accept
            // button and fall into the select-mode branch.
            toolbar.setNavigationOnClickListener(this)
            toolbar.setOnMenuItemClickListener(this)
        }

        /**
         * Trims the text before checking it. For example, "  Alpha  " becomes "Alpha", which
         * passes. An empty result or one over 50 characters shows an error and stays in edit mode.
         * A name equal to the current title skips the write but still leaves edit mode.
         */
        fun submitName() {
            val rawName = titleEdit.text
            val collectionName = StringUtils.trim(rawName)
            val packageContext = requireContext();
            if (collectionName.isEmpty()) {
                titleEdit.setError(packageContext.getString(R.string.msg_invalid_collection_name))
            } else if (collectionName.length > MAX_TITLE) {
                titleEdit.setError(packageContext.getString(R.string.msg_collection_name_too_long))
            } else {
                if (!collectionName.contentEquals(titleText.text)) {
                    UpdateCollectionNameTask(packageContext, userAccount!!.entity, collectionName).execute()
                }
                exitTitleEdit();
            }
        }

        /**
         * Animates out whichever mode is active, then always sets DEFAULT_MODE, even when it was
         * already the default.
         */
        fun exitTitleEdit() {
            val titleMode = this@CollectionFragment.titleMode
            val titleArea = this.titleArea
            val titleText = this.titleText;
            when (titleMode) {
                TITLE_SELECT -> {
                    titleText.visibility = View.VISIBLE
                    val translationY = 0.0f
                    titleText.translationY = translationY
                    val titleToolbar = toolbar;
                    val viewPropertyAnimatorCompat = titleToolbar.animate()
                    viewPropertyAnimatorCompat.cancel()
                    // Slides the toolbar up by the area's height, the same start position that
                    // onSelectionChanged relies on for the next slide-in.
                    viewPropertyAnimatorCompat.translationY(-titleArea.height.toFloat()).setListener(VisibilityAnimatorListener(titleToolbar))
                }
                TITLE_EDIT -> {
                    val currentFocus = focusListener.view
                    val systemService = currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    systemService?.hideSoftInputFromWindow(currentFocus.windowToken, 1)
                    // Starts the title at 1 minus the area height, just above view, and slides it
                    // down to 0 while the edit area is handed to the animator listener.
                    titleText.translationY = (1 - titleArea.height).toFloat()
                    titleText.visibility = View.VISIBLE
                    titleText.animate().translationY(0.0f).setListener(VisibilityAnimatorListener(editArea))
                }
            }
            this@CollectionFragment.titleMode = DEFAULT_MODE
        }

        /**
         * Three kinds of source reach this method: the title text, the accept button, and anything
         * else, which here means the toolbar's navigation button.
         */
        override fun onClick(v: View) {
            val titleText = this.titleText;
            if (v == titleText) {
                if (titleMode == DEFAULT_MODE) {
                    val userAccount = this@CollectionFragment.userAccount
                    // Renaming only starts from default mode and only once a team exists, because
                    // the new name has to be written to that team.
                    if (userAccount != null && userAccount.entity != null) {
                        editArea.visibility = View.VISIBLE
                        val text = titleText.text
                        titleEdit.setText(text)
                        // Slides the title up by the area's height minus 1, out of view, so the
                        // edit area shows in its place.
                        titleText.animate().translationY((1 - this.titleArea.height).toFloat()).setListener(SearchBarAnimationListener(this, titleText))
                        titleMode = TITLE_EDIT
                    }
                }
            } else if (v == acceptButton) {
                if (titleMode == TITLE_EDIT) {
                    submitName()
                }
            } else if (titleMode == TITLE_SELECT) {
                adapter.clearChecked()
                titleBar!!.exitTitleEdit()
            }
        }


        /**
         * Only the Done action from the title field submits; any other action or view returns
         * false so the default handling applies.
         */
        override fun onEditorAction(view: TextView, actionId: Int, mEvent: KeyEvent?): Boolean {
            if (view != titleEdit) {
                return false
            } else if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false
            } else {
                submitName()
                return true
            }
        }

        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            if (menuItem.itemId != R.id.action_remove_member) {
                return false
            }
            val userAccount = this@CollectionFragment.userAccount
            if (userAccount != null && userAccount.entity != null) {
                // Copies the checked items so the delete task works on a fixed snapshot, even if
                // the selection changes while it runs.
                @Suppress("UNCHECKED_CAST")
                val checkedItems = ImmutableSet.copyOf(adapter.checkedItems) as ImmutableSet<EntityDescriptor>
                if (!checkedItems.isEmpty()) {
                    DeleteMembersTask(requireContext(), userAccount.entity!!, checkedItems).execute()
                }
            }
            // Returns true for the remove item even when nothing was deleted, because no account,
            // no team or no selection still counts as handled.
            return true
        }

    }

    /**
     * The same callback type serves all three scan tasks.
     */
    inner class ResultCallback<T : CrewMember> : BaseScanTask.ResultListener<TagScanTask.TagScanResult<T>> {
        // A stored tag shows up through the member loaders; only a failed scan is reported.
        override fun onSuccess(result: TagScanTask.TagScanResult<T>?) {
        }

        override fun onError(result: TagScanTask.TagScanResult<T>?) {
            // Once the view is destroyed, membersView is null and the failure passes without a
            // message.
            membersView?.let { Snackbar.make(it, R.string.msg_tag_not_saved, Snackbar.LENGTH_LONG).show() }
        }
    }

    /**
     * Removes the given view from its parent once the base listener applies a hidden state; the
     * parent must be a ViewGroup.
     */
    class FadeOutListener(views: Array<View>, private val view: View) : VisibilityAnimatorListener(*views) {

        override fun applyVisibility(animation: Animator, visible: Boolean) {
            super.applyVisibility(animation, visible)
            if (!visible) {
                (view.parent as ViewGroup).removeView(view)
            }
        }
    }

    /**
     * The INDEX values must follow the partition order built in onCreate, and the four loader IDs
     * must stay distinct for LoaderManager.
     */
    companion object {
        private val DEFAULT_MODE = 0
        private val TITLE_EDIT = 1
        private val TITLE_SELECT = 2
        private val LOADER_ACCOUNT = 1
        private val LOADER_TEAM = 2
        private val LOADER_MEMBERS_RESPONDERS = 3
        private val LOADER_MEMBERS_EQUIPMENT = 4
        private val MAX_TITLE = 50
        private val STATE_TITLE_MODE = "title_mode"
        private val STATE_CHECKED_ITEMS = "checked_items"
        private val ARG_ENTITY_ID = "entity_id"
        private val EXTRA_USER_ACCOUNT_ID = "com.belrivia.user_account_id"
        private val EXTRA_USER_ACCOUNT = "com.belrivia.user_account"
        private val EXTRA_ENTITY = "com.belrivia.entity"
        private val EXTRA_ENTITY_TYPES = "com.belrivia.entity_types"
        private val DIALOG_CONFIRM_DELETE = "dialog_delete_collection"
        private val DIALOG_PREMIUM = "dialog_premium_content"
        private val DIALOG_REPLACE = "dialog_replace_collection"
        private val INDEX_EQUIPMENT = 1
        private val INDEX_RESPONDERS = 0
        private val PREFERENCE_HELP_SEEN = "selectCollectionMemberHelpSeen"
        private val SHARED_PREFERENCES = "STICollector"
        /**
         * The order of each projection is relied on by index in onLoadFinished and MemberItem, so
         * reordering columns shifts every read.
         */
        private val ACCOUNT_PROJECTION = arrayOf("account_name", "account_type", "organization_id", "person_id", "team_id", "user_account_id", "user_type")
        private val EQUIPMENT_PROJECTION = arrayOf("entity_type", "entity_id", "organization_country", "organization_territory", "organization_category", "organization_identity_code", "identity_code", "organization_name", "description")
        private val RESPONDER_PROJECTION = arrayOf("entity_type", "entity_id", "organization_country", "organization_territory", "organization_category", "organization_identity_code", "identity_code", "organization_name", "first_name", "last_name", "rank")
        private val TEAM_PROJECTION = arrayOf("name", "identity_code")
    }
}
