/*
 * Copies each incident from the view model into the sections of IncidentDetailsFragment and shows
 * or hides them. Details row 1 gets the text and row 2 the elapsed time, and the resource and
 * patient sections get per-type counts. While the incident is in progress, one ElapsedTimeUpdater
 * is kept on the fragment and scheduled only while the fragment is resumed. Once the incident has
 * an end time, that updater is stopped and dropped.
 */
package com.belrivia.collector;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belrivia.util.EntityType;
import com.belrivia.util.providers.Incident;

import org.joda.time.Instant;

import app.ui.ElapsedTimeUpdater;
import app.ui.ViewUtils;

public final class IncidentDetailsObserver implements Observer<Incident> {

  public final IncidentDetailsFragment fragment;

  public IncidentDetailsObserver(final IncidentDetailsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onChanged(Incident incident) {
    // A null incident is ignored, leaving the sections as they were.
    if (incident != null) {
      long startTime;
      long endTime;

      fragment.detailsSection.setVisible(true);

      // Look up the first row, creating it without a caption if it is missing.
      SparseArray<DetailSection.ItemHolder> items = fragment.detailsSection.resourceRows;
      DetailSection.ItemHolder itemHolder = items.get(1);

      // The row is cached under key 1 for reuse on later changes; a layout with no caption view is
      // rejected with IllegalStateException.
      if (itemHolder == null) {
        LayoutInflater inflater = fragment.detailsSection.inflater;
        ViewGroup container = fragment.detailsSection.sectionLayout;
        View itemView = inflater.inflate(R.layout.resource_detail_item, container, false);

        container.addView(itemView);
        itemHolder = new DetailSection.ItemHolder(itemView);

        View captionView = itemHolder.captionView;

        if (captionView == null) {
          throw new IllegalStateException("View does not contain a caption.");
        }

        captionView.setVisibility(View.GONE);
        items.put(1, itemHolder);
      }

      String itemText = incident.text;

      itemHolder.valueView.setText(itemText);
      itemHolder.setItemVisible(itemText != null && itemText.length() > 0);
      // Row 2 is read without a null check, so it must already exist in resourceRows.
      itemHolder = fragment.detailsSection.resourceRows.get(2);
      itemHolder.setItemVisible(true);

      Instant itemEndTime = incident.endTime;

      // Missing times count as 0, and an end time of 0 marks a running incident.
      if (itemEndTime != null) {
        endTime = itemEndTime.getMillis();
      } else {
        endTime = 0L;
      }

      Instant itemStartTime = incident.startTime;

      if (itemStartTime != null) {
        startTime = itemStartTime.getMillis();
      } else {
        startTime = 0L;
      }

      TextView itemElapsedView = itemHolder.valueView;

      if (endTime > 0L) {
        ViewUtils.setElapsedText(itemElapsedView, startTime, endTime);

        // An incident that has ended keeps its final text, so a running updater is stopped.
        if (fragment.elapsedTimeUpdater != null) {
          fragment.elapsedTimeUpdater.handler.removeCallbacks(fragment.elapsedTimeUpdater);
          fragment.elapsedTimeUpdater = null;
        }
      } else {
        ViewUtils.setElapsedText(itemElapsedView, startTime, System.currentTimeMillis());

        // Created once and reused, the updater stays bound to this row's value view.
        if (fragment.elapsedTimeUpdater == null) {
          fragment.elapsedTimeUpdater = new ElapsedTimeUpdater(itemElapsedView);
        }

        ElapsedTimeUpdater updater = fragment.elapsedTimeUpdater;

        // A changed start time resets the base and redraws immediately instead of waiting for the
        // next tick.
        if (updater.baseTime != startTime) {
          updater.baseTime = startTime;

          ViewUtils.setElapsedText(updater.textView, startTime, System.currentTimeMillis());
        }

        // When the fragment is not resumed, scheduling is left to its onResume.
        if (fragment.isResumed()) {
          fragment.elapsedTimeUpdater.schedule();
        }
      }

      DetailSection section = fragment.resourcesSection;

      section.showEntityCount(EntityType.RESPONDER, incident.status);
      section.showEntityCount(EntityType.EQUIPMENT, incident.minorCount);
      section.showEntityCount(EntityType.TEAM, incident.moderateCount);
      // The responder count comes from incident.status; counts of 0, 0 and 0 keep the section
      // hidden.
      section.setVisible(
              (incident.status + incident.minorCount + incident.moderateCount) > 0
      );

      section = fragment.patientsSection;

      section.showTriageCount(0, incident.seriousCount);
      section.showTriageCount(1, incident.severeCount);
      section.showTriageCount(2, incident.fatalCount);
      section.showTriageCount(3, incident.amountMin);
      section.showTriageCount(4, incident.amountMax);
      section.setVisible(
              (incident.seriousCount + incident.severeCount + incident.fatalCount + incident.amountMin + incident.amountMax) > 0
      );
    }
  }
}
