package com.belrivia.collector;

import android.content.Context;
import android.content.Intent;

import com.belrivia.collector.viewmodel.HistoricalIncidentsViewModel;
import com.belrivia.util.providers.Incident;

public class IncidentListFragment extends FragmentIncidentList<HistoricalIncidentsViewModel> {

  public IncidentListFragment() {
    super(HistoricalIncidentsViewModel.class);
  }

  @Override
  public final void onIncidentClicked(final Incident itemIncident) {
    Context context = requireContext();

    // Opens the history screen for the clicked incident. The incident is passed as an extra under
    // the package-qualified key "com.belrivia.collector.incident".
    context.startActivity(new Intent(context, ActivityIncidentHistory.class)
                              .putExtra("com.belrivia.collector.incident", itemIncident));
  }
}
