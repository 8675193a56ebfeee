/*
 * Builds rows of counts inside an incident detail section. Each add method turns a triage level (0
 * to 4) or an entity type into a caption string and an icon, formats localized text, and passes
 * both to addCountItem, which inflates a row into the inherited sectionLayout. A count of zero or
 * less adds nothing, and an unsupported value throws. Each call appends a new row rather than
 * updating an existing one.
 */
package com.belrivia.collector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivia.util.EntityType;

import java.util.Locale;

/**
 * Provides functionality for including a view in an incident detail.
 */
public final class CountDetailSection extends DetailSectionView {
    public final void addCountItem(LayoutInflater inflater, String countText, int iconId) {
        ViewGroup parent = sectionLayout;
        // Passing the parent with attachToRoot false lets the row's layout parameters be resolved
        // against it, and the explicit addView appends the row once, at the end of the section.
        View contentView = inflater.inflate(R.layout.incident_count_item, parent, false);
        parent.addView(contentView);

        ImageView image = (ImageView) contentView.findViewById(R.id.image);
        image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(contentView.getContext(), iconId));
        // The icon's content description is the same text as the visible value, so accessibility
        // services read the full count.
        image.setContentDescription(countText);

        TextView valueView = (TextView) contentView.findViewById(R.id.value);
        valueView.setText(countText);
    }

    public final void addTriageCount(LayoutInflater inflater, int triage, int patientCount) {
        // This check runs before the switch, so a count of 0 returns quietly even for an
        // unsupported triage level such as 7.
        if (patientCount <= 0) {
            return;
        }

        int captionId;
        int iconId;

        switch (triage) {
            case 0:
                captionId = R.string.triage_level_0;
                iconId = R.drawable.ic_triage_level_0;
                break;
            case 1:
                captionId = R.string.triage_level_1;
                iconId = R.drawable.ic_triage_level_1;
                break;
            case 2:
                captionId = R.string.triage_level_2;
                iconId = R.drawable.ic_triage_level_2;
                break;
            case 3:
                captionId = R.string.triage_level_3;
                iconId = R.drawable.ic_triage_level_3;
                break;
            case 4:
                captionId = R.string.triage_level_4;
                iconId = R.drawable.ic_triage_level_4;
                break;
            default:
                // Locale.US keeps the number in the message in plain ASCII digits whatever the
                // device locale is.
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Triage level %s is not supported.", triage));
        }

        Context context = inflater.getContext();
        String triageString = context.getString(captionId);
        // The level caption and the count fill the patient format. For example, level 2 with 5
        // patients gives that format with the triage_level_2 text and 5.
        String countText = context.getString(R.string.lbl_count_patients, triageString,
                patientCount);
        addCountItem(inflater, countText, iconId);
    }

    public final void addEntityCount(LayoutInflater inflater, EntityType entityType, int count) {
        if (count <= 0) {
            return;
        }

        int captionId;
        int iconId;

        switch (entityType) {
            case EQUIPMENT:
                captionId = R.string.lbl_count_equipment;
                iconId = R.drawable.ic_equipment;
                break;

            case RESPONDER:
                captionId = R.string.lbl_count_responders;
                iconId = R.drawable.ic_responder;
                break;

            case TEAM:
                captionId = R.string.lbl_count_teams;
                iconId = R.drawable.ic_team;
                break;

            default:
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Entity type %s is not supported.", entityType));
        }

        // Here the caption resource is itself the format string, and the count is its only
        // argument.
        String countText = inflater.getContext().getString(captionId, count);
        addCountItem(inflater, countText, iconId);
    }

    public CountDetailSection(LayoutInflater inflater, ViewGroup incidentPanel, int titleId) {
        super(inflater, incidentPanel, titleId);
    }
}
