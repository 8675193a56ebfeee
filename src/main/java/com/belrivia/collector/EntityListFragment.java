/*
 * Loads recent resources for the current account through two cursor loaders and feeds each cursor
 * into its adapter section: equipment uses loader id 1 and section 1, responders use id 2 and
 * section 0. startLoaders builds the shared parameters, which are the account id and an optional
 * filter, and onCreateLoader turns them into a selection on the recent-download provider. The
 * result callbacks map the loader id back to its section. The refresh indicator is cleared only
 * after both loaders have delivered since the last start.
 */
package com.belrivia.collector;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.ContentTable;

import ui.holder.DataSource;
import provider.contracts.RecentDownloadProvider;

/**
 * A {@link androidx.fragment.app.Fragment} that displays lists of recent resources to the user.
 */
public final class EntityListFragment extends ResourceListFragment
    implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Set once the matching loader first delivers a cursor. The refresh indicator stops only when
     * both flags are set, and they are cleared each time startLoaders starts the loaders.
     */
    public boolean equipmentRequested;
    public boolean responderRequested;

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        final EntityType type;
        final int section;

        // Loader id 1 is equipment and 2 is responders; any other id is rejected, and
        // onLoaderReset and onCreateLoader use the same mapping.
        switch (loader.getId())
        {
            case 1:
                type = EntityType.EQUIPMENT;
                break;
            case 2:
                type = EntityType.RESPONDER;
                break;
            default:
                throw new IllegalArgumentException("The loader ID is not recognized.");
        }

        switch (type)
        {
            case EQUIPMENT:
                section = 1;
                if (!equipmentRequested)
                    equipmentRequested = true;
                break;

            case RESPONDER:
                section = 0;
                if (!responderRequested)
                    responderRequested = true;
                break;

            default:
                throw new AssertionError();
        }

        adapter.setDataSource(section, new ResourceCursorAdapter(cursor));

        // For example, if the equipment loader finishes first, only equipmentRequested is set and
        // the indicator keeps running until the responder cursor arrives.
        if (responderRequested && equipmentRequested)
            setRefreshing(false);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader)
    {
        final int section;

        switch (loader.getId())
        {
            case 1:
                section = 1;
                break;

            case 2:
                section = 0;
                break;

            default:
                throw new IllegalArgumentException("The loader ID is not recognized.");
        }

        // CursorLoader closes its cursor on reset, so the section is pointed at an empty source
        // rather than left holding the closed cursor.
        adapter.setDataSource(section, DataSource.EMPTY);
    }

    @Override
    public final CursorLoader onCreateLoader(int id, Bundle params)
    {
        final EntityType type;

        switch (id)
        {
            case 1:
                type = EntityType.EQUIPMENT;
                break;

            case 2:
                type = EntityType.RESPONDER;
                break;

            default:
                throw new IllegalArgumentException("The loader ID is not recognized.");
        }

        final long accountId = params.getLong("com.belrivia.user_account_id");
        final String filterString = params.getString("filter_string");

        final String selection;
        final String[] selectionArgs;

        // Backslash is the declared LIKE escape. The value is a bound argument, so a quote stays as
        // it is. For example, 50%_it's becomes 50\%\_it's, then %50\%\_it's% for a substring match.
        if (filterString != null && !filterString.isEmpty())
        {
            // Escape the LIKE wildcards and the escape character in the filter text.
            final int length = filterString.length();
            // The builder is created only at the first character that needs escaping, with the
            // text before it copied in; if no such character appears, the original string is used
            // unchanged. Its capacity is one and a half times the length, for example 15 for 10
            // characters, and it grows further if needed.
            StringBuilder escaped = null;
            for (int i = 0; i < length; i++)
            {
                final char ch = filterString.charAt(i);
                if (ch == '%' || ch == '\\' || ch == '_')
                {
                    if (escaped == null)
                    {
                        escaped = new StringBuilder(length / 2 + length);
                        escaped.append(filterString, 0, i);
                    }
                    escaped.append('\\');
                    escaped.append(ch);
                }
                else if (escaped != null)
                    escaped.append(ch);
            }

            final String value = new StringBuilder("%")
                    .append(escaped != null ? escaped.toString() : filterString)
                    .append('%').toString();

            // The same pattern is bound to all three text columns, so a row matches when any one
            // of them contains the filter.
            selection = "user_account_id = ? and entity_type = ? and (text1 like ? escape '\\' or text2 like ? escape '\\' or text3 like ? escape '\\')";

            selectionArgs = new String[]
                    {Long.toString(accountId), Integer.toString(type.getCode()), value, value, value};
        }
        else
        {
            selection = "user_account_id = ? and entity_type = ?";

            selectionArgs = new String[]
                    {Long.toString(accountId), Integer.toString(type.getCode())};
        }

        // Passes the search URI through ContentTable.withLimitOffset with 50 and 0, and sorts the
        // most recently used rows first, breaking ties by the three text columns.
        return new CursorLoader(requireActivity(),
                ContentTable.withLimitOffset(getSearchUri(), 50, 0),
                getResourceProjection(false),
                selection,
                selectionArgs,
                "last_use desc, text1 asc, text2 asc, text3 asc"
        );
    }

    @Override
    public final Uri getSearchUri()
    {
        return RecentDownloadProvider.contentUri;
    }

    @Override
    public final void onItemSelected(long accountId)
    {
        this.accountId = accountId;
        // Uses initLoader, which keeps a loader that already exists for an id, while the refresh
        // and filter paths use restartLoader.
        startLoaders(((DownloadResourcesActivity) requireActivity()).getCurrentQuery(), false);
    }

    @Override
    public final void onRefresh()
    {
        startLoaders(((DownloadResourcesActivity) requireActivity()).getCurrentQuery(), true);
    }

    @Override
    public final void filter(String filterString, boolean instant)
    {
        // This does a search against local cached resources.
        startLoaders(filterString.toString(), true);
    }

    public final void startLoaders(String query, boolean restart)
    {
        // With accountId -1 no loader is started and the sections keep their current data.
        if (accountId == -1)
            return;

        final Bundle params = new Bundle(1);
        params.putLong("com.belrivia.user_account_id", accountId);

        if (query != null && !query.isEmpty())
            params.putString("filter_string", query);

        final LoaderManager loaderManager = LoaderManager.getInstance(this);

        // Both flags are cleared before the loaders start, so a result from only one of them
        // cannot stop the refresh indicator.
        equipmentRequested = false;
        responderRequested = false;

        // restartLoader discards any existing loader so the new parameters take effect; initLoader
        // reuses an existing loader for the id and only creates one with these parameters when
        // none exists.
        if (restart)
        {
            loaderManager.restartLoader(1, params, this);
            loaderManager.restartLoader(2, params, this);
        }
        else
        {
            loaderManager.initLoader(1, params, this);
            loaderManager.initLoader(2, params, this);
        }
    }
}
