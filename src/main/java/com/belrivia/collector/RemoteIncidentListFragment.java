/*
 * Lists incidents from the server view model and opens a clicked incident in
 * ActivityRemoteIncident, passing its UUID, its text and the connected account's ID as intent
 * extras.
 */
package com.belrivia.collector;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;

import com.belrivia.collector.viewmodel.ProviderPair;
import com.belrivia.collector.viewmodel.ServerIncidentsViewModel;
import com.belrivia.util.providers.AccountMembership;
import com.belrivia.util.providers.Incident;

public class RemoteIncidentListFragment extends FragmentIncidentList<ServerIncidentsViewModel>
{

    public RemoteIncidentListFragment()
    {
        super(ServerIncidentsViewModel.class);
    }

    @Override
    public final void onIncidentClicked(Incident incident) {
        ProviderPair pair = getViewModel().getConnectivity().getValue();

        // A click is ignored until connectivity has a value and its secondary provider, the
        // account membership, is set, because the next screen needs that account's ID.
        if (pair == null) { return; }

        AccountMembership account = pair.secondaryProvider;

        if (account == null) { return; }

        Context context = requireContext();
        context.startActivity(
                new Intent(context, ActivityRemoteIncident.class)
                        .putExtra("com.belrivia.collector.uuid", new ParcelUuid(incident.uuid))
                        .putExtra("com.belrivia.collector.NAME", incident.text)
                        .putExtra("com.belrivia.user_account_id", account.id)
        );
    }
}
