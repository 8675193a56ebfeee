/*
 * Shows a dialog with two choices, the user's default responder and default team, and fills both
 * rows through a chain of cursor loaders that starts from one account. onCreate starts the account
 * query. When it returns, onLoadFinished tags each row view with an EntityDescriptor and starts
 * the person and team queries, and each of those starts its organization query. The handlers write
 * into views that onCreateDialog inflates. Clicking a tagged row hands its descriptor to the
 * listener and closes the dialog, and a query that finds no row for the account, person or team
 * closes it too.
 */
package com.belrivia.collector;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;
import com.belrivia.web.WebUtilsKt;
import com.squareup.picasso.Picasso;

import provider.contracts.AccountContract;
import provider.contracts.OrganizationProvider;
import provider.contracts.PersonProvider;
import provider.contracts.TeamTable;
import app.values.EntityDescriptor;
import app.values.EntityIdentity2;
import app.values.NormalizedString;
import app.values.StringUtils;

/**
 * A dialog that lets the user pick whether to join as their default response
 * identity or as their default team.
 *
 * The dialog must be given the user account ID in its arguments under the key
 * "com.belrivia.user_account_id".
 */
public class JoinAsFragment extends AppCompatDialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{

    public static final int NO_LOADER = 0;

    public ImageView identityImageView;
    /**
     * Taken from the image view as inflated in onCreateDialog, then used as Picasso's placeholder
     * and error image, so a failed load keeps the layout's own drawable.
     */
    public Drawable placeholderDrawable;

    public View collectionLayout;
    public TextView collectionNameView;
    public TextView collectionOrganizationView;

    public View identityLayout;
    public TextView identityNameView;
    public TextView identityRankView;
    public TextView identityOrganizationView;

