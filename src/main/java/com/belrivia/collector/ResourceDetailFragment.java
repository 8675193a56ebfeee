/*
 * Shows the details of one responder or one piece of equipment, given as a parcelled entity plus a
 * user account ID in the fragment arguments. onCreate checks the arguments and builds the
 * attribute rows for the entity type, and onCreateView inflates them and starts cursor loaders:
 * the account, the entity detail, its qualifications and, for responders, phone numbers. The
 * detail callback then starts an organization loader whose result fills the header detail line and
 * the header image. Every finished callback except a missing account or missing entity counts
 * pendingLoaders down, and at zero the scroll view fades in; a missing entity shows a message
 * instead. Menu visibility depends on the loaded account and on the host's scanning state, which
 * arrives through ScanListener.
 */
package com.belrivia.collector;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.google.android.gms.internal.mlkit_vision_common.NimsTypes;
import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.web.WebUtilsKt;
import com.squareup.picasso.Picasso;

import provider.contracts.AccountContract;
import provider.contracts.EquipmentProvider;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;
import provider.contracts.QualificationProvider;
import dialogs.MessageDialog;
import app.entity.DecodedTag;
import app.roster.DeleteMembersTask;
import app.ui.BaseFragment;
import app.ui.DateFormatHolder;
import app.ui.ViewUtils;
import app.values.DateUtil;
import app.values.EntityDescriptor;
import app.values.EntityIdentity2;
import app.values.NormalizedString;
import app.values.PhoneNumber;
import app.values.ResourceMapping;
import app.values.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The host activity must implement ScanController. Fields split into data that survives view
 * recreation (entity, userAccount, rows, formatters) and view references that onDestroyView clears
 * and onCreateView fills again.
 */
public class ResourceDetailFragment extends BaseFragment implements ScanListener {
    public ScanController hostCallbacks;

    public EntityDescriptor entity;
    public AccountMembership userAccount;

    /**
     * Attribute rows keyed by slot: 0 make, 1 model, 2 NIMS type, 3 last update, 4 status. Only
     * the slots for the entity type are put, and setDetailRow expects its key to be present.
     * SparseArray iterates in ascending key order.
     */
    public final SparseArray<DetailRow> rows = new SparseArray<>(5);
    public final ResourceLoaderCallbacks loaderCallbacks = new ResourceLoaderCallbacks();
    /**
     * Created only for responders and left null for equipment, so code that reaches these rows for
     * equipment must check for null first.
     */
    public DetailRow emailRow;
    public DetailRow addressRow;
    /**
     * Number of loader callbacks still to arrive before the content is shown: 5 for a responder
     * (account, detail, qualifications, phones, organization) and 4 for equipment (no phones).
     */
    public int pendingLoaders;
    public String expirationDateLabel;
    public String certificationNumberLabel;
    public ContactClickListener contactClickListener;
    public Drawable placeholderImage;
    /**
     * Holds the identity code, from column 0 of the responder detail or column 2 of the equipment
     * detail. The organization callback builds the image identity from it and skips the image when
     * it is NormalizedString.EMPTY.
     */
    public NormalizedString employmentStatus;

    /**
     * Set only for equipment; it maps nims_type codes to display names. An unmapped code gives
     * null, and setDetailRow then hides the row.
     */
    public SparseArray<String> nimsTypeNames;
    /**
     * Its pattern, time format and calendar start unset and are filled on first use by showDate
     * and by the qualifications callback.
     */
    public DateFormatHolder dateFormatter;

    public ViewGroup attributesLayout;
    public ViewGroup contactLayout;
    public ViewGroup qualificationsLayout;

    public TextView messageView;
    public ScrollView scrollView;
    public ImageView resourceImage;

    public TextView headerTitle;
    public TextView headerSubtitle;
    public TextView headerDetail;

    public MenuItem removeMemberMenuItem;
    public MenuItem rfidMenuItem;
    public MenuItem barcodeMenuItem;

    /**
     * Whichever of messageView or scrollView is showing; null until the first switch. Comparing
     * against it means a view already showing is not faded again, and the very first switch only
     * sets visibility.
     */
    public View currentView;

    public ResourceDetailFragment() {
        // Without this, onCreateOptionsMenu is never called for the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Failing here surfaces a wrong host at once rather than at the first scan callback.
        if (!(context instanceof ScanController)) {
            throw new ClassCastException(String.format(
                    "Activity must implement %s,", ScanController.class.getSimpleName()
            ));
        }

        hostCallbacks = (ScanController) context;
        // Registering before the menu exists means onLoadingChanged can arrive early;
        // updateMenuItems returns while its menu items are still null.
        hostCallbacks.addListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            throw new NullPointerException("No arguments were provided.");
        }

        // -1 marks a missing ID. Only its presence is checked here; onCreateView reads the value
        // again, because userAccount is set only after loader 1 finishes.
        if (args.getLong("com.belrivia.user_account_id", -1) == -1) {
            throw new IllegalArgumentException("No user account ID was provided.");
        }

        entity = args.getParcelable("com.belrivia.entity");
        if (entity == null) {
            throw new IllegalArgumentException("No entity was provided.");
        }

