/*
 * Shows an incident's details in three stacked sections (details, resources and patients) inside a
 * pull-to-refresh layout, using the IncidentViewModel shared through the host activity.
 * onCreateView builds the sections hidden with zero counts and registers an
 * IncidentDetailsObserver. That observer fills and reveals the sections and manages
 * elapsedTimeUpdater. The lifecycle methods stop the updater on pause and view destruction and
 * restart it on resume, while onStatus and onResult drive the refresh spinner.
 */
package com.belrivia.collector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrivia.collector.viewmodel.IncidentViewModel;
import com.belrivia.util.EntityType;
import com.belrivia.util.VerifyException;

import app.ui.BaseFragment;
import app.ui.ElapsedTimeUpdater;

public class IncidentDetailsFragment extends BaseFragment implements StateListener {

  public static final int UNSET_STATE = 0;

  public ElapsedTimeUpdater elapsedTimeUpdater;
  public DetailSection detailsSection;
  public DetailSection resourcesSection;
  public DetailSection patientsSection;
  public SwipeRefreshLayout refreshLayout;
  public IncidentViewModel viewModel;

  @Override public final void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof HandlerListener) {
      ((HandlerListener) context).onHandlerAdded(this);
    }
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FragmentActivity activity = getActivity();

    if (activity == null) {
      throw new VerifyException("Fragment is not attached to an activity.");
    }

    viewModel = new ViewModelProvider(requireActivity())
                    .get(IncidentViewModel.class);
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout's root must be a SwipeRefreshLayout, or this cast throws.
    SwipeRefreshLayout result = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_incident_details,
                                                              container, false);
    ViewGroup detailsLayout = result.findViewById(R.id.details_layout);

    refreshLayout = result;
    result.setOnRefreshListener(new IncidentCallbacks(this));
    detailsSection = new DetailSection(inflater, detailsLayout, R.string.lbl_title_details);
    resourcesSection = new DetailSection(inflater, detailsLayout, R.string.lbl_title_resources);
    patientsSection = new DetailSection(inflater, detailsLayout, R.string.title_patients);
    // IncidentDetailsObserver writes the incident text into row 1 and the elapsed time into row 2,
    // and uses row 2 without creating it.
    detailsSection.showResourceDetail(1, R.string.lbl_name);
    detailsSection.showResourceDetail(2, R.string.lbl_elapsed);
    // Each section starts hidden with zero counts, so nothing shows until the observer sees
    // non-zero values.
    detailsSection.setVisible(false);
    resourcesSection.setVisible(false);
    resourcesSection.showEntityCount(EntityType.RESPONDER, 0);
    resourcesSection.showEntityCount(EntityType.EQUIPMENT, 0);
    resourcesSection.showEntityCount(EntityType.TEAM, 0);
    patientsSection.setVisible(false);
    patientsSection.showTriageCount(0, 0);
    patientsSection.showTriageCount(1, 0);
    patientsSection.showTriageCount(2, 0);
    patientsSection.showTriageCount(3, 0);
    patientsSection.showTriageCount(4, 0);
    detailsLayout.addView(detailsSection.sectionView);
    detailsLayout.addView(resourcesSection.sectionView);
    detailsLayout.addView(patientsSection.sectionView);

    LiveData viewModelData = viewModel.incident;
    LifecycleOwner viewLifecycle = getViewLifecycleOwner();

    // The observer writes into the section fields, which onDestroyView clears; observing under the
    // view lifecycle stops it together with the view.
    viewModelData.observe(viewLifecycle, new IncidentDetailsObserver(this));

    return result;
  }

  @Override public final void onDetach() {
    super.onDetach();

    FragmentActivity activity = getActivity();

    if (activity instanceof HandlerListener) {
      ((HandlerListener) activity).onHandlerRemoved(this);
    }
  }

  @Override public final void onDestroyView() {
    super.onDestroyView();

    detailsSection = null;
    resourcesSection = null;
    patientsSection = null;

    // Removing the callback and dropping the updater means a recreated view gets a new updater
    // bound to its own text view.
    if (elapsedTimeUpdater != null) {
      elapsedTimeUpdater.handler.removeCallbacks(elapsedTimeUpdater);
      elapsedTimeUpdater.scheduled = false;
      elapsedTimeUpdater = null;
    }
  }

  @Override public final void onPause() {
    super.onPause();

    if (elapsedTimeUpdater != null) {
      elapsedTimeUpdater.handler.removeCallbacks(elapsedTimeUpdater);
      elapsedTimeUpdater.scheduled = false;
    }
  }

  @Override public final void onResume() {
    super.onResume();

    if (elapsedTimeUpdater != null) {
      // While paused, the observer does not schedule the updater because isResumed() is false, so
      // it is restarted here.
      elapsedTimeUpdater.schedule();
    }
  }

  /**
   * Status 2 starts the spinner and result 2 stops it; refreshLayout is not cleared in
   * onDestroyView.
   */
  @Override public final void onStatus(final int status) {
    if (status == 2) {
      refreshLayout.setRefreshing(true);
    }
  }

  @Override public final void onResult(final int result) {
    if (result == 2) {
      refreshLayout.setRefreshing(false);
    }
  }
}