    /**
     * Receiver of the chosen entity; only onClick reads it, and it may be null.
     */
    public JoinAsListener activity;
    /**
     * Identity code of the loaded person, set when loader 2 finishes. It starts as the shared
     * EMPTY instance because bindCursorRow compares against that instance with != to decide
     * whether an image identity can be built.
     */
    public NormalizedString identityCode = NormalizedString.EMPTY;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments == null) {
            throw new VerifyException("Fragment was not provided with any arguments.");
        }

        // Extract the user account ID.

        long userAccountId = arguments.getLong("com.belrivia.user_account_id", -1L);

        // -1 is both the missing-key default and the rejected value, so an absent key and an
        // explicit -1 fail the same way.
        if (userAccountId == -1L) {
            throw new IllegalArgumentException("Invalid or missing user account ID.");
        }

        // Load the default response identity and collection.

        Bundle loaderArgs = new Bundle(1);
        loaderArgs.putLong("com.belrivia.user_account_id", userAccountId);
        // ID 1 is the account query in onCreateLoader and the root of a chain: onLoadFinished takes its row and issues IDs 2
        // and 5, and those issue 4 and 6. These arguments carry no entity descriptor, so onCreateLoader falls
        // back to the account ID stored here.
        LoaderManager.getInstance(this).initLoader(1, loaderArgs, this);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Create the dialog.

        Context context = getContext();

        // getContext returns null once the fragment is detached, and the inflater and the dialog
        // builder below both need a context.
        if (context == null) {
            throw new IllegalStateException("Fragment is not attached to a context.");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the AlertDialog hosts the view through setView.
        View view = inflater.inflate(
                R.layout.fragment_join_as,
                null,
                false);

        collectionLayout = view.findViewById(R.id.collection_layout);
        collectionNameView =
                (TextView)collectionLayout.findViewById(R.id.collection_name);
        collectionOrganizationView =
                (TextView)collectionLayout.findViewById(R.id.collection_organization);

        identityLayout = view.findViewById(R.id.identity_layout);
        identityNameView = (TextView)identityLayout.findViewById(R.id.identity_name);
        identityRankView = (TextView)identityLayout.findViewById(R.id.identity_rank);
        identityOrganizationView =
                (TextView)identityLayout.findViewById(R.id.identity_organization);
        identityImageView = identityLayout.findViewById(R.id.identity_image);
        placeholderDrawable = identityImageView.getDrawable();

        // Both rows share this fragment as their listener. onClick tells them apart only by the
        // tag that loader 1's result sets, so a click that comes before that result finds a null
        // tag and does nothing.
        collectionLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_join_as);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public final void onClick(View view)
    {
        Object object = view.getTag();

        if (object instanceof EntityDescriptor) {
            EntityDescriptor entity = (EntityDescriptor)object;

            // With no listener the choice is dropped, but the dismiss call below still runs.
            if (activity != null) {
                activity.onJoinAs(new EntityDescriptor[]{ entity });
            }

            dismiss();
        }
    }

    @Override
    @NonNull
    public final Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String[] projection;
        Uri uri;

        // Loader IDs 4 and 6 run the same organization query; they differ only in which text view
        // onLoadFinished fills.
        switch (id) {
            case 1: // Account
                uri = AccountContract.contentUri;
                projection = new String[] { "person_id",
                        "team_id" };
                break;

            case 2: // Person
                uri = PersonProvider.contentUri;
                // Columns are read by index in onLoadFinished, so this order (organization,
                // identity code, first name, last name, rank) must stay as is.
                projection = new String[] { "organization_id",
                        "identity_code",
                        "first_name",
                        "last_name",
                        "rank" };
                break;

            case 4: // Person's organization
            case 6: // Team's organization
                uri = OrganizationProvider.contentUri;
                // bindCursorRow reads these by index 0 to 4, so reordering them breaks both the
                // organization name and the image identity.
                projection = new String[] { "name",
                        "country",
                        "territory",
                        "resource_category",
                        "identity_code" };
                break;

            case 5: // Team
                uri = TeamTable.contentUri;
                projection = new String[] { "organization_id",
                        "name" };
                break;

            default:
                throw new AssertionError("Unknown loader ID.");
        }

        // The URI must be appended with the entity ID. If the entity descriptor is unavailable,
        // assume that it is the user account ID.

        EntityDescriptor entityDescriptor = args.getParcelable("com.belrivia.entity");
        // Example: for account 7, loader 1 queries the account URI with /7 appended; if that row
        // names person 12, loader 2 gets a descriptor with ID 12 and queries the person URI with
        // /12.
        long entityId = (entityDescriptor != null) ?
                entityDescriptor.entityId :
                args.getLong("com.belrivia.user_account_id");

        android.content.Context context = getContext();

        if (context == null) {
            throw new IllegalStateException("Fragment is not attached to a context.");
        }

        uri = ContentUris.withAppendedId(uri, entityId);

        // No selection is passed; the appended ID alone picks the row, and each handler reads only
        // the first row.
        return new CursorLoader(context, uri, projection, null, null, null);
    }

    @Override
    public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor result)
    {
        Cursor data = result;

        // Every branch that finds no row makes the same dismiss() call that onClick makes
        // after a choice.
        switch (loader.getId()) {
            case 1: // Account
                if (!data.moveToFirst()) {
                    // The account does not exist.

                    dismiss();
                } else {
                    long personId = data.getLong(0);
                    long teamId = data.getLong(1);

                    Bundle personArgs = new Bundle(1);
                    personArgs.putParcelable("com.belrivia.entity",
                            new EntityDescriptor(EntityType.RESPONDER, personId));
                    // The row's tag is the same descriptor the person loader gets, so a click
                    // joins as exactly the entity whose details were loaded.
                    identityLayout.setTag(personArgs.getParcelable(
                            "com.belrivia.entity"));

                    Bundle teamArgs = new Bundle(1);
                    teamArgs.putParcelable("com.belrivia.entity",
                            new EntityDescriptor(EntityType.TEAM, teamId));
                    collectionLayout.setTag(teamArgs.getParcelable(
                            "com.belrivia.entity"));

                    // initLoader reuses an existing loader with the same ID and ignores the new
                    // arguments, so if this handler runs again, loaders 2 and 5 keep their first
                    // descriptors.
                    LoaderManager.getInstance(this).initLoader(2, personArgs, this);
                    LoaderManager.getInstance(this).initLoader(5, teamArgs, this);
                }
                break;

            case 2: // Person
                if (!data.moveToFirst()) {
                    // The person does not exist.

                    dismiss();
                } else {
                    long organizationId = data.getLong(0);

                    // Update the person UI.

                    String identityCode = data.getString(1);
                    // Stored before loader 4 starts below, so bindCursorRow for the person's
                    // organization finds it set.
                    this.identityCode = NormalizedString.Factory.fromString(identityCode);

                    String firstName = data.getString(2);
                    String lastName = data.getString(3);
                    String rank = data.getString(4);

                    String name = StringUtils.join(firstName, lastName);
                    identityNameView.setText(name);

                    // The content description reuses the joined name through a formatted string
                    // resource.
                    identityImageView.setContentDescription(
                            getResources().getString(R.string.description_identity_image, name));
                    identityRankView.setText(rank);

                    // Load the person's organization.

                    Bundle args = new Bundle(1);
                    args.putParcelable("com.belrivia.entity",
                            new EntityDescriptor(EntityType.ORGANIZATION, organizationId));
                    // Loader 4 appends organizationId to the organization URI, and its result
                    // reaches bindCursorRow with the person's organization view.
                    LoaderManager.getInstance(this).initLoader(
                            4, args, this);
                }
                break;

            case 4: // Person's organization
                bindCursorRow(loader.getId(), data, identityOrganizationView);
                break;

            case 5: // Team
                if (!data.moveToFirst()) {
                    // The team does not exist.

                    dismiss();
                } else {
                    // Load the team's organization.

                    long organizationId = data.getLong(0);

                    Bundle args = new Bundle(1);
                    args.putParcelable("com.belrivia.entity",
                            new EntityDescriptor(EntityType.ORGANIZATION, organizationId));
                    LoaderManager.getInstance(this).initLoader(
                            6, args, this);

                    // Update the team UI.

                    String name = data.getString(1);
                    collectionNameView.setText(name);
                }
                break;

            case 6: // Team's organization
                bindCursorRow(loader.getId(), data, collectionOrganizationView);
                break;

            default:
                throw new AssertionError("Unknown loader.");
        }
    }

    @Override
    public final void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
    }

    /**
     * Fills textView from column 0 of an organization cursor, or blanks it when the organization
     * row is missing. For the person's organization it also builds the responder's identity from
     * identityCode plus the organization's country, territory, category and identity code, and has
     * Picasso load that identity's image into identityImageView.
     */
    public final void bindCursorRow(int id, Cursor cursor, TextView textView)
    {
        if (!cursor.moveToFirst()) {
            // The organization does not exist.

            textView.setText("");
        } else {
            textView.setText(cursor.getString(0));

            // ID 6 is the team's organization, which gets no image. For ID 4 the code is normally
            // already set, since loader 2 assigns it before starting loader 4.
            if (id != 6 && identityCode != NormalizedString.EMPTY) {
                // Build the responder's identity, used to load its image.

                EntityIdentity2.EntityIdentityBuilder builder =
                        new EntityIdentity2.EntityIdentityBuilder(EntityType.RESPONDER);
                builder.setIdentityCode(identityCode);
                builder.setOrganizationCountry(cursor.getString(1));
                builder.setOrganizationTerritory(cursor.getString(2));
                builder.organizationCategory =
                        com.google.android.gms.internal.mlkit_common.CodeTables.checkCategory(cursor.getInt(3));
                builder.setOrganizationIdentityCode(
                        cursor.getString(4));
                EntityIdentity2 identity = new EntityIdentity2(builder);

                // Load the image.

                Picasso.get().load(WebUtilsKt.createImageUri(identity)).
                        placeholder(placeholderDrawable).
                        error(placeholderDrawable).
                        // fit() waits for the view's size: a retained loader can deliver before layout.
                        fit().
                        centerCrop().into(identityImageView);
            }
        }
    }

    /**
     * Receives the entity that the user chose to join as.
     */
    public interface JoinAsListener
    {

        /**
         * Takes an array, though onClick passes exactly one descriptor, the tag of the clicked
         * row.
         */
        void onJoinAs(EntityDescriptor[] entities);
    }

}