        certificationNumberLabel = getString(R.string.lbl_abbr_CertificationNumber);
        expirationDateLabel = getString(R.string.lbl_abbr_ExpirationDate);
        rows.put(3, new DetailRow(R.string.lbl_lastUpdate));

        Context context = requireContext();
        int placeholderResId;
        // Only responder and equipment entities are supported; any other type fails here, before
        // the view switch statements that throw for the same case.
        switch (entity.type) {
            case RESPONDER:
                addressRow = new DetailRow(R.string.lbl_address);
                emailRow = new DetailRow(R.string.lbl_email);
                contactClickListener = new ContactClickListener(context);
                // Slot 4 holds the employment status text built in the responder callback.
                rows.put(4, new DetailRow(R.string.lbl_OrgStatus));
                placeholderResId = R.drawable.placeholder_responder_96dp;
                break;
            case EQUIPMENT:
                // Slots 0 to 2 are equipment only, so the responder callback never touches them.
                nimsTypeNames = NimsTypes.names(getResources());
                rows.put(0, new DetailRow(R.string.lbl_make));
                rows.put(1, new DetailRow(R.string.lbl_model));
                rows.put(2, new DetailRow(R.string.lbl_nimsType));
                placeholderResId = R.drawable.placeholder_equipment_96dp;
                break;
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported entity type %s.", entity.type
                ));
        }

        dateFormatter = new DateFormatHolder(context);
        // Shown in the header until Picasso delivers an image, and restored by showNotFound.
        placeholderImage = ContextCompat.getDrawable(context, placeholderResId);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_resource, menu);
        // The medical record exists only for responders, so the action is hidden for equipment.
        if (entity.type != EntityType.RESPONDER) {
            menu.findItem(R.id.action_view_medical).setVisible(false);
        }

        removeMemberMenuItem = menu.findItem(R.id.action_remove_member);
        rfidMenuItem         = menu.findItem(R.id.action_encode_rfid);
        barcodeMenuItem      = menu.findItem(R.id.action_encode_barcode);

        // Before loader 1 finishes, userAccount is null, so barcode and RFID are hidden and
        // remove-member is shown.
        updateMenuItems();
    }

    @Override
    public final void onLoadingChanged(boolean isScanning) {
        // RFID visibility depends on isScanning, so every scanning change reapplies it.
        updateMenuItems();
    }

    @Override
    public final boolean onTagAccepted(DecodedTag tag) {
        // Returns false for every tag, so this fragment never reports a tag as accepted.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_encode_barcode) {
            startActivity(new Intent(getContext(), ActivityDisplayBarcode.class).putExtra(
                    "com.belrivia.entity", entity
            ));
            return true;
        } else if (id == R.id.action_encode_rfid) {
            // When the host is not scanning, the click is still consumed but opens nothing.
            if (hostCallbacks.isScanning()) {
                startActivity(new Intent(getContext(), ActivityWriteNfc.class).putExtra(
                        "com.belrivia.entity", entity
                ));
            }
            return true;
        } else if (id == R.id.action_remove_member) {
            // Removal needs a loaded account with a team entity and a responder, and it refuses
            // when the viewed entity is the user's own responder, the same case in which
            // updateMenuItems hides this item.
            if (userAccount != null && userAccount.entity != null &&
                    userAccount.responder != null && !userAccount.responder.equals(entity)
            ) {
                new DeleteMembersTask(
                        requireContext(), userAccount.entity, entity
                ).execute();
            }
            return true;
        } else if (id == R.id.action_view_medical) {
            // Only user type 1 opens the medical screen; any other type, or an account not yet
            // loaded, shows the premium-content dialog.
            if (userAccount != null && userAccount.userType == 1) {
                startActivity(
                        new Intent(getContext(), ActivityMedical.class).putExtra(
                                "com.belrivia.user_account_id", userAccount.id
                        ).putExtra(
                                "com.belrivia.entity", entity
                        )
                );
            } else {
                MessageDialog.newInstance(
                        R.string.title_premium_content,
                        R.string.msg_premium_content
                ).show(getParentFragmentManager(), "dialog_premium_content");
            }
            return true;
        }
        return false;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Inflated unattached; the fragment manager adds the returned root to the container.
        View rootView = inflater.inflate(R.layout.fragment_resource, container, false);
        attributesLayout = rootView.findViewById(R.id.section_attributes_layout);
        contactLayout = rootView.findViewById(R.id.section_contact_layout);
        messageView = rootView.findViewById(R.id.messages);
        qualificationsLayout = rootView.findViewById(R.id.section_qualifications_layout);
        scrollView = rootView.findViewById(R.id.scrolling_parent);

        View headerView = rootView.findViewById(R.id.section_header);
        resourceImage = headerView.findViewById(R.id.resource_image);
        headerTitle = headerView.findViewById(R.id.text1);
        headerSubtitle = headerView.findViewById(R.id.text2);
        headerDetail = headerView.findViewById(R.id.text3);

        // Both are hidden until a loader result decides which one to show, so nothing half-filled
        // appears.
        messageView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        switch (entity.type) {
            case RESPONDER:
                // The email row opens a mail composer on tap. Email and address are appended after
                // the layout's own children, so removeExtraChildren(contactLayout, 4) later keeps
                // them and drops only the phone rows that follow.
                emailRow.inflate(inflater, contactLayout);
                emailRow.rowView.setClickable(true);
                emailRow.rowView.setOnClickListener(new EmailClickListener(emailRow));

                addressRow.inflate(inflater, contactLayout);
                contactLayout.addView(emailRow.rowView);
                contactLayout.addView(addressRow.rowView);
                break;
            case EQUIPMENT:
                // Equipment has no contact data, so the card holding contactLayout is removed from
                // its parent and the field is nulled. Loader 6 is not started for equipment, and
                // showNotFound checks for null.
                View cardLayout = (CardView) contactLayout.getParent();
                ((ViewGroup) cardLayout.getParent()).removeView(cardLayout);
                contactLayout = null;
                break;
            default:
                throw new IllegalStateException(String.format(
                        "Unsupported entity type: %s.", entity.type
                ));
        }

        // Rows are inflated but not attached; setDetailRow attaches each one once it has a
        // non-empty value.
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            rows.valueAt(i).inflate(inflater, attributesLayout);
        }

        long userAccountId;
        // On a recreated view the account is already loaded, so its ID is used; otherwise the
        // argument that onCreate already checked is used.
        if (userAccount != null) {
            userAccountId = userAccount.id;
        } else {
            Bundle args = getArguments();
            if (args == null) {
                throw new VerifyException("Fragment was not provided with arguments.");
            }

            userAccountId = args.getLong("com.belrivia.user_account_id", -1);
        }

        int detailLoaderId;
        // Loader IDs are 1 account, 2 responder, 3 equipment, 4 organization, 5 qualifications and
        // 6 phones. The counts include loader 4, which the detail callback starts later.
        switch (entity.type) {
            case RESPONDER:
                pendingLoaders = 5;
                detailLoaderId = 2;
                break;
            case EQUIPMENT:
                pendingLoaders = 4;
                detailLoaderId = 3;
                break;
            default:
                throw new IllegalStateException(String.format(
                        "Unsupported entity type: %s.", entity.type
                ));
        }

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Bundle args = new Bundle(1);
        args.putLong("entity_id", userAccountId);
        loaderManager.initLoader(1, args, loaderCallbacks);
        // One bundle serves the detail, qualification and phone loaders; the phone loader reads
        // entity_id as the person ID.
        args = new Bundle(2);
        args.putLong("entity_id", entity.entityId);
        args.putInt("entity_type", entity.type.getCode());
        loaderManager.initLoader(detailLoaderId, args, loaderCallbacks);
        // Qualifications are loaded for both entity types, filtered by both entity_id and
        // entity_type.
        loaderManager.initLoader(5, args, loaderCallbacks);
        if (entity.type == EntityType.RESPONDER) {
            loaderManager.initLoader(6, args, loaderCallbacks);
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // The DetailRow objects are kept across view recreation; only their view references are
        // dropped so the old view tree is not held, and onCreateView inflates new ones.
        if (addressRow != null) {
            addressRow.rowView = null;
            addressRow.captionView = null;
            addressRow.valueView = null;
        }
        if (emailRow != null) {
            emailRow.rowView = null;
            emailRow.captionView = null;
            emailRow.valueView = null;
        }
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            DetailRow row = rows.valueAt(i);
            row.rowView = null;
            row.captionView = null;
            row.valueView = null;
        }
        attributesLayout = null;
        contactLayout = null;
        qualificationsLayout = null;
        messageView = null;
        scrollView = null;
        resourceImage = null;
        headerTitle = null;
        headerSubtitle = null;
        headerDetail = null;
        currentView = null;
        rfidMenuItem = null;
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The null check keeps this from failing if onAttach threw before hostCallbacks was set.
        if (hostCallbacks != null) {
            hostCallbacks.removeListener(this);
            hostCallbacks = null;
        }
    }

    /**
     * Destroys every loader except the account loader, so no later detail result fills the content
     * again while the account can still update the menu. It then shows the not-found message and
     * clears the header and all rows added at run time.
     */
    public final void showNotFound() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.destroyLoader(3); // equipment detail
        loaderManager.destroyLoader(4); // organization detail
        loaderManager.destroyLoader(6); // phone numbers
        loaderManager.destroyLoader(5); // qualifications
        loaderManager.destroyLoader(2); // responder detail

        CharSequence message = getResources().getText(R.string.msg_resource_does_not_exist);
        messageView.setText(message);
        View newView = messageView;

        View oldView = currentView;
        // Same fade logic as the final countdown, but aimed at the message view.
        if (oldView != newView) {
            if (oldView != null) {
                ViewUtils.crossFade(getResources(), oldView, newView);
            } else {
                newView.setVisibility(View.VISIBLE);
            }
            currentView = newView;
        }

        headerTitle.setText("");
        headerSubtitle.setText("");
        headerDetail.setText("");
        resourceImage.setImageDrawable(placeholderImage);

        // Each section keeps its first two children and drops the qualification and attribute rows
        // added after them, then hides its card because only those two remain.
        removeExtraChildren(qualificationsLayout, 2);
        updateParentVisibility(qualificationsLayout);

        removeExtraChildren(attributesLayout, 2);
        updateParentVisibility(attributesLayout);

        // Null for equipment, whose contact card was removed in onCreateView.
        if (contactLayout != null) {
            // Four children are kept, the email and address rows among them, so both are hidden
            // and emptied rather than removed.
            removeExtraChildren(contactLayout, 4);

            if (addressRow != null) {
                addressRow.rowView.setVisibility(View.GONE);
                addressRow.valueView.setText("");
            }
            if (emailRow != null) {
                emailRow.rowView.setVisibility(View.GONE);
                emailRow.valueView.setText("");
            }
            // With both texts empty and only four children left, this hides the contact card.
            updateContactVisibility();
        }
    }

    /**
     * A non-empty value attaches the row if it is detached, and an empty or null value detaches
     * it. Example: setDetailRow(1, "") removes the model row, and setDetailRow(1, "X") adds it
     * back at the end of attributesLayout, so the call order sets the display order.
     */
    public final void setDetailRow(int index, CharSequence value) {
        DetailRow row = rows.get(index);
        row.valueView.setText(value);
        if (value != null && value.length() >= 1) {
            if (row.rowView.getParent() == null) {
                attributesLayout.addView(row.rowView);
            }
        } else if (row.rowView.getParent() != null) {
            attributesLayout.removeView(row.rowView);
        }
    }

    /**
     * Timestamps below 1, such as 0 for a missing value, give an empty string, which makes
     * setDetailRow remove row 3.
     */
    public final void showDate(long timestamp) {
        final String value;
        if (timestamp < 1) {
            value = "";
        } else {
            DateFormatHolder formatter = dateFormatter;
            Date date = new Date(timestamp);
            String pattern = formatter.dateTimePattern;
            Context context = formatter.context;
            // The pattern and time format are filled once and reused by later calls through the
            // shared formatter.
            if (pattern == null) {
                formatter.dateTimePattern = context.getString(R.string.time_format_default);
            }
            if (formatter.timeFormat == null) {
                formatter.timeFormat = DateFormat.getTimeFormat(context);
            }
            // The pattern takes two string arguments: the formatted date first, the formatted time
            // second.
            value = String.format(
                    formatter.dateTimePattern,
                    formatter.getDateFormat(true).format(date),
                    formatter.timeFormat.format(date)
            );
        }
        setDetailRow(3, value);
    }

    /**
     * Shows the contact card if the address or email has text or if any phone row exists past the
     * first four children. Example: no email, no address and one phone gives five children, so the
     * card is visible.
     */
    public final void updateContactVisibility() {
        ViewParent parent = contactLayout.getParent();
        // A layout with no View parent, such as one already detached, is left alone.
        if (!(parent instanceof View)) {
            return;
        }

        int childCount = contactLayout.getChildCount();

        int visibility;
        if (addressRow.valueView.getText().length() != 0 ||
                emailRow.valueView.getText().length() != 0 || childCount > 4
        ) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        ((View) parent).setVisibility(visibility);
    }

    /**
     * Returns until onCreateOptionsMenu has found all three items, because account and scanning
     * callbacks can arrive first.
     */
    public final void updateMenuItems() {
        if (barcodeMenuItem == null || rfidMenuItem == null || removeMemberMenuItem == null) {
            return;
        }

        EntityDescriptor responder = userAccount != null ? userAccount.responder : null;
        // Barcode and RFID encoding are offered only on the user's own responder, RFID only while
        // scanning. Every other entity gets remove-member instead.
        if (entity.type == EntityType.RESPONDER && responder != null && responder.equals(entity)) {
            barcodeMenuItem.setVisible(true);
            rfidMenuItem.setVisible(hostCallbacks.isScanning());
            removeMemberMenuItem.setVisible(false);
        } else {
            barcodeMenuItem.setVisible(false);
            rfidMenuItem.setVisible(false);
            removeMemberMenuItem.setVisible(true);
        }
    }

    /**
     * Keeps the first keep children and removes the rest. Example: 6 children with keep 2 removes
     * 4 views starting at index 2; a count of keep or fewer does nothing.
     */
    public static void removeExtraChildren(ViewGroup layout, int keep) {
        int count = layout.getChildCount();
        if (count > keep) {
            layout.removeViews(keep, count - keep);
        }
    }

    /**
     * A section card is visible only when its layout has more than its two fixed children.
     * Example: equipment with only a make set has 3 children and shows; with nothing set it has 2
     * and hides.
     */
    public static void updateParentVisibility(ViewGroup child) {
        ViewParent parent = child.getParent();
        if (!(parent instanceof View)) {
            return;
        }

        int visibility;
        if (child.getChildCount() > 2) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        ((View) parent).setVisibility(visibility);
    }

    /**
     * Holds the row rather than the address, so each tap uses whatever the value view shows at
     * that moment.
     */
    public static final class EmailClickListener implements View.OnClickListener {
        public final DetailRow row;

        public EmailClickListener(DetailRow emailRow) {
            if (emailRow == null) {
                throw new NullPointerException("emailHolder is null.");
            }
            this.row = emailRow;
        }

        @Override
        public final void onClick(View v) {
            // The row view's context starts the activity, so no fragment reference is needed.
            Context context = row.rowView.getContext();

            // An empty mailto URI limits the chooser to email apps, and the recipient goes in
            // EXTRA_EMAIL as a one-element array.
            Intent intent = new Intent(Intent.ACTION_SENDTO).setData(
                    new Uri.Builder().scheme("mailto").build()
            ).putExtra(
                    Intent.EXTRA_EMAIL, new String[] {
                            row.valueView.getText().toString()
                    }
            );
            context.startActivity(intent);
        }
    }

    /**
     * A caption and value row created once per slot; its views are set by inflate and cleared by
     * onDestroyView, so they are null between those calls.
     */
    public static final class DetailRow {
        public final int captionResId;
        public View rowView;
        public TextView valueView;
        public TextView captionView;

        public DetailRow(int captionResId) {
            this.captionResId = captionResId;
        }

        /**
         * Inflates without attaching; the caller decides when the row joins a layout.
         */
        public final void inflate(LayoutInflater inflater, ViewGroup layout) {
            rowView = inflater.inflate(R.layout.resource_detail_item, layout, false);
            captionView = rowView.findViewById(R.id.caption);
            valueView = rowView.findViewById(R.id.value);
            // The shared item layout has an action button that detail rows do not use, so it is
            // removed; phone rows keep theirs as a chat button.
            View button = rowView.findViewById(R.id.button);
            ((ViewGroup) button.getParent()).removeView(button);
            captionView.setText(captionResId);
        }

    }

    /**
     * An inner class because it reads and writes the fragment's views, rows and pendingLoaders.
     */
    public final class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        @NonNull
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            long entityId = args.getLong("entity_id");

            Uri uri;
            String[] projection;
            String selection = null;
            String[] selectionArgs = null;
            switch (id) {
                case 1: // user account detail
                    uri = AccountContract.contentUri;
                    projection = new String[] {
                            "user_account_id", "person_id", "team_id", "account_name",
                            "account_type", "user_type"
                    };
                    break;
                case 2: // responder detail
                    uri = PersonProvider.contentUri;
                    projection = new String[] {
                            "identity_code", "organization_id", "version", "first_name",
                            "last_name", "rank", "email", "employment_status", "address", "city",
                            "country", "territory", "postal_code"
                    };
                    break;
                case 3: // equipment detail
                    uri = EquipmentProvider.contentUri;
                    projection = new String[] {
                            "organization_id", "version", "identity_code", "description", "make",
                            "model", "nims_type"
                    };
                    break;
                case 4: // organization detail
                    uri = OrganizationProvider.contentUri;
                    projection = new String[] {
                            "name", "country", "territory", "resource_category", "identity_code"
                    };
                    break;
                case 5: // qualifications
                    // checkCode turns the stored code back into an EntityType, so the selection
                    // uses a validated code.
                    EntityType entityType = EntityType.checkCode(args.getInt("entity_type"));
                    uri = QualificationProvider.contentUri;
                    selectionArgs = new String[] {
                            Long.toString(entityId), Integer.toString(entityType.getCode())
                    };
                    projection = new String[] {
                            "certification_number", "code", "description", "expiration_date"
                    };
                    selection = "entity_id = ? and entity_type = ?";
                    break;
                case 6: // phone numbers
                    uri = PhoneNumberProvider.contentUri;
                    selectionArgs = new String[] {
                            Long.toString(entityId)
                    };
                    projection = new String[] {
                            "class", "number"
                    };
                    selection = "person_id = ?";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid loader ID.");
            }

            // Single-row loaders 1 to 4 have no selection and address the row by ID. Example:
            // entity_id 42 with loader 3 queries the equipment provider's URI with 42 appended.
            // Loaders 5 and 6 filter by selection instead.
            if (selection == null) {
                uri = ContentUris.withAppendedId(uri, entityId);
            }

            // No sort order is given, so rows arrive in provider order.
            return new CursorLoader(
                    requireContext(), uri, projection, selection, selectionArgs, null
            );
        }

        @Override
        public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor result) {
            // Results are read by column index, so each case depends on the projection order in
            // onCreateLoader.
            Cursor data = (Cursor) result;
            switch (loader.getId()) {
                case 1: {
                    // A missing account returns here and does not count toward pendingLoaders.
                    if (!data.moveToFirst()) {
                        CharSequence message = getResources().getText(
                                R.string.msg_user_does_not_exist
                        );
                        messageView.setText(message);

                        View newView = messageView;
                        View oldView = currentView;
                        // A message already on screen is left as it is.
                        if (oldView == newView) {
                            return;
                        }
                        if (oldView != null) {
                            ViewUtils.crossFade(getResources(), oldView, newView);
                        } else {
                            newView.setVisibility(View.VISIBLE);
                        }
                        currentView = newView;
                        return;
                    }
                    // Column indexes follow the account projection: 0 account ID, 1 person, 2
                    // team, 3 name, 4 type, 5 user type.
                    AccountMembership.Builder builder = new AccountMembership.Builder();
                    builder.setAccount(new Account(
                            data.getString(3),
                            data.getString(4)
                    ));
                    builder.entity = AccountMembership.Builder.readEntity(
                            EntityType.TEAM, builder.entity, data, 2
                    );
                    builder.setId(data.getLong(0));
                    builder.setResponder(1, data);
                    builder.setUserType(5, data);

                    userAccount = new AccountMembership(builder);
                    // The menu can now tell whether this is the user's own responder.
                    updateMenuItems();
                    break;
                }
                case 2: { // responder detail
                    if (!data.moveToFirst()) {
                        // The not-found message stays; the countdown below would fade back to the
                        // empty content.
                        showNotFound();
                        return;
                    }

                    // Column indexes follow the responder projection, so column 2, the version, is
                    // what the last-update row shows.
                    String str1 = data.getString(0);
                    employmentStatus = NormalizedString.Factory.fromString(str1);
                    long organizationId = data.getLong(1);
                    long lastUpdateTimestamp = data.getLong(2);
                    String fName = data.getString(3);
                    String lName = data.getString(4);
                    String rank = data.getString(5);
                    String email = data.getString(6);
                    int empStatCode = data.getInt(7);
                    String address = data.getString(8);
                    String city = data.getString(9);
                    String country = data.getString(10);
                    String territory = data.getString(11);
                    String postalCode = data.getString(12);

                    String str2;
                    // Code 0 yields an empty string, and setDetailRow then removes the status row.
                    // Example: -2 shows the retired text, while an unlisted code such as 9 shows
                    // the unknown text.
                    if (empStatCode != 0) {
                        Context context = getContext();
                        int statusResId;
                        switch (empStatCode) {
                            case -6:
                                statusResId = R.string.employment_status_inactive;
                                break;
                            case -5:
                                statusResId = R.string.employment_status_laid_off;
                                break;
                            case -4:
                                statusResId = R.string.employment_status_leave;
                                break;
                            case -3:
                                statusResId = R.string.employment_status_medical_leave;
                                break;
                            case -2:
                                statusResId = R.string.employment_status_retired;
                                break;
                            case -1:
                                statusResId = R.string.employment_status_terminated;
                                break;
                            case 1:
                                statusResId = R.string.employment_status_active;
                                break;
                            case 2:
                                statusResId = R.string.employment_status_full_time;
                                break;
                            case 3:
                                statusResId = R.string.employment_status_life_member;
                                break;
                            case 4:
                                statusResId = R.string.employment_status_other;
                                break;
                            case 5:
                                statusResId = R.string.employment_status_part_time;
                                break;
                            case 6:
                                statusResId = R.string.employment_status_temporary;
                                break;
                            case 7:
                                statusResId = R.string.employment_status_voluntary;
                                break;
                            default:
                                statusResId = R.string.employment_status_unknown;
                                break;
                        }
                        str2 = context.getString(statusResId);
                    } else {
                        str2 = "";
                    }

                    // The header title is the joined first and last names, and the subtitle is the
                    // rank.
                    headerTitle.setText(StringUtils.join(fName, lName));
                    headerSubtitle.setText(rank);

                    emailRow.valueView.setText(email);
                    // The row hides when the email is empty, and updateContactVisibility below
                    // checks the same text.
                    emailRow.rowView.setVisibility(
                            TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE
                    );

                    // An address is shown only when both street and city are present; otherwise
                    // the row is emptied and hidden.
                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(city)) {
                        StringBuilder displayAddress = new StringBuilder(address).append(
                                '\n'
                        ).append(city);
                        // Without a country, territory and postal code are skipped, and only the
                        // street and city lines are shown.
                        if (!TextUtils.isEmpty(country)) {
                            if (!TextUtils.isEmpty(territory)) {
                                displayAddress.append(", ");
                                Context context = getContext();
                                ResourceMapping empty = ResourceMapping.EMPTY;
                                ResourceMapping territoryMapping;
                                if (!StringUtils.isBlank(country) && !StringUtils.isBlank(territory)) {
                                    // Territory names come from a per-country xml resource, if one exists.
                                    Resources resources = context.getResources();
                                    // Locale.US keeps case conversion of codes independent of the
                                    // device language, whose case rules can differ for some
                                    // letters.
                                    Locale locale = Locale.US;
                                    int identifier = resources.getIdentifier(
                                            "subdivisions_" + country.toLowerCase(locale), "xml",
                                            context.getPackageName()
                                    );
                                    // getIdentifier returns 0 when the app has no subdivision
                                    // resource for that country, and the raw territory code is
                                    // then shown.
                                    if (identifier != 0) {
                                        territoryMapping = ResourceMapping.loadByCode(
                                                identifier, context.getResources(),
                                                territory.toUpperCase(locale)
                                        );
                                    } else {
                                        territoryMapping = empty;
                                    }
                                } else {
                                    territoryMapping = empty;
                                }
                                // A lookup that gives back EMPTY falls back to the raw code.
                                // Example: street S, city C, territory T, postal P and country K
                                // give "S\nC, <T name> P\n<K name>".
                                displayAddress.append(
                                        territoryMapping != empty ? territoryMapping.text : territory
                                );
                            }
                            if (!TextUtils.isEmpty(postalCode)) {
                                displayAddress.append(' ').append(postalCode);
                            }
                            displayAddress.append('\n');
                            Resources resources = getResources();
                            ResourceMapping empty = ResourceMapping.EMPTY;
                            ResourceMapping countryMapping;
                            // The country line uses the app's country list resource, with the same
                            // fallback to the raw code.
                            if (StringUtils.isBlank(country)) {
                                countryMapping = empty;
                            } else {
                                countryMapping = ResourceMapping.loadByCode(
                                        R.xml.countries, resources, country.toUpperCase(Locale.US)
                                );
                            }
                            displayAddress.append(
                                    countryMapping != empty ? countryMapping.text : country
                            );
                        }
                        addressRow.valueView.setText(displayAddress);
                        addressRow.rowView.setVisibility(View.VISIBLE);
                    } else {
                        addressRow.valueView.setText("");
                        addressRow.rowView.setVisibility(View.GONE);
                    }
                    updateContactVisibility();

                    // Rows from an earlier result are dropped first. Status (slot 4) is set before
                    // the date (slot 3), so it shows above the last-update row.
                    removeExtraChildren(attributesLayout, 2);
                    setDetailRow(4, str2);
                    showDate(lastUpdateTimestamp);
                    updateParentVisibility(attributesLayout);

                    // The organization loader is one of the five results counted for responders,
                    // so the countdown finishes only after it reports.
                    Bundle args = new Bundle(1);
                    args.putLong("entity_id", organizationId); // pass organization ID
                    LoaderManager.getInstance(ResourceDetailFragment.this).initLoader(
                            4, args, loaderCallbacks
                    );
                    break;
                }
                case 3: { // equipment detail
                    if (!data.moveToFirst()) {
                        // The not-found message stays; the countdown below would fade back to the
                        // empty content.
                        showNotFound();
                        return;
                    }

                    // Column indexes follow the equipment projection: 0 organization, 1 version
                    // shown as the last update, 2 identity code, 3 description used as the title,
                    // 4 make, 5 model, 6 NIMS type.
                    long orgId = data.getLong(0);
                    long lastUpdated = data.getLong(1);

                    employmentStatus = NormalizedString.Factory.fromString(data.getString(2));
                    String localOrgName = data.getString(3);
                    String make = data.getString(4);
                    String model = data.getString(5);
                    int nimsType = data.getInt(6);

                    headerTitle.setText(localOrgName);
                    // For equipment the subtitle shows the identity code.
                    headerSubtitle.setText(employmentStatus);

                    removeExtraChildren(attributesLayout, 2);
                    setDetailRow(0, make);
                    setDetailRow(1, model);
                    // An unmapped NIMS code gives null, so the row stays hidden.
                    setDetailRow(2, nimsTypeNames.get(nimsType));
                    showDate(lastUpdated);
                    updateParentVisibility(attributesLayout);

                    Bundle argsx = new Bundle(1);
                    argsx.putLong("entity_id", orgId);

                    // Counted among the four results for equipment, like its responder
                    // counterpart.
                    LoaderManager.getInstance(ResourceDetailFragment.this).initLoader(
                            4, argsx, loaderCallbacks
                    ); // connected organization loader
                    break;
                }
                case 4: { // organization detail
                    // A missing organization only clears the detail line; break, not return, so
                    // the countdown still runs.
                    if (!data.moveToFirst()) {
                        headerDetail.setText("");
                        break;
                    }
                    headerDetail.setText(data.getString(0));
                    // Without an identity code no image URI is built, and the placeholder stays.
                    if (employmentStatus == NormalizedString.EMPTY) {
                        break;
                    }

                    // The image identity combines the entity type and identity code with the
                    // organization's country, territory, category and identity code from this row.
                    EntityIdentity2.EntityIdentityBuilder builder = new EntityIdentity2.EntityIdentityBuilder(entity.type);
                    builder.setIdentityCode(employmentStatus);
                    builder.setOrganizationCountry(data.getString(1));
                    builder.setOrganizationTerritory(data.getString(2));
                    builder.organizationCategory = CodeTables.checkCategory(data.getInt(3));
                    builder.setOrganizationIdentityCode(data.getString(4));
                    EntityIdentity2 identity = new EntityIdentity2(builder);

                    ViewGroup.LayoutParams imageViewLP = resourceImage.getLayoutParams();
                    Picasso picasso = Picasso.get();
                    Uri imageUri = WebUtilsKt.createImageUri(identity);
                    // The placeholder shows while loading and on failure, and the image is resized
                    // to the view's layout-param size and then center-cropped.
                    picasso.load(imageUri)
                            .placeholder(placeholderImage)
                            .error(placeholderImage)
                            .resize(imageViewLP.width, imageViewLP.height)
                            .centerCrop(Gravity.CENTER)
                            .into(resourceImage);
                    break;
                }
                case 5: // qualifications
                    // Rows from an earlier result are removed first, so a reload does not
                    // duplicate qualifications.
                    removeExtraChildren(qualificationsLayout, 2);
                    if (data.moveToFirst()) {
                        LayoutInflater inflater = LayoutInflater.from(
                                qualificationsLayout.getContext()
                        );
                        StringBuilder displayBuilder = new StringBuilder();
                        do {
                            String numberCert = data.getString(0);
                            String code = data.getString(1);
                            String description = data.getString(2);
                            // A null expiration column leaves date null, so no expiration text is
                            // added.
                            Date date = data.isNull(3) ? null : new Date(data.getLong(3));
                            ViewGroup view = (ViewGroup) inflater.inflate(
                                    R.layout.resource_detail_item, qualificationsLayout, false
                            );
                            TextView captionView = view.findViewById(R.id.caption);
                            TextView valueView = view.findViewById(R.id.value);
                            view.removeView(view.findViewById(R.id.button));

                            // Falls back to the code when the description is null or empty.
                            if (description == null || description.isEmpty()) {
                                description = code;
                            }
                            valueView.setText(description);

                            // One builder is reused for every row and cleared at the start of
                            // each.
                            displayBuilder.setLength(0);
                            if (date != null) {
                                displayBuilder.append(expirationDateLabel).append(' ');
                                DateFormatHolder formatter = dateFormatter;
                                Calendar calendar = formatter.calendar;
                                // The UTC calendar is created on first use and cleared on later
                                // ones.
                                if (calendar == null) {
                                    formatter.calendar = DateUtil.newUtcCalendar();
                                } else {
                                    calendar.clear();
                                }
                                formatter.calendar.setTime(date);
                                // The day is read in UTC and rebuilt in the format's own calendar.
                                // Formatting the stored instant directly could show the previous
                                // day, for example midnight UTC viewed in a zone behind UTC.
                                int year = formatter.calendar.get(Calendar.YEAR);
                                int month = formatter.calendar.get(Calendar.MONTH);
                                int day = formatter.calendar.get(Calendar.DAY_OF_MONTH);
                                // Copy only the day into the format's own calendar so the shown date keeps its day.
                                java.text.DateFormat format = formatter.getDateFormat(false);
                                Calendar formatCalendar = format.getCalendar();
                                formatCalendar.clear();
                                formatCalendar.set(year, month, day);
                                displayBuilder.append(format.format(formatCalendar.getTime()));
                            }

                            // Example: an expiration date and certificate number N give "<exp
                            // label> <date> <cert label> N"; with only a number the caption is
                            // "<cert label> N".
                            if (numberCert != null && numberCert.length() > 0) {
                                if (displayBuilder.length() > 0) {
                                    displayBuilder.append(' ');
                                }
                                displayBuilder.append(certificationNumberLabel).append(
                                        ' '
                                ).append(numberCert);
                            }

                            // With neither part present the caption view is removed, leaving only
                            // the value line.
                            if (displayBuilder.length() > 0) {
                                captionView.setText(displayBuilder.toString());
                            } else {
                                view.removeView(captionView);
                            }
                            qualificationsLayout.addView(view);
                        } while (data.moveToNext());
                    }
                    // The qualifications card shows only if at least one row was added.
                    updateParentVisibility(qualificationsLayout);
                    break;
                case 6: // phone numbers
                    // Only phone rows come after the first four children, so this clears earlier
                    // phone results and keeps email and address.
                    removeExtraChildren(contactLayout, 4);
                    if (data.moveToFirst()) {
                        int type;
                        View row;

                        LayoutInflater inflater = LayoutInflater.from(
                                contactLayout.getContext()
                        );
                        do {
                            type = data.getInt(0);
                            PhoneNumber number = PhoneNumber.parseDigits(data.getString(1));
                            // Inside a do-while, continue jumps to moveToNext, so an empty number
                            // is skipped without ending the loop.
                            if (number.isEmpty()) {
                                continue;
                            }
                            row = inflater.inflate(R.layout.resource_detail_item,
                                    contactLayout, false
                            );
                            // One shared listener serves all phone rows; bindContactAction
                            // attaches the action and number that it later acts on.
                            row.setClickable(true);
                            row.setOnClickListener(contactClickListener);

                            // The row dials and the chat button sends. Captions map type 1 to
                            // home, 2 to work and 3 to mobile, and any other type to other.
                            ContactClickListener.bindContactAction(row, Intent.ACTION_DIAL, number);
                            ((TextView) row.findViewById(R.id.value)).setText(number.toString());
                            ((TextView) row.findViewById(R.id.caption)).setText(type == 1 ? R.string.lbl_PhoneHome : type == 2 ? R.string.lbl_PhoneWork : type == 3 ? R.string.lbl_phone_mobile : R.string.lbl_PhoneOther);
                            ImageView button = row.findViewById(R.id.button);
                            button.setImageResource(R.drawable.ic_chat);
                            button.setOnClickListener(contactClickListener);
                            ContactClickListener.bindContactAction(button, Intent.ACTION_SENDTO, number);
                            contactLayout.addView(row);
                        } while (data.moveToNext());
                    }
                    // If every number was empty, no phone rows were added and the card may stay
                    // hidden.
                    updateContactVisibility();
                    break;
                default:
                    break;
            }

            // Every callback except a missing account and a not-found detail reaches this
            // countdown, including the organization loader started from the detail callbacks, so
            // pendingLoaders set in onCreateView must match that flow.
            if (--pendingLoaders == 0) {
                // Once every expected result has arrived, the content replaces whichever view was
                // showing, or simply becomes visible if none was.
                View newView = scrollView;
                View oldView = currentView;
                if (oldView != newView) {
                    if (oldView != null) {
                        ViewUtils.crossFade(getResources(), oldView, newView);
                    } else {
                        newView.setVisibility(View.VISIBLE);
                    }
                    currentView = newView;
                }
            }
        }

        /**
         * No cursor is kept after onLoadFinished, so there is nothing to release here.
         */
        @Override
        public final void onLoaderReset(@NonNull Loader<Cursor> loader) {

        }
    }
}
