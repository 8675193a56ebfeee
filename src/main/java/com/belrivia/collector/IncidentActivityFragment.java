/*
 * Shows an incident's activity screen, with an elapsed-time label, a parent name, a resource image
 * and an event list. Its data comes from the IncidentViewModel shared through the host activity.
 * onCreateView binds the views and observes the view model's incident, entity and events data. As
 * a StateListener registered with a HandlerListener host, it toggles the refresh spinner. While
 * resumed, an optional inner ticker redraws the elapsed time and the event list once per minute.
 */
package com.belrivia.collector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrivia.auth.ViewModelObserver;
import com.belrivia.collector.viewmodel.IncidentViewModel;
import com.belrivia.util.VerifyException;

import app.ui.BaseFragment;
import app.values.DateUtil;

public class IncidentActivityFragment extends BaseFragment implements StateListener {

  public static final int UNSET_STATE = 0;

  public ElapsedTimeTicker elapsedTimeUpdater;
  public TextView elapsedTimeView;
  public EventAdapter eventsAdapter;
  public SwipeRefreshLayout refreshLayout;
  public TextView parentNameView;
  public ImageView resourceImageView;
  public Drawable resourceDrawable;
  public IncidentViewModel viewModel;

  @Override public final void onAttach(Context context) {
    super.onAttach(context);

    // Registers this fragment with a host that implements HandlerListener; onDetach removes it
    // again.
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

    // The view model is scoped to the activity, so any fragment of the same activity asking for
    // IncidentViewModel gets the same instance.
    viewModel = new ViewModelProvider(requireActivity())
                    .get(IncidentViewModel.class);
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final Context context = requireContext();
    View result = inflater.inflate(R.layout.fragment_incident_activity, container, false);

    elapsedTimeView = result.findViewById(R.id.elapsed_time);
    parentNameView = result.findViewById(R.id.parent_name);
    resourceImageView = result.findViewById(R.id.resource_image);

    RecyclerView recyclerView = result.findViewById(R.id.events);
    // The events list must sit directly inside a SwipeRefreshLayout, or this cast throws
    // ClassCastException.
    refreshLayout = (SwipeRefreshLayout) recyclerView.getParent();
    refreshLayout.setOnRefreshListener(new IncidentCallbacks(this));

    resourceDrawable = resourceImageView.getDrawable();

    eventsAdapter = new EventAdapter(context);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(eventsAdapter);

    LifecycleOwner view = getViewLifecycleOwner();

    // Using the view lifecycle owner lets LiveData drop these observers when the view is
    // destroyed, so a recreated view does not stack duplicates.
    viewModel.incident.observe(view, new ViewModelObserver(1, this));
    viewModel.entity.observe(view, new ForwardingObserver(1, this));
    viewModel.events.observe(view, new DispatchingObserver(2, this));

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

    // Callbacks are removed before the views are cleared, because a pending run() reads
    // elapsedTimeView and eventsAdapter.
    if (elapsedTimeUpdater != null) {
      elapsedTimeUpdater.handler.removeCallbacks(elapsedTimeUpdater);
      elapsedTimeUpdater.running = false;
      elapsedTimeUpdater = null;
    }

    elapsedTimeView = null;
    eventsAdapter = null;
    refreshLayout = null;
    parentNameView = null;
    resourceImageView = null;
  }

  @Override public final void onPause() {
    super.onPause();

    if (elapsedTimeUpdater != null) {
      elapsedTimeUpdater.handler.removeCallbacks(elapsedTimeUpdater);
      elapsedTimeUpdater.running = false;
    }
  }

  @Override public final void onResume() {
    super.onResume();

    if (elapsedTimeUpdater != null) {
      // Posting only when not running keeps repeated resumes from queuing a second copy of the
      // ticker; the first tick follows after 250 ms.
      if (!elapsedTimeUpdater.running) {
        elapsedTimeUpdater.handler.postDelayed(elapsedTimeUpdater, 250L);
      }

      elapsedTimeUpdater.running = true;
    }
  }

  /**
   * Status 2 starts the spinner and result 2 in onResult stops it; other values are ignored, and
   * the null check skips calls after onDestroyView.
   */
  @Override public final void onStatus(final int status) {
    if ((refreshLayout != null)
            && (status == 2)) {
      refreshLayout.setRefreshing(true);
    }
  }

  @Override public final void onResult(final int result) {
    if ((refreshLayout != null)
            && (result == 2)) {
      refreshLayout.setRefreshing(false);
    }
  }

  /**
   * Redraws the time elapsed since baseTime and refreshes the event list, then reposts itself;
   * onPause and onResume keep running true only while a post is pending.
   */
  public final class ElapsedTimeTicker implements Runnable {

    public final Handler handler = new Handler();
    public long baseTime;
    public boolean running;

    @Override public final void run() {
      long currentTime = System.currentTimeMillis();
      // postAtTime takes an uptimeMillis time, so offset moves the wall-clock target onto that
      // base. Example: baseTime 1,000,000, now 1,150,000 and uptime 50,000 give timeDelta 150,000
      // and offset 1,100,000, so updateTime is 1,180,000 - 1,100,000 = 80,000, which is 30 s from
      // now.
      long offset = currentTime - SystemClock.uptimeMillis();
      long timeDelta = (currentTime - baseTime);
      // Run again when the elapsed time reaches its next whole minute.
      long updateTime = (((timeDelta / 60000L) + 1) * 60000L) + baseTime - offset;

      elapsedTimeView.setText(DateUtil.formatTimeDelta(elapsedTimeView.getContext().getResources(), timeDelta, true));
      eventsAdapter.notifyDataSetChanged();

      handler.postAtTime(this, updateTime);
    }
  }
}
